// Stand-in for the game engine's libmoba: the JNI functions NativeUtility declares. The asset
// manager is only taken note of; a function pointer is called with its two arguments, as the
// engine's callbacks (MultiNetworkUtility hands it the network handles this way).
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeUtility_invokeFunctionSetAssetManager(
        JNIEnv *env, jclass clazz, jobject assetManager) {
    printf("libmoba: invokeFunctionSetAssetManager(%s)\n", assetManager ? "AssetManager" : "null");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeUtility_invokeFunctionPointerLongLong(
        JNIEnv *env, jclass clazz, jlong pointer, jlong arg1, jlong arg2) {
    printf("libmoba: invokeFunctionPointerLongLong(%lld, %lld, %lld)\n",
           (long long) pointer, (long long) arg1, (long long) arg2);
    fflush(stdout);
    if (pointer != 0) {
        ((void (*)(int64_t, int64_t)) (intptr_t) pointer)(arg1, arg2);
    }
}
