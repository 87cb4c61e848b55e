// Stand-in for the game engine's libmultinetwork, which MultiNetworkUtility loads. It declares no
// JNI function of its own (the network handles go to the engine through libmoba's
// invokeFunctionPointerLongLong), so the library only has to load.
#include <jni.h>
#include <stdio.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    printf("libmultinetwork: loaded\n");
    fflush(stdout);
    return JNI_VERSION_1_6;
}
