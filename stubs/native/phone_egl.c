// Stand-in for the phone's EGL driver, which a desktop JVM lacks: the natives of the framework's
// EGL10 implementation (com.google.android.gles_jni.EGLImpl) that the app reaches, with no GL
// context current on any thread. The host (com.mobile.legends.host.PhoneEgl) loads it beside
// the framework classes.
#include <jni.h>

JNIEXPORT void JNICALL Java_com_google_android_gles_1jni_EGLImpl__1nativeClassInit(JNIEnv *env, jclass clazz) {
}

JNIEXPORT jlong JNICALL Java_com_google_android_gles_1jni_EGLImpl__1eglGetCurrentContext(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_google_android_gles_1jni_GLImpl__1nativeClassInit(JNIEnv *env, jclass clazz) {
}
