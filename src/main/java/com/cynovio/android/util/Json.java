/*
 * Wraps a map, a list of maps or a JSONObject and converts it, recursively, to org.json objects or
 * to plain maps and lists. Going to JSON, maps become JSONObjects with string keys, collections
 * become JSONArrays, and null becomes JSONObject.NULL. Any other value is left to JSONObject.wrap.
 * Going back, toJava turns JSONObjects into HashMaps, JSONArrays into ArrayLists, and
 * JSONObject.NULL into null.
 */
package com.cynovio.android.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Converts between Java maps and lists and org.json, nested values included. */
public final class Json {

    private final Object value;

    public Json(Map<String, Object> map) {
        this.value = map;
    }

    public Json(List<? extends Map<String, Object>> list) {
        this.value = list;
    }

    public Json(JSONObject jsonObject) {
        this.value = jsonObject;
    }

    public JSONObject toJsonObject() throws JSONException {
        // The result is cast to JSONObject, so calling this on a wrapped list throws
        // ClassCastException. toJsonArray needs a wrapped list in the same way.
        return (JSONObject) toJson(value);
    }

    public JSONArray toJsonArray() throws JSONException {
        return (JSONArray) toJson(value);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> toMap() throws JSONException {
        // A wrapped JSONObject is read directly. A wrapped map goes through toJson first, so its
        // values come back in JSON form; for example, a Set value returns as a List.
        return (Map<String, Object>) toJava(value instanceof JSONObject ? value : toJson(value));
    }

    private static Object toJson(Object value) throws JSONException {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys go through String.valueOf. Example: an Integer key 1 becomes "1" and a null
                // key becomes "null".
                object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) array.put(toJson(item));
            return array;
        }
        return value == null ? JSONObject.NULL : JSONObject.wrap(value);
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // A HashMap is used, so the key order of the JSON object is not kept.
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(toJava(array.get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
