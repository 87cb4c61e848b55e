// Stand-in for react-android's JavaScriptCore executor library libjscexecutor, which cannot be had
// for a desktop JVM. It only lets ReactInstanceManagerBuilder pick the JSC executor factory; it
// registers no natives, so no JavaScript runs.
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
