// Stand-in for the game engine's libnativelogin (the native login client that the game ships
// as comlibs/<abi>/libnativelogin.bytes): it provides the JNI functions NativeLogin declares.
// It prints each call with what the Java side hands it; nativeColdStart marks the login
// started, and nativeGetResult tells whether it was. It opens no connection.
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>
#include <string.h>

static int g_cold_started = 0;

static void print_string(JNIEnv *env, const char *name, jstring value) {
    const char *text = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    printf("libnativelogin: %s(%s)\n", name, text ? text : "null");
    fflush(stdout);
    if (text) {
        (*env)->ReleaseStringUTFChars(env, value, text);
    }
}

static void print_call(const char *name) {
    printf("libnativelogin: %s()\n", name);
    fflush(stdout);
}

static void print_long(const char *name, long long value) {
    printf("libnativelogin: %s(%lld)\n", name, value);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetLaunchCount(JNIEnv *env, jclass clazz, jint count) {
    print_long("nativeSetLaunchCount", (long long) count);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeOnApplicationStart(JNIEnv *env, jclass clazz) {
    print_call("nativeOnApplicationStart");
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeOnApplicationStop(JNIEnv *env, jclass clazz) {
    print_call("nativeOnApplicationStop");
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeOnApplicationResume(JNIEnv *env, jclass clazz) {
    print_call("nativeOnApplicationResume");
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeOnApplicationPause(JNIEnv *env, jclass clazz) {
    print_call("nativeOnApplicationPause");
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeOnApplicationFocus(JNIEnv *env, jclass clazz, jboolean hasFocus) {
    print_long("nativeOnApplicationFocus", (long long) hasFocus);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetVersionXML(JNIEnv *env, jclass clazz, jstring version, jstring logIP, jint logPort, jstring loginIP, jint loginPort, jstring reportIP, jint reportPort, jstring channel, jstring adjust, jstring reportIPAgent, jstring getVersionUrl) {
    print_string(env, "nativeSetVersionXML", version);
    print_string(env, "nativeSetVersionXML", logIP);
    print_long("nativeSetVersionXML", (long long) logPort);
    print_string(env, "nativeSetVersionXML", loginIP);
    print_long("nativeSetVersionXML", (long long) loginPort);
    print_string(env, "nativeSetVersionXML", reportIP);
    print_long("nativeSetVersionXML", (long long) reportPort);
    print_string(env, "nativeSetVersionXML", channel);
    print_string(env, "nativeSetVersionXML", adjust);
    print_string(env, "nativeSetVersionXML", reportIPAgent);
    print_string(env, "nativeSetVersionXML", getVersionUrl);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetRealVersionXML(JNIEnv *env, jclass clazz, jstring realVersion, jstring sdkVersion, jstring sdkInnerVersion, jstring sdkBuildVersion, jstring sdkSrVersion) {
    print_string(env, "nativeSetRealVersionXML", realVersion);
    print_string(env, "nativeSetRealVersionXML", sdkVersion);
    print_string(env, "nativeSetRealVersionXML", sdkInnerVersion);
    print_string(env, "nativeSetRealVersionXML", sdkBuildVersion);
    print_string(env, "nativeSetRealVersionXML", sdkSrVersion);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetDeviceID(JNIEnv *env, jclass clazz, jstring deviceID) {
    print_string(env, "nativeSetDeviceID", deviceID);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetDeviceUniqueIdentifier(JNIEnv *env, jclass clazz, jstring deviceUniqueIdentifier) {
    print_string(env, "nativeSetDeviceUniqueIdentifier", deviceUniqueIdentifier);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetDeviceUniqueID(JNIEnv *env, jclass clazz, jstring deviceUniqueID) {
    print_string(env, "nativeSetDeviceUniqueID", deviceUniqueID);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetAndroidID(JNIEnv *env, jclass clazz, jstring androidID) {
    print_string(env, "nativeSetAndroidID", androidID);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetAdvertisingID(JNIEnv *env, jclass clazz, jstring advertisingID) {
    print_string(env, "nativeSetAdvertisingID", advertisingID);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetAppSetID(JNIEnv *env, jclass clazz, jstring appSetID) {
    print_string(env, "nativeSetAppSetID", appSetID);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetDRMID(JNIEnv *env, jclass clazz, jstring drmID) {
    print_string(env, "nativeSetDRMID", drmID);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetOAID(JNIEnv *env, jclass clazz, jstring oaid) {
    print_string(env, "nativeSetOAID", oaid);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetMacAddress(JNIEnv *env, jclass clazz, jstring macAddress) {
    print_string(env, "nativeSetMacAddress", macAddress);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetAccountName(JNIEnv *env, jclass clazz, jstring accountName) {
    print_string(env, "nativeSetAccountName", accountName);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetAuthKey(JNIEnv *env, jclass clazz, jstring authKey) {
    print_string(env, "nativeSetAuthKey", authKey);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetCountry(JNIEnv *env, jclass clazz, jstring country) {
    print_string(env, "nativeSetCountry", country);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetDeviceInfo(JNIEnv *env, jclass clazz, jstring deviceInfo) {
    print_string(env, "nativeSetDeviceInfo", deviceInfo);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetAssetsTier(JNIEnv *env, jclass clazz, jstring assetsTier) {
    print_string(env, "nativeSetAssetsTier", assetsTier);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetAssetsRegionGroup(JNIEnv *env, jclass clazz, jstring assetsRegionGroup) {
    print_string(env, "nativeSetAssetsRegionGroup", assetsRegionGroup);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetBuildBrand(JNIEnv *env, jclass clazz, jstring buildBrand) {
    print_string(env, "nativeSetBuildBrand", buildBrand);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetBuildDevice(JNIEnv *env, jclass clazz, jstring buildDevice) {
    print_string(env, "nativeSetBuildDevice", buildDevice);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetDeviceModel(JNIEnv *env, jclass clazz, jstring deviceModel) {
    print_string(env, "nativeSetDeviceModel", deviceModel);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetDeviceName(JNIEnv *env, jclass clazz, jstring deviceName) {
    print_string(env, "nativeSetDeviceName", deviceName);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetOSName(JNIEnv *env, jclass clazz, jstring osName) {
    print_string(env, "nativeSetOSName", osName);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetOSVersion(JNIEnv *env, jclass clazz, jstring osVersion) {
    print_string(env, "nativeSetOSVersion", osVersion);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetOSLanguage(JNIEnv *env, jclass clazz, jstring OSLanguage) {
    print_string(env, "nativeSetOSLanguage", OSLanguage);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetLoginIPUS(JNIEnv *env, jclass clazz, jstring val) {
    print_string(env, "nativeSetLoginIPUS", val);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetLoginPortUS(JNIEnv *env, jclass clazz, jint val) {
    print_long("nativeSetLoginPortUS", (long long) val);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetLoginIPGlobal(JNIEnv *env, jclass clazz, jstring val) {
    print_string(env, "nativeSetLoginIPGlobal", val);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetLoginPortGlobal(JNIEnv *env, jclass clazz, jint val) {
    print_long("nativeSetLoginPortGlobal", (long long) val);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetReportIPUS(JNIEnv *env, jclass clazz, jstring val) {
    print_string(env, "nativeSetReportIPUS", val);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetReportPortUS(JNIEnv *env, jclass clazz, jint val) {
    print_long("nativeSetReportPortUS", (long long) val);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetReportIPGlobal(JNIEnv *env, jclass clazz, jstring val) {
    print_string(env, "nativeSetReportIPGlobal", val);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeSetReportPortGlobal(JNIEnv *env, jclass clazz, jint val) {
    print_long("nativeSetReportPortGlobal", (long long) val);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeColdStart(JNIEnv *env, jclass clazz) {
    g_cold_started = 1;
    print_call("nativeColdStart");
}

JNIEXPORT jint JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeGetResult(JNIEnv *env, jclass clazz) {
    return g_cold_started;
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativePostOnMainLooperCallback(JNIEnv *env, jclass clazz, jlong runnablePtr) {
    print_long("nativePostOnMainLooperCallback", (long long) runnablePtr);
    if (runnablePtr != 0) {
        ((void (*)(void)) (intptr_t) runnablePtr)();
    }
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeRunOnUIThreadCallback(JNIEnv *env, jclass clazz, jlong runnablePtr) {
    print_long("nativeRunOnUIThreadCallback", (long long) runnablePtr);
    if (runnablePtr != 0) {
        ((void (*)(void)) (intptr_t) runnablePtr)();
    }
}

JNIEXPORT jint JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeIsReportEnable(JNIEnv *env, jclass clazz) {
    return 1;
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_SendReport(JNIEnv *env, jclass clazz, jint info, jint callstate) {
    print_long("SendReport", (long long) info);
    print_long("SendReport", (long long) callstate);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeOnNetworkProblemUrlOpen(JNIEnv *env, jclass clazz) {
    print_call("nativeOnNetworkProblemUrlOpen");
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeOnLogicCopyFinished(JNIEnv *env, jclass clazz) {
    print_call("nativeOnLogicCopyFinished");
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeOnNotificationClick(JNIEnv *env, jclass clazz, jstring actionId) {
    print_string(env, "nativeOnNotificationClick", actionId);
}

JNIEXPORT void JNICALL Java_com_privotix_unityplugin_NativeLogin_nativeOnCustomerServiceClick(JNIEnv *env, jclass clazz) {
    print_call("nativeOnCustomerServiceClick");
}
