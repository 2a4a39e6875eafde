/*
 * Finds fields and methods by name through reflection, starting at the object's runtime class and
 * walking up its superclasses, and then reads, writes or invokes them. The two lookup methods feed
 * the other four: getFieldValue, setFieldValue and isExistField use the field lookup, while
 * invokeMethod and isExistMethod use the method lookup. Lookups return null when nothing matches,
 * and the value methods print caught reflection exceptions and return null or nothing instead of
 * throwing them.
 */
package com.quanovex.usdk.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {
    public static Field getDeclaredField(Object object, String fieldName) {
        Class<?> clazz = object.getClass();
        // The walk stops before Object, so members declared on Object itself are never found, and
        // the nearest class wins: a subclass field hides a superclass field of the same name.
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredField(fieldName);
            } catch (Exception e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    public static Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        Class<?> clazz = object.getClass();
        while (clazz != Object.class) {
            try {
                // getDeclaredMethod matches the exact parameter types, so a method taking Object
                // is not found when String.class is passed.
                return clazz.getDeclaredMethod(methodName, parameterTypes);
            } catch (Exception e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    /**
     * 获取属性值
     * @param object 对象
     * @param fieldName 属性名称
     * @return Object
     */
    public static Object getFieldValue(Object object, String fieldName) {
        Field field = getDeclaredField(object, fieldName);
        // When no field matches, field is null here and this call throws NullPointerException,
        // unlike invokeMethod, which returns null.
        field.setAccessible(true);
        try {
            return field.get(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null result can mean no such method, a caught exception, or a method that returned null or
     * void.
     */
    public static Object invokeMethod(Object object, String methodName, Class<?>[] parameterTypes, Object... parameterValues) {
        Method method = getDeclaredMethod(object, methodName, parameterTypes);
        if (method != null) {
            method.setAccessible(true);
            try {
                return method.invoke(object, parameterValues);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 判断属性是否存在
     * @param object 对象
     * @param fieldName 属性名称
     */
    public static boolean isExistField(Object object, String fieldName) {
        return getDeclaredField(object, fieldName)!=null;
    }

    /**
     * 判断方法是否存在
     * @param object 对象
     * @param methodName 方法名称
     */
    public static boolean isExistMethod(Object object, String methodName) {
        // No parameter types are passed, so this finds only a no-argument method of that name.
        return getDeclaredMethod(object, methodName)!=null;
    }

    /**
     * 设置属性的值
     * @param object 对象
     * @param fieldName 属性名称
     * @param fieldValue 属性的值
     */
    public static void setFieldValue(Object object, String fieldName, Object fieldValue) {
        Field field = getDeclaredField(object, fieldName);
        field.setAccessible(true);
        try {
            // setAccessible above lets private fields be written; a value of the wrong type raises
            // IllegalArgumentException, which is printed, not thrown.
            field.set(object, fieldValue);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
