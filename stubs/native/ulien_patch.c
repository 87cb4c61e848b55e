// Stand-in for libulien_patch, the recorder's device driver patch that UlienPatch loads. This
// machine has no such driver: it keeps which patch types are switched on and patches nothing.
#include <jni.h>
#include <stdio.h>

static int enabled;

JNIEXPORT void JNICALL Java_com_bytedance_ttgame_record_video_patch_UlienPatch_nativeEnablePatch(
        JNIEnv *env, jclass type, jint patch, jint enable) {
    enabled = enable ? (enabled | (1 << patch)) : (enabled & ~(1 << patch));
}

JNIEXPORT jboolean JNICALL Java_com_bytedance_ttgame_record_video_patch_UlienPatch_nativeIsEnablePatch(
        JNIEnv *env, jclass type) {
    return enabled != 0;
}

JNIEXPORT jint JNICALL Java_com_bytedance_ttgame_record_video_patch_UlienPatch_nativePatchConfig(
        JNIEnv *env, jclass type, jstring cachePath, jboolean isDebug) {
    const char *path = (*env)->GetStringUTFChars(env, cachePath, NULL);
    printf("libulien_patch: config in %s, no driver to patch\n", path);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, cachePath, path);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_bytedance_ttgame_record_video_patch_UlienPatch_nativeApplyPatch(
        JNIEnv *env, jclass type) {
    return 0;
}
