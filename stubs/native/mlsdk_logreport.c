// Stand-in for the maker's native log-report library libmlsdk_logreport, which MLSDKLogReportInit
// copies and loads before it uses the SDK. Its Java side is the MLSDKLogReport stand-in, so the
// library only has to load.
#include <jni.h>
#include <stdio.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    printf("libmlsdk_logreport: loaded\n");
    fflush(stdout);
    return JNI_VERSION_1_6;
}
