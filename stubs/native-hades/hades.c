/*
 * Stand-in for libhades, the native engine of the hades downloader (outside code, not in the
 * checkout). It keeps the download tasks and drives the Java transport the way the engine does:
 * DownloaderImpl.createOKHttpDownloadConnection gives the connection object, its connectImpl
 * fetches the URL over OkHttp (HttpURLConnection on old devices), and the bytes come back through
 * obtainBuffer/onRead/onSucceeded/onFailed, which this library writes to <save_path>/<file_name>.
 * Status goes to DownloaderImpl.notifyDownloadStatusFromNative (1 prepare, 2 start, 4 progress,
 * -1 fail, -2 pause, -3 success, -4 cancel). A resumed task downloads again from the start.
 * Multi-file tasks and the TGRP resource-pack engine are not provided; the global settings calls
 * are accepted and ignored.
 * Built by Maven with the host gcc (see pom.xml, execution native-hades).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define MAX_TASKS 256
#define BUFFER_SIZE 65536

typedef struct task task;

typedef struct {
    jobject jbuf;   /* JavaBuffer */
    jbyteArray data;
    task *owner;
} buffer;

struct task {
    int id;
    char url[2048];
    char save_path[2048];
    char file_name[512];
    char md5[64];
    char notification_name[512];
    int show_notification;
    int error_code;
    char error_msg[512];
    int prepare_in_thread;
    volatile int status;
    long long cur;
    long long total;
    FILE *fp;
    jobject conn;
    int checked;
};

static JavaVM *g_vm;
static jobject g_impl;
static char g_cache_dir[2048];
static int g_client_created;
static task *g_tasks[MAX_TASKS];
static int g_next_id = 1;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static void notify(JNIEnv *env, task *t, int status) {
    t->status = status;
    if (g_impl == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, g_impl);
    jmethodID m = (*env)->GetMethodID(env, cls, "notifyDownloadStatusFromNative", "(IIJIJ)V");
    (*env)->CallVoidMethod(env, g_impl, m, t->id, status, (jlong) t->cur, 0, (jlong) t->total);
}

/* Reads the string value of "key" from a flat JSON object (org.json escapes included). */
static void json_get(const char *json, const char *key, char *out, size_t cap) {
    char pat[128];
    out[0] = 0;
    snprintf(pat, sizeof(pat), "\"%s\":\"", key);
    const char *p = strstr(json, pat);
    if (p == NULL) return;
    p += strlen(pat);
    size_t n = 0;
    while (*p && *p != '"' && n + 1 < cap) {
        if (*p == '\\' && p[1]) p++;
        out[n++] = *p++;
    }
    out[n] = 0;
}

/* 1 when "key" is true in a flat JSON object. */
static int json_get_bool(const char *json, const char *key) {
    char pat[128];
    snprintf(pat, sizeof(pat), "\"%s\":true", key);
    return strstr(json, pat) != NULL;
}

static task *get_task(int id) {
    return (id > 0 && id < MAX_TASKS) ? g_tasks[id] : NULL;
}

static void close_file(task *t) {
    if (t->fp != NULL) {
        fclose(t->fp);
        t->fp = NULL;
    }
}

static void mkdirs(const char *dir) {
    char path[2048];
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

static void file_path(task *t, char *out, size_t cap) {
    snprintf(out, cap, "%s/%s", t->save_path, t->file_name);
}

/* ---- DownloaderImpl ---- */

JNIEXPORT jint JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_globalInit(JNIEnv *env, jobject self,
        jstring appId, jstring packageName, jstring versionCode, jstring appChannel, jstring deviceId,
        jstring filesDir, jstring cacheDir, jstring downloadSetting, jint serverRegion,
        jstring phoneBrand, jstring phoneModel, jint sdk) {
    if (g_impl != NULL) (*env)->DeleteGlobalRef(env, g_impl);
    g_impl = (*env)->NewGlobalRef(env, self);
    g_client_created = 0;
    if (cacheDir != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, cacheDir, NULL);
        snprintf(g_cache_dir, sizeof(g_cache_dir), "%s", c);
        (*env)->ReleaseStringUTFChars(env, cacheDir, c);
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_create(JNIEnv *env, jobject self, jstring json) {
    if (json == NULL) return -1;
    const char *j = (*env)->GetStringUTFChars(env, json, NULL);
    task *t = calloc(1, sizeof(task));
    json_get(j, "url", t->url, sizeof(t->url));
    json_get(j, "save_path", t->save_path, sizeof(t->save_path));
    json_get(j, "file_name", t->file_name, sizeof(t->file_name));
    json_get(j, "md5", t->md5, sizeof(t->md5));
    json_get(j, "notification_name", t->notification_name, sizeof(t->notification_name));
    t->show_notification = json_get_bool(j, "show_notification");
    (*env)->ReleaseStringUTFChars(env, json, j);
    if (t->url[0] == 0) {
        free(t);
        return -1;
    }
    if (t->save_path[0] == 0) snprintf(t->save_path, sizeof(t->save_path), "%s", g_cache_dir);
    if (t->file_name[0] == 0) {
        const char *slash = strrchr(t->url, '/');
        snprintf(t->file_name, sizeof(t->file_name), "%s", slash != NULL && slash[1] ? slash + 1 : "download");
    }
    pthread_mutex_lock(&g_lock);
    if (g_next_id >= MAX_TASKS) {
        pthread_mutex_unlock(&g_lock);
        free(t);
        return -1;
    }
    t->id = g_next_id++;
    g_tasks[t->id] = t;
    pthread_mutex_unlock(&g_lock);
    return t->id;
}

static void *run_task(void *arg) {
    task *t = (task *) arg;
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    jclass implCls = (*env)->GetObjectClass(env, g_impl);
    if (t->prepare_in_thread) {
        t->prepare_in_thread = 0;
        notify(env, t, 1);
    }
    if (!g_client_created) {
        jmethodID mc = (*env)->GetMethodID(env, implCls, "createOKHttpDownloadClient", "(II)V");
        (*env)->CallVoidMethod(env, g_impl, mc, 15000, 15000);
        g_client_created = 1;
    }
    char path[2600];
    file_path(t, path, sizeof(path));
    mkdirs(t->save_path);
    t->fp = fopen(path, "wb");
    if (t->fp == NULL) {
        notify(env, t, -1);
        (*g_vm)->DetachCurrentThread(g_vm);
        return NULL;
    }
    jmethodID mcon = (*env)->GetMethodID(env, implCls, "createOKHttpDownloadConnection", "(J)Ljava/lang/Object;");
    jobject conn = (*env)->CallObjectMethod(env, g_impl, mcon, (jlong) (intptr_t) t);
    if (t->conn != NULL) (*env)->DeleteGlobalRef(env, t->conn);
    t->conn = (*env)->NewGlobalRef(env, conn);
    t->cur = 0;
    t->checked = 0;
    notify(env, t, 2);
    jclass connCls = (*env)->GetObjectClass(env, conn);
    jmethodID mconnect = (*env)->GetMethodID(env, connCls, "connectImpl", "(Ljava/lang/String;Ljava/lang/String;)V");
    jstring url = (*env)->NewStringUTF(env, t->url);
    jstring headers = (*env)->NewStringUTF(env, "{}");
    (*env)->CallVoidMethod(env, conn, mconnect, url, headers);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

JNIEXPORT void JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_start(JNIEnv *env, jobject self, jint id) {
    task *t = get_task(id);
    if (t == NULL || t->status == 1 || t->status == 2 || t->status == 4) return;
    t->error_code = 0;
    t->error_msg[0] = 0;
    /* From download() the Java side registers the listener after this returns, so prepare is
       reported from the task thread. */
    if (!t->prepare_in_thread) notify(env, t, 1);
    pthread_t th;
    pthread_create(&th, NULL, run_task, t);
    pthread_detach(th);
}

JNIEXPORT jint JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_download(JNIEnv *env, jobject self, jstring json) {
    jint id = Java_com_bytedance_hades_downloader_impl_DownloaderImpl_create(env, self, json);
    if (id > 0) get_task(id)->prepare_in_thread = 1;
    if (id > 0) Java_com_bytedance_hades_downloader_impl_DownloaderImpl_start(env, self, id);
    return id;
}

static void close_conn(JNIEnv *env, task *t) {
    if (t->conn == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, t->conn);
    jmethodID m = (*env)->GetMethodID(env, cls, "close", "()V");
    (*env)->CallVoidMethod(env, t->conn, m);
}

JNIEXPORT void JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_pause(JNIEnv *env, jobject self, jint id) {
    task *t = get_task(id);
    if (t == NULL) return;
    close_conn(env, t);
    notify(env, t, -2);
}

JNIEXPORT void JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_cancel(JNIEnv *env, jobject self, jint id, jboolean deleteFile) {
    task *t = get_task(id);
    if (t == NULL) return;
    close_conn(env, t);
    t->status = -4;
    if (deleteFile) {
        char path[2600];
        file_path(t, path, sizeof(path));
        close_file(t);
        unlink(path);
    }
    notify(env, t, -4);
}

JNIEXPORT jboolean JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_isDownloading(JNIEnv *env, jobject self, jint id) {
    task *t = get_task(id);
    return t != NULL && (t->status == 1 || t->status == 2 || t->status == 4);
}

JNIEXPORT jstring JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_getDownloadInfoJson(JNIEnv *env, jobject self, jint id) {
    task *t = get_task(id);
    if (t == NULL) return NULL;
    char json[512];
    snprintf(json, sizeof(json), "{\"id\":%d,\"status\":%d,\"transient_speed\":0,\"cur_bytes\":%lld,\"total_bytes\":%lld}",
             t->id, t->status, t->cur, t->total);
    return (*env)->NewStringUTF(env, json);
}

JNIEXPORT jint JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_getDownloadId(JNIEnv *env, jobject self,
        jstring url, jstring savePath, jstring name, jstring extra) {
    const char *u = url != NULL ? (*env)->GetStringUTFChars(env, url, NULL) : NULL;
    const char *s = savePath != NULL ? (*env)->GetStringUTFChars(env, savePath, NULL) : NULL;
    const char *n = name != NULL ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    int found = -1;
    pthread_mutex_lock(&g_lock);
    for (int i = 1; i < g_next_id && found < 0; i++) {
        task *t = g_tasks[i];
        if (t != NULL && u != NULL && strcmp(t->url, u) == 0
                && (s == NULL || strcmp(t->save_path, s) == 0)
                && (n == NULL || strcmp(t->file_name, n) == 0)) {
            found = i;
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (u) (*env)->ReleaseStringUTFChars(env, url, u);
    if (s) (*env)->ReleaseStringUTFChars(env, savePath, s);
    if (n) (*env)->ReleaseStringUTFChars(env, name, n);
    return found;
}

/* Multi-file tasks are not provided by this stand-in. */
JNIEXPORT jint JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_downloadMulti(JNIEnv *env, jobject self, jstring a, jboolean b, jstring c) { return -1; }
JNIEXPORT jint JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_createMulti(JNIEnv *env, jobject self, jstring a, jboolean b, jstring c) { return -1; }
JNIEXPORT jint JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_getMultiDownloadId(JNIEnv *env, jobject self, jstring a) { return -1; }
JNIEXPORT jstring JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_getDownloadMultiInfoJson(JNIEnv *env, jobject self, jint id) { return NULL; }

/* Settings and environment notices: accepted and ignored. */
JNIEXPORT void JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_updateDeviceId(JNIEnv *env, jobject self, jstring d) {}
JNIEXPORT void JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_notifyAppStatusChange(JNIEnv *env, jobject self, jint s) {}
JNIEXPORT jboolean JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_updateGlobalSetting(JNIEnv *env, jobject self, jstring s) { return JNI_TRUE; }
JNIEXPORT void JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_setOnlyWifi(JNIEnv *env, jobject self, jint id, jboolean w) {}
JNIEXPORT void JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_setThrottleNetSpeed(JNIEnv *env, jobject self, jint id, jint b, jint t) {}
JNIEXPORT void JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_setLogPriority(JNIEnv *env, jobject self, jint l) {}
JNIEXPORT jstring JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_optSetting(JNIEnv *env, jobject self, jstring key, jstring def, jint type) { return def; }
JNIEXPORT void JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_notifyNetworkChange(JNIEnv *env, jobject self, jchar t) {}
JNIEXPORT jstring JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_getProperty(JNIEnv *env, jobject self, jint id, jint type, jint idx) {
    task *t = get_task(id);
    char value[2048] = "";
    if (t != NULL) {
        switch (type) {
            case 1: snprintf(value, sizeof(value), "%s", t->url); break;
            case 2: snprintf(value, sizeof(value), "%s", t->md5); break;
            case 3: snprintf(value, sizeof(value), "%s", t->file_name); break;
            case 4: snprintf(value, sizeof(value), "%s", t->save_path); break;
            case 5: snprintf(value, sizeof(value), "%d", t->error_code); break;
            case 6: snprintf(value, sizeof(value), "%s", t->error_msg); break;
            case 7: {
                const char *h = strstr(t->url, "://");
                snprintf(value, sizeof(value), "%s", h != NULL ? h + 3 : t->url);
                char *slash = strchr(value, '/');
                if (slash != NULL) *slash = 0;
                break;
            }
            case 8: snprintf(value, sizeof(value), "%d", t->show_notification); break;
            case 9: snprintf(value, sizeof(value), "%s", t->notification_name); break;
        }
    }
    return (*env)->NewStringUTF(env, value);
}
JNIEXPORT void JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_onEvent(JNIEnv *env, jobject self, jstring tag, jstring params) {}

JNIEXPORT void JNICALL
Java_com_bytedance_hades_tgrp_impl_TGRPServiceImpl_nativeInitTGRPDownloaderManager(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL
Java_com_bytedance_hades_tgrp_impl_TGRPServiceImpl_nativeSetLogLevel(JNIEnv *env, jobject self, jint t) {}
JNIEXPORT void JNICALL
Java_com_bytedance_hades_tgrp_impl_TGRPServiceImpl_nativeSetGlobalThrottleSpeed(JNIEnv *env, jobject self, jint s, jint i, jboolean c) {}

/* ---- OKHttpDownloadConnection ---- */

JNIEXPORT jlong JNICALL
Java_com_bytedance_hades_downloader_impl_okhttp_OKHttpDownloadConnection_createBuffer(JNIEnv *env, jclass cls,
        jobject jbuf, jbyteArray data, jint size) {
    buffer *b = calloc(1, sizeof(buffer));
    b->jbuf = (*env)->NewGlobalRef(env, jbuf);
    b->data = (jbyteArray) (*env)->NewGlobalRef(env, data);
    return (jlong) (intptr_t) b;
}

JNIEXPORT jobject JNICALL
Java_com_bytedance_hades_downloader_impl_okhttp_OKHttpDownloadConnection_obtainBuffer(JNIEnv *env, jobject self, jlong conn) {
    task *t = (task *) (intptr_t) conn;
    if (!t->checked) {
        t->checked = 1;
        jclass cls = (*env)->GetObjectClass(env, self);
        jmethodID mcode = (*env)->GetMethodID(env, cls, "getResponseCode", "()I");
        int code = (*env)->CallIntMethod(env, self, mcode);
        /* A non-2xx answer gets no buffer, so the connection reports a failure. */
        if (code < 200 || code >= 300) return NULL;
        jmethodID mhdr = (*env)->GetMethodID(env, cls, "getResponseHeaderFieldImpl", "(Ljava/lang/String;)Ljava/lang/String;");
        jstring len = (jstring) (*env)->CallObjectMethod(env, self, mhdr, (*env)->NewStringUTF(env, "Content-Length"));
        if (len != NULL) {
            const char *l = (*env)->GetStringUTFChars(env, len, NULL);
            t->total = atoll(l);
            (*env)->ReleaseStringUTFChars(env, len, l);
        }
    }
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID mcreate = (*env)->GetStaticMethodID(env, cls, "createJavaBuffer", "(I)J");
    buffer *b = (buffer *) (intptr_t) (*env)->CallStaticLongMethod(env, cls, mcreate, BUFFER_SIZE);
    b->owner = t;
    return b->jbuf;
}

JNIEXPORT jobject JNICALL
Java_com_bytedance_hades_downloader_impl_okhttp_OKHttpDownloadConnection_onRead(JNIEnv *env, jobject self,
        jlong conn, jlong bufPtr, jint size) {
    task *t = (task *) (intptr_t) conn;
    buffer *b = (buffer *) (intptr_t) bufPtr;
    jbyte *bytes = (*env)->GetByteArrayElements(env, b->data, NULL);
    size_t written = t->fp != NULL ? fwrite(bytes, 1, (size_t) size, t->fp) : 0;
    (*env)->ReleaseByteArrayElements(env, b->data, bytes, JNI_ABORT);
    if (written != (size_t) size) return NULL;
    t->cur += size;
    notify(env, t, 4);
    return b->jbuf;
}

JNIEXPORT void JNICALL
Java_com_bytedance_hades_downloader_impl_okhttp_OKHttpDownloadConnection_onSucceeded(JNIEnv *env, jobject self, jlong conn) {
    task *t = (task *) (intptr_t) conn;
    close_file(t);
    if (t->total <= 0) t->total = t->cur;
    notify(env, t, -3);
}

JNIEXPORT void JNICALL
Java_com_bytedance_hades_downloader_impl_okhttp_OKHttpDownloadConnection_onFailed(JNIEnv *env, jobject self,
        jlong conn, jint code, jstring msg) {
    task *t = (task *) (intptr_t) conn;
    close_file(t);
    t->error_code = code;
    if (msg != NULL) {
        const char *m = (*env)->GetStringUTFChars(env, msg, NULL);
        snprintf(t->error_msg, sizeof(t->error_msg), "%s", m);
        (*env)->ReleaseStringUTFChars(env, msg, m);
    }
    notify(env, t, -1);
}

JNIEXPORT void JNICALL
Java_com_bytedance_hades_downloader_impl_okhttp_OKHttpDownloadConnection_recycleBuffer(JNIEnv *env, jobject self,
        jlong conn, jlong bufPtr) {
    task *t = (task *) (intptr_t) conn;
    buffer *b = (buffer *) (intptr_t) bufPtr;
    if (t->status == -2 || t->status == -4) close_file(t);
    (*env)->DeleteGlobalRef(env, b->jbuf);
    (*env)->DeleteGlobalRef(env, b->data);
    free(b);
}
