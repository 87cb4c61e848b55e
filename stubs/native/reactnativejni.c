// Stand-in for react-android's native runtime library libreactnativejni (the JS bridge's C++ side),
// which cannot be had for a desktop JVM. It only lets ReactBridge.staticInit load it, so that the
// RN container runs up to building its ReactInstanceManager; it registers no natives, so no
// JavaScript runs.
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
