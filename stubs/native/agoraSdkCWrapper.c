// Stand-in for libagoraSdkCWrapper, the voice engine plug-in's native wrapper (outside code): the
// JNI function AgoraEventHandler declares. Each callback's message is printed on the JVM's
// standard output (System.out) as "agoraSdkCWrapper: sendMessage <message>", as the wrapper would
// pass it on to the game; nothing is kept.
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_io_agora_unity_AgoraEventHandler_sendMessage(JNIEnv *env, jobject self, jstring message) {
    const char *text = message ? (*env)->GetStringUTFChars(env, message, NULL) : NULL;
    char line[4096];
    snprintf(line, sizeof(line), "agoraSdkCWrapper: sendMessage %s", text ? text : "");
    if (text) {
        (*env)->ReleaseStringUTFChars(env, message, text);
    }
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}
