// Stand-in for the mod menu's native library libFOXY, which uk.ixtevio.MainActivity loads in its
// static block. The menu it draws is not in the project: the library only loads.
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
