/*
 * Stand-in for libhttp_downloader, the game's native resource downloader (not rebuilt here).
 * It implements the natives of com.privotix.unityplugin.res.ResContext on plain files and
 * calls the Java callbacks the real library calls:
 *  - tiny downloader: the pre-download folder is <persist>/dragon2017/assets/predownload
 *    (derived from the conf path <persist>/dragon2017/assets/conf/android). start/pause report
 *    their state, delete removes the named files from the folder, files info lists it; every
 *    result goes out through ResContext.SendAppEvent(name, value).
 *  - res sender: nativeQueryPackage lists the files under <persist>/dragon2017/assets (less the
 *    package folder) into <package folder>/transmission.json, reporting progress through
 *    transmissionResSenderOnProgress and the end through ...QueryPackageCompletely / ...Failed.
 * Built by Maven with the host gcc (see pom.xml, execution native-httpdownloader).
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define CTX_CLASS "com/privotix/unityplugin/res/ResContext"

typedef struct {
    char dir[4096];
    int running;
} tiny_downloader;

typedef struct {
    char package_dir[4096];
    char key[512];
} res_sender;

static void send_event(JNIEnv *env, const char *name, const char *value) {
    jclass cls = (*env)->FindClass(env, CTX_CLASS);
    if (cls == NULL) return;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "SendAppEvent", "(Ljava/lang/String;Ljava/lang/String;)V");
    if (m == NULL) return;
    jstring jn = (*env)->NewStringUTF(env, name);
    jstring jv = (*env)->NewStringUTF(env, value);
    (*env)->CallStaticVoidMethod(env, cls, m, jn, jv);
}

static void call_static_void(JNIEnv *env, const char *name, const char *sig, jint arg, int has_arg) {
    jclass cls = (*env)->FindClass(env, CTX_CLASS);
    if (cls == NULL) return;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (m == NULL) return;
    if (has_arg) {
        (*env)->CallStaticVoidMethod(env, cls, m, arg);
    } else {
        (*env)->CallStaticVoidMethod(env, cls, m);
    }
}

/* Appends a JSON string literal of s to buf (capacity cap). */
static void json_append_str(char *buf, size_t cap, const char *s) {
    size_t n = strlen(buf);
    if (n + 2 >= cap) return;
    buf[n++] = '"';
    for (; *s && n + 3 < cap; s++) {
        if (*s == '"' || *s == '\\') buf[n++] = '\\';
        buf[n++] = *s;
    }
    buf[n++] = '"';
    buf[n] = 0;
}

/* Lists the regular files of dir (not recursing into skip) as {"name":size,...} entries. */
static void list_files(const char *root, const char *rel, const char *skip, char *buf, size_t cap, int *count) {
    char path[4096];
    snprintf(path, sizeof(path), "%s%s%s", root, rel[0] ? "/" : "", rel);
    DIR *d = opendir(path);
    if (d == NULL) return;
    struct dirent *e;
    while ((e = readdir(d)) != NULL) {
        if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) continue;
        char child_rel[4096], child[4096];
        snprintf(child_rel, sizeof(child_rel), "%s%s%s", rel, rel[0] ? "/" : "", e->d_name);
        snprintf(child, sizeof(child), "%s/%s", root, child_rel);
        if (skip != NULL && strcmp(child, skip) == 0) continue;
        struct stat st;
        if (stat(child, &st) != 0) continue;
        if (S_ISDIR(st.st_mode)) {
            list_files(root, child_rel, skip, buf, cap, count);
        } else if (S_ISREG(st.st_mode)) {
            if (*count > 0) strncat(buf, ",", cap - strlen(buf) - 1);
            json_append_str(buf, cap, child_rel);
            char num[32];
            snprintf(num, sizeof(num), ":%lld", (long long) st.st_size);
            strncat(buf, num, cap - strlen(buf) - 1);
            (*count)++;
        }
    }
    closedir(d);
}

/* Creates dir and its missing parents. */
static void mkdirs(const char *dir) {
    char path[4096];
    snprintf(path, sizeof(path), "%s", dir);
    for (char *p = path + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            mkdir(path, 0755);
            *p = '/';
        }
    }
    mkdir(path, 0755);
}

/* ---- tiny downloader ---- */

JNIEXPORT jlong JNICALL
Java_com_privotix_unityplugin_res_ResContext_nativeCreateTinyDownloader(JNIEnv *env, jobject self, jstring conf) {
    if (conf == NULL) return 0;
    const char *c = (*env)->GetStringUTFChars(env, conf, NULL);
    tiny_downloader *td = calloc(1, sizeof(tiny_downloader));
    snprintf(td->dir, sizeof(td->dir), "%s", c);
    (*env)->ReleaseStringUTFChars(env, conf, c);
    char *p = strstr(td->dir, "/conf/android");
    if (p != NULL) *p = 0;
    strncat(td->dir, "/predownload", sizeof(td->dir) - strlen(td->dir) - 1);
    mkdirs(td->dir);
    return (jlong) (intptr_t) td;
}

JNIEXPORT void JNICALL
Java_com_privotix_unityplugin_res_ResContext_nativeDestroyTinyDownloader(JNIEnv *env, jobject self, jlong ptr) {
    free((void *) (intptr_t) ptr);
}

JNIEXPORT void JNICALL
Java_com_privotix_unityplugin_res_ResContext_nativeStartPreDownload(JNIEnv *env, jclass cls, jlong ptr, jstring param) {
    tiny_downloader *td = (tiny_downloader *) (intptr_t) ptr;
    const char *p = param != NULL ? (*env)->GetStringUTFChars(env, param, NULL) : NULL;
    td->running = 1;
    send_event(env, "PreDownloadStarted", p != NULL ? p : "");
    if (p != NULL) (*env)->ReleaseStringUTFChars(env, param, p);
}

JNIEXPORT void JNICALL
Java_com_privotix_unityplugin_res_ResContext_nativePausePreDownload(JNIEnv *env, jclass cls, jlong ptr) {
    tiny_downloader *td = (tiny_downloader *) (intptr_t) ptr;
    const char *was = td->running ? "running" : "idle";
    td->running = 0;
    send_event(env, "PreDownloadPaused", was);
}

JNIEXPORT void JNICALL
Java_com_privotix_unityplugin_res_ResContext_nativeDeletePreDownloadFiles(JNIEnv *env, jclass cls, jlong ptr, jobjectArray names) {
    tiny_downloader *td = (tiny_downloader *) (intptr_t) ptr;
    int deleted = 0;
    jsize n = names != NULL ? (*env)->GetArrayLength(env, names) : 0;
    for (jsize i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, names, i);
        if (s == NULL) continue;
        const char *name = (*env)->GetStringUTFChars(env, s, NULL);
        char path[4096];
        snprintf(path, sizeof(path), "%s/%s", td->dir, name);
        if (strstr(name, "..") == NULL && unlink(path) == 0) deleted++;
        (*env)->ReleaseStringUTFChars(env, s, name);
    }
    char value[32];
    snprintf(value, sizeof(value), "%d", deleted);
    send_event(env, "PreDownloadFilesDeleted", value);
}

JNIEXPORT void JNICALL
Java_com_privotix_unityplugin_res_ResContext_nativeGetPreDownloadFilesInfo(JNIEnv *env, jclass cls, jlong ptr) {
    tiny_downloader *td = (tiny_downloader *) (intptr_t) ptr;
    static char buf[65536];
    int count = 0;
    strcpy(buf, "{");
    list_files(td->dir, "", NULL, buf, sizeof(buf) - 2, &count);
    strcat(buf, "}");
    send_event(env, "PreDownloadFilesInfo", buf);
}

/* ---- res sender (touch transmission) ---- */

JNIEXPORT jlong JNICALL
Java_com_privotix_unityplugin_res_ResContext_CreateResSender(JNIEnv *env, jobject self, jstring dir, jstring key) {
    if (dir == NULL) return 0;
    res_sender *rs = calloc(1, sizeof(res_sender));
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    snprintf(rs->package_dir, sizeof(rs->package_dir), "%s", d);
    (*env)->ReleaseStringUTFChars(env, dir, d);
    if (key != NULL) {
        const char *k = (*env)->GetStringUTFChars(env, key, NULL);
        snprintf(rs->key, sizeof(rs->key), "%s", k);
        (*env)->ReleaseStringUTFChars(env, key, k);
    }
    return (jlong) (intptr_t) rs;
}

JNIEXPORT void JNICALL
Java_com_privotix_unityplugin_res_ResContext_nativeDestroyResSender(JNIEnv *env, jclass cls, jlong ptr) {
    free((void *) (intptr_t) ptr);
}

JNIEXPORT void JNICALL
Java_com_privotix_unityplugin_res_ResContext_nativeQueryPackage(JNIEnv *env, jobject self, jlong ptr) {
    res_sender *rs = (res_sender *) (intptr_t) ptr;
    static char files[65536];
    char root[4096];
    snprintf(root, sizeof(root), "%s", rs->package_dir);
    char *slash = strrchr(root, '/');
    if (slash != NULL) *slash = 0;

    call_static_void(env, "transmissionResSenderOnProgress", "(I)V", 0, 1);
    int count = 0;
    files[0] = 0;
    list_files(root, "", rs->package_dir, files, sizeof(files), &count);
    call_static_void(env, "transmissionResSenderOnProgress", "(I)V", 50, 1);

    char path[4200];
    snprintf(path, sizeof(path), "%s/transmission.json", rs->package_dir);
    FILE *f = fopen(path, "w");
    if (f == NULL) {
        call_static_void(env, "transmissionResSenderQueryPackageFailed", "()V", 0, 0);
        return;
    }
    char key[600] = "";
    json_append_str(key, sizeof(key), rs->key);
    fprintf(f, "{\"key\":%s,\"count\":%d,\"files\":{%s}}", key, count, files);
    fclose(f);
    call_static_void(env, "transmissionResSenderOnProgress", "(I)V", 100, 1);
    call_static_void(env, "transmissionResSenderQueryPackageCompletely", "()V", 0, 0);
}
