/*
 * Stand-in for the packer's native library: the native body of PlatformMainActivity.onCreate only
 * calls the superclass's onCreate.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_quanovex_plugin_PlatformMainActivity_onCreate(JNIEnv *env, jobject self, jobject bundle) {
    jclass super = (*env)->GetSuperclass(env, (*env)->FindClass(env, "com/quanovex/plugin/PlatformMainActivity"));
    jmethodID onCreate = (*env)->GetMethodID(env, super, "onCreate", "(Landroid/os/Bundle;)V");
    (*env)->CallNonvirtualVoidMethod(env, self, super, onCreate, bundle);
}
