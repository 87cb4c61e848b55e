// Stand-in for libagora-rtc-sdk-jni, the voice SDK's JNI library (outside code). Agora.Init loads
// it after the wrapper; no Java code of this project calls into it, so it only has to load.
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
