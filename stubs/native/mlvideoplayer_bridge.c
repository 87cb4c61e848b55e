// Stand-in for the game engine's libmlvideoplayer_bridge: the native side that NativeDemandPlayer
// reports to. It prints each call it gets on the JVM's standard output (System.out), as the
// engine would pass it on to the game; it keeps nothing.
#include <jni.h>
#include <stdio.h>

static void println(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, method, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_privotix_mlsdk_videoplayer_core_bridge_NativeDemandPlayer_nativeInitCallback(
        JNIEnv *env, jobject self, jlong handle) {
    char line[128];
    snprintf(line, sizeof(line), "mlvideoplayer_bridge: player %lld ready", (long long) handle);
    println(env, line);
}

JNIEXPORT void JNICALL Java_com_privotix_mlsdk_videoplayer_core_bridge_NativeDemandPlayer_nativePlayerStateChanged(
        JNIEnv *env, jobject self, jlong handle, jint state, jint subState, jstring desc) {
    const char *text = desc ? (*env)->GetStringUTFChars(env, desc, NULL) : NULL;
    char line[512];
    snprintf(line, sizeof(line), "mlvideoplayer_bridge: player %lld state %d %d %s",
             (long long) handle, state, subState, text ? text : "");
    if (text) {
        (*env)->ReleaseStringUTFChars(env, desc, text);
    }
    println(env, line);
}
