// Stand-in for the game's repacked libil2cpp (the Unity IL2CPP runtime): the two JNI functions
// DeviceEnvironment declares. The IL2CPP version is this stand-in's own (1). The CPU
// architecture is that of the engine build it stands for, the game's arm64-v8a build (the
// resource archive carries arm64-v8a libraries): 3, on whatever machine the stand-in is compiled.
#include <jni.h>

#define STAND_IN_IL2CPP_VERSION 1
#define STAND_IN_ARCH_ARM64_V8A 3

JNIEXPORT jint JNICALL Java_com_privotix_unityplugin_DeviceEnvironment_NativeGetIL2CPPVersion(
        JNIEnv *env, jclass clazz) {
    return STAND_IN_IL2CPP_VERSION;
}

JNIEXPORT jint JNICALL Java_com_privotix_unityplugin_DeviceEnvironment_NativeGetCPUArchitecture(
        JNIEnv *env, jclass clazz) {
    return STAND_IN_ARCH_ARM64_V8A;
}
