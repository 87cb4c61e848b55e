/*
 * Stand-in for libhades, the native engine of the hades downloader (outside code, not in the
 * checkout). It keeps the download tasks and drives the Java transport the way the engine does:
 * DownloaderImpl.createOKHttpDownloadConnection gives the connection object, its connectImpl
 * fetches the URL over OkHttp (HttpURLConnection on old devices), and the bytes come back through
 * obtainBuffer/onRead/onSucceeded/onFailed, which this library writes to <save_path>/<file_name>.
 * Status goes to DownloaderImpl.notifyDownloadStatusFromNative (1 prepare, 2 start, 4 progress,
 * -1 fail, -2 pause, -3 success, -4 cancel). A resumed task downloads again from the start.
 * A finished file whose MD5 is not the task's md5 is deleted and the task fails (ERROR_MD5_INVALID);
 * a non-2xx answer fails it with DownloadErrorCode's HTTP code, -(504000 + status).
 * A multi-file task runs its files one after another on its own thread; sub-task events go to
 * notifyDownloadStatusFromNative, the group's to notifyMultiDownloadStatusFromNative.
 * The TGRP resource-pack engine (second part below) reads a plain index from the init URL, one
 * resource a line: "<relative path> <bytes> <md5> [<label>]", each resource fetched from the
 * index's folder URL plus its path into <abs path>/<relative path>; batches run one at a time in
 * priority order. Backup hosts, diff patches and the app's base resource JSON are not used.
 * Throttle, wifi-only, retry and parallel-count settings are accepted and ignored.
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
    int http_error;         /* DownloadErrorCode of a non-2xx answer, 0 when none */
    char error_msg[512];
    int prepare_in_thread;
    volatile int status;
    long long cur;
    long long total;
    FILE *fp;
    jobject conn;
    int checked;
    volatile int done;      /* ended: failed, paused, succeeded or cancelled */
    struct group *group;    /* multi-file task it belongs to */
    struct tgrp *tg;        /* TGRP resource pack it downloads for */
    int res;                /* its resource index there, -1 for the pack's index */
};

/* A multi-file task: its files run one after another on one thread. */
typedef struct group {
    int id;
    task **subs;
    int n;
    volatile int status;
    task *current;
    int show_notification;
    char notification_name[512];
} group;

static JavaVM *g_vm;
static jobject g_impl;
static char g_cache_dir[2048];
static int g_client_created;
static task *g_tasks[MAX_TASKS];
static group *g_groups[MAX_TASKS];
static int g_next_id = 1;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_done = PTHREAD_COND_INITIALIZER;

static void group_progress(JNIEnv *env, group *g);
static int md5_matches(JNIEnv *env, const char *path, const char *md5);
static void tgrp_task_event(JNIEnv *env, task *t, int status);

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static void notify(JNIEnv *env, task *t, int status) {
    t->status = status;
    if (status < 0) {
        pthread_mutex_lock(&g_lock);
        t->done = 1;
        pthread_cond_broadcast(&g_done);
        pthread_mutex_unlock(&g_lock);
    }
    if (t->tg != NULL) {
        tgrp_task_event(env, t, status);
        return;
    }
    if (g_impl == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, g_impl);
    jmethodID m = (*env)->GetMethodID(env, cls, "notifyDownloadStatusFromNative", "(IIJIJ)V");
    (*env)->CallVoidMethod(env, g_impl, m, t->id, status, (jlong) t->cur, 0, (jlong) t->total);
    if (t->group != NULL && status == 4) group_progress(env, t->group);
}

/* Blocks until the task has ended. */
static void task_wait(task *t) {
    pthread_mutex_lock(&g_lock);
    while (!t->done) pthread_cond_wait(&g_done, &g_lock);
    pthread_mutex_unlock(&g_lock);
}

static jintArray int_array(JNIEnv *env, const int *v, int n) {
    jintArray a = (*env)->NewIntArray(env, n);
    if (n > 0) (*env)->SetIntArrayRegion(env, a, 0, n, v);
    return a;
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

/* Takes the next id, or -1 when the table is full. */
static int next_id(void) {
    pthread_mutex_lock(&g_lock);
    int id = g_next_id < MAX_TASKS ? g_next_id++ : -1;
    pthread_mutex_unlock(&g_lock);
    return id;
}

/* A task from one DownloadConfig JSON object; NULL without a url. */
static task *create_task(const char *j) {
    task *t = calloc(1, sizeof(task));
    json_get(j, "url", t->url, sizeof(t->url));
    json_get(j, "save_path", t->save_path, sizeof(t->save_path));
    json_get(j, "file_name", t->file_name, sizeof(t->file_name));
    json_get(j, "md5", t->md5, sizeof(t->md5));
    json_get(j, "notification_name", t->notification_name, sizeof(t->notification_name));
    t->show_notification = json_get_bool(j, "show_notification");
    if (t->url[0] == 0) {
        free(t);
        return NULL;
    }
    if (t->save_path[0] == 0) snprintf(t->save_path, sizeof(t->save_path), "%s", g_cache_dir);
    if (t->file_name[0] == 0) {
        const char *slash = strrchr(t->url, '/');
        snprintf(t->file_name, sizeof(t->file_name), "%s", slash != NULL && slash[1] ? slash + 1 : "download");
    }
    t->id = next_id();
    if (t->id < 0) {
        free(t);
        return NULL;
    }
    g_tasks[t->id] = t;
    return t;
}

JNIEXPORT jint JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_create(JNIEnv *env, jobject self, jstring json) {
    if (json == NULL) return -1;
    const char *j = (*env)->GetStringUTFChars(env, json, NULL);
    task *t = create_task(j);
    (*env)->ReleaseStringUTFChars(env, json, j);
    return t != NULL ? t->id : -1;
}

static void ensure_client(JNIEnv *env) {
    if (!g_client_created) {
        jclass implCls = (*env)->GetObjectClass(env, g_impl);
        jmethodID mc = (*env)->GetMethodID(env, implCls, "createOKHttpDownloadClient", "(II)V");
        (*env)->CallVoidMethod(env, g_impl, mc, 15000, 15000);
        g_client_created = 1;
    }
}

/* Opens the file and hands the URL to a new connection; the bytes and the end come back through
   the connection's callbacks below, on its own thread. */
static void task_connect(JNIEnv *env, task *t) {
    t->done = 0;
    ensure_client(env);
    jclass implCls = (*env)->GetObjectClass(env, g_impl);
    char path[2600];
    file_path(t, path, sizeof(path));
    mkdirs(t->save_path);
    t->fp = fopen(path, "wb");
    if (t->fp == NULL) {
        notify(env, t, -1);
        return;
    }
    jmethodID mcon = (*env)->GetMethodID(env, implCls, "createOKHttpDownloadConnection", "(J)Ljava/lang/Object;");
    jobject conn = (*env)->CallObjectMethod(env, g_impl, mcon, (jlong) (intptr_t) t);
    if (t->conn != NULL) (*env)->DeleteGlobalRef(env, t->conn);
    t->conn = (*env)->NewGlobalRef(env, conn);
    t->cur = 0;
    t->checked = 0;
    t->http_error = 0;
    notify(env, t, 2);
    jclass connCls = (*env)->GetObjectClass(env, conn);
    jmethodID mconnect = (*env)->GetMethodID(env, connCls, "connectImpl", "(Ljava/lang/String;Ljava/lang/String;)V");
    jstring url = (*env)->NewStringUTF(env, t->url);
    jstring headers = (*env)->NewStringUTF(env, "{}");
    (*env)->CallVoidMethod(env, conn, mconnect, url, headers);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

static void *run_task(void *arg) {
    task *t = (task *) arg;
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    if (t->prepare_in_thread) {
        t->prepare_in_thread = 0;
        notify(env, t, 1);
    }
    task_connect(env, t);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static void close_conn(JNIEnv *env, task *t) {
    if (t->conn == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, t->conn);
    jmethodID m = (*env)->GetMethodID(env, cls, "close", "()V");
    (*env)->CallVoidMethod(env, t->conn, m);
}

/* ---- multi-file tasks ---- */

static group *get_group(int id) {
    return (id > 0 && id < MAX_TASKS) ? g_groups[id] : NULL;
}

static void notify_multi(JNIEnv *env, group *g, int status) {
    g->status = status;
    long long cur = 0, total = 0;
    for (int i = 0; i < g->n; i++) {
        cur += g->subs[i]->cur;
        total += g->subs[i]->total;
    }
    jclass cls = (*env)->GetObjectClass(env, g_impl);
    jmethodID m = (*env)->GetMethodID(env, cls, "notifyMultiDownloadStatusFromNative", "(IIJIJ)V");
    (*env)->CallVoidMethod(env, g_impl, m, g->id, status, (jlong) cur, 0, (jlong) total);
}

static void group_progress(JNIEnv *env, group *g) {
    if (g->status == 2 || g->status == 4) notify_multi(env, g, 4);
}

/* Runs the files not yet downloaded in order; a failed file fails the group. */
static void *run_group(void *arg) {
    group *g = (group *) arg;
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    notify_multi(env, g, 1);
    notify_multi(env, g, 2);
    int result = -3;
    for (int i = 0; i < g->n && result == -3; i++) {
        task *t = g->subs[i];
        if (t->status == -3) continue;
        if (g->status == -2 || g->status == -4) {
            result = g->status;
            break;
        }
        g->current = t;
        t->error_code = 0;
        t->error_msg[0] = 0;
        notify(env, t, 1);
        task_connect(env, t);
        task_wait(t);
        result = t->status;
    }
    g->current = NULL;
    /* A pause or cancel has already been reported by the call that made it. */
    if (result == -3 || result == -1) notify_multi(env, g, result);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* Calls fn for each top-level object of a JSON array. */
static void each_object(const char *json, void (*fn)(const char *obj, void *arg), void *arg) {
    int depth = 0, in_str = 0;
    const char *start = NULL;
    for (const char *p = json; *p; p++) {
        if (in_str) {
            if (*p == '\\' && p[1]) p++;
            else if (*p == '"') in_str = 0;
        } else if (*p == '"') {
            in_str = 1;
        } else if (*p == '{') {
            if (depth++ == 0) start = p;
        } else if (*p == '}' && --depth == 0) {
            char *obj = strndup(start, (size_t) (p - start + 1));
            fn(obj, arg);
            free(obj);
        }
    }
}

static void add_sub(const char *obj, void *arg) {
    group *g = (group *) arg;
    task *t = create_task(obj);
    if (t == NULL) return;
    t->group = g;
    g->subs = realloc(g->subs, sizeof(task *) * (g->n + 1));
    g->subs[g->n++] = t;
}

JNIEXPORT jint JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_createMulti(JNIEnv *env, jobject self,
        jstring json, jboolean showNotification, jstring notificationName) {
    if (json == NULL) return -1;
    group *g = calloc(1, sizeof(group));
    g->id = next_id();
    const char *j = (*env)->GetStringUTFChars(env, json, NULL);
    if (g->id > 0) each_object(j, add_sub, g);
    (*env)->ReleaseStringUTFChars(env, json, j);
    if (g->n == 0) {
        free(g);
        return -1;
    }
    g->show_notification = showNotification;
    if (notificationName != NULL) {
        const char *n = (*env)->GetStringUTFChars(env, notificationName, NULL);
        snprintf(g->notification_name, sizeof(g->notification_name), "%s", n);
        (*env)->ReleaseStringUTFChars(env, notificationName, n);
    }
    g_groups[g->id] = g;
    char ids[MAX_TASKS * 4] = "";
    for (int i = 0; i < g->n; i++) {
        snprintf(ids + strlen(ids), sizeof(ids) - strlen(ids), "%d_", g->subs[i]->id);
    }
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, "notifyMultiTaskId", "(ILjava/lang/String;)V");
    (*env)->CallVoidMethod(env, self, m, g->id, (*env)->NewStringUTF(env, ids));
    return g->id;
}

static void start_group(group *g) {
    if (g->status == 1 || g->status == 2 || g->status == 4) return;
    g->status = 1;
    pthread_t th;
    pthread_create(&th, NULL, run_group, g);
    pthread_detach(th);
}

JNIEXPORT jint JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_downloadMulti(JNIEnv *env, jobject self,
        jstring json, jboolean showNotification, jstring notificationName) {
    jint id = Java_com_bytedance_hades_downloader_impl_DownloaderImpl_createMulti(env, self, json, showNotification, notificationName);
    if (id > 0) start_group(get_group(id));
    return id;
}

static void collect_url(const char *obj, void *arg) {
    char *urls = (char *) arg;
    char url[2048];
    json_get(obj, "url", url, sizeof(url));
    snprintf(urls + strlen(urls), 65536 - strlen(urls), "%s\n", url);
}

/* The id of the multi task made from the same URLs in the same order, or -1. */
JNIEXPORT jint JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_getMultiDownloadId(JNIEnv *env, jobject self, jstring json) {
    char *want = calloc(1, 65536), *have = calloc(1, 65536);
    const char *j = (*env)->GetStringUTFChars(env, json, NULL);
    each_object(j, collect_url, want);
    (*env)->ReleaseStringUTFChars(env, json, j);
    int found = -1;
    for (int id = 1; id < g_next_id && found < 0; id++) {
        group *g = g_groups[id];
        if (g == NULL) continue;
        have[0] = 0;
        for (int i = 0; i < g->n; i++) {
            snprintf(have + strlen(have), 65536 - strlen(have), "%s\n", g->subs[i]->url);
        }
        if (strcmp(want, have) == 0) found = id;
    }
    free(want);
    free(have);
    return found;
}

JNIEXPORT jstring JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_getDownloadMultiInfoJson(JNIEnv *env, jobject self, jint id) {
    group *g = get_group(id);
    if (g == NULL) return NULL;
    long long cur = 0, total = 0;
    for (int i = 0; i < g->n; i++) {
        cur += g->subs[i]->cur;
        total += g->subs[i]->total;
    }
    char json[512];
    snprintf(json, sizeof(json), "{\"id\":%d,\"status\":%d,\"transient_speed\":0,\"cur_bytes\":%lld,\"total_bytes\":%lld}",
             g->id, g->status, cur, total);
    return (*env)->NewStringUTF(env, json);
}

JNIEXPORT void JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_start(JNIEnv *env, jobject self, jint id) {
    if (get_group(id) != NULL) {
        start_group(get_group(id));
        return;
    }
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

JNIEXPORT void JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_pause(JNIEnv *env, jobject self, jint id) {
    group *g = get_group(id);
    if (g != NULL) {
        notify_multi(env, g, -2);
        task *cur = g->current;
        if (cur != NULL) Java_com_bytedance_hades_downloader_impl_DownloaderImpl_pause(env, self, cur->id);
        return;
    }
    task *t = get_task(id);
    if (t == NULL) return;
    close_conn(env, t);
    notify(env, t, -2);
}

JNIEXPORT void JNICALL
Java_com_bytedance_hades_downloader_impl_DownloaderImpl_cancel(JNIEnv *env, jobject self, jint id, jboolean deleteFile) {
    group *g = get_group(id);
    if (g != NULL) {
        g->status = -4;
        for (int i = 0; i < g->n; i++) {
            Java_com_bytedance_hades_downloader_impl_DownloaderImpl_cancel(env, self, g->subs[i]->id, deleteFile);
        }
        notify_multi(env, g, -4);
        return;
    }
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
    group *g = get_group(id);
    int status = g != NULL ? g->status : get_task(id) != NULL ? get_task(id)->status : 0;
    return status == 1 || status == 2 || status == 4;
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
    group *g = get_group(id);
    char value[2048] = "";
    if (idx == 1 && g != NULL) {
        int downloaded = 0, err = 0;
        const char *msg = "";
        for (int i = 0; i < g->n; i++) {
            if (g->subs[i]->status == -3) downloaded++;
            if (g->subs[i]->error_code != 0) {
                err = g->subs[i]->error_code;
                msg = g->subs[i]->error_msg;
            }
        }
        switch (type) {
            case 1: snprintf(value, sizeof(value), "%d", err); break;
            case 2: snprintf(value, sizeof(value), "%s", msg); break;
            case 3: snprintf(value, sizeof(value), "%d", downloaded); break;
            case 4: snprintf(value, sizeof(value), "%d", g->n); break;
            case 5: snprintf(value, sizeof(value), "%d", g->show_notification); break;
            case 6: snprintf(value, sizeof(value), "%s", g->notification_name); break;
        }
    } else if (t != NULL) {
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
        /* A non-2xx answer gets no buffer, so the connection reports a failure, which onFailed
           gives DownloadErrorCode's HTTP code, -(504000 + status). */
        if (code < 200 || code >= 300) {
            t->http_error = -(504000 + code);
            return NULL;
        }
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
    char path[2600];
    file_path(t, path, sizeof(path));
    if (!md5_matches(env, path, t->md5)) {
        unlink(path);
        t->error_code = -502100; /* DownloadErrorCode.ERROR_MD5_INVALID */
        snprintf(t->error_msg, sizeof(t->error_msg), "md5 of %s is not %s", t->file_name, t->md5);
        notify(env, t, -1);
        return;
    }
    notify(env, t, -3);
}

JNIEXPORT void JNICALL
Java_com_bytedance_hades_downloader_impl_okhttp_OKHttpDownloadConnection_onFailed(JNIEnv *env, jobject self,
        jlong conn, jint code, jstring msg) {
    task *t = (task *) (intptr_t) conn;
    close_file(t);
    t->error_code = t->http_error != 0 ? t->http_error : code;
    if (t->http_error != 0) {
        snprintf(t->error_msg, sizeof(t->error_msg), "HTTP %d", -t->http_error - 504000);
    } else if (msg != NULL) {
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

/* ---- TGRP resource packs ---- */

#define MAX_PACKS 32
#define MAX_BATCHES 256
#define NOT_FOUND 0x7fffffff

typedef struct {
    char path[512];
    long long size;
    char md5[40];
    char label[128];
    task *task;
} resource;

typedef struct {
    int *idx;
    int n;
    int priority;
} batch;

typedef struct tgrp {
    int id;
    char name[256], parent[1024], sub[512];
    char abs[2048];
    char url[2048];
    jobject self;                /* TGRPDownloaderImpl */
    volatile int inited, initing;
    resource *items;
    int nres;
    batch batches[MAX_BATCHES];
    int nbatch;
    int queue[MAX_BATCHES];      /* batch ids waiting, in the order they run */
    int nqueue;
    int worker;                  /* a queue thread runs */
    volatile int running_batch;  /* -1 when none */
    volatile int paused_batch;
    task *current;
    long long batch_base, batch_total, all_base, all_total;
} tgrp;

static jobject g_service;        /* TGRPServiceImpl */
static tgrp *g_packs[MAX_PACKS];

static tgrp *pack(jlong id) {
    return (tgrp *) (intptr_t) id;
}

static void res_file(tgrp *g, int i, char *out, size_t cap) {
    snprintf(out, cap, "%s/%s", g->abs, g->items[i].path);
}

/* Bytes of resource i on disk, at most its size. */
static long long res_bytes(tgrp *g, int i) {
    char path[2600];
    struct stat st;
    res_file(g, i, path, sizeof(path));
    if (stat(path, &st) != 0) return 0;
    return st.st_size < g->items[i].size ? st.st_size : g->items[i].size;
}

static int res_downloaded(tgrp *g, int i) {
    char path[2600];
    struct stat st;
    res_file(g, i, path, sizeof(path));
    return (g->current == NULL || g->current->res != i) && stat(path, &st) == 0 && st.st_size == g->items[i].size;
}

static int res_find(tgrp *g, JNIEnv *env, jstring path) {
    if (path == NULL) return NOT_FOUND;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int found = NOT_FOUND;
    for (int i = 0; i < g->nres && found == NOT_FOUND; i++) {
        if (strcmp(g->items[i].path, p) == 0) found = i;
    }
    (*env)->ReleaseStringUTFChars(env, path, p);
    return found;
}

/* 1 when the file's MD5 (through java.security.MessageDigest) is md5, or md5 is empty. */
static int md5_matches(JNIEnv *env, const char *path, const char *md5) {
    if (md5[0] == 0) return 1;
    FILE *f = fopen(path, "rb");
    if (f == NULL) return 0;
    jclass cls = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID get = (*env)->GetStaticMethodID(env, cls, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jobject md = (*env)->CallStaticObjectMethod(env, cls, get, (*env)->NewStringUTF(env, "MD5"));
    jmethodID update = (*env)->GetMethodID(env, cls, "update", "([BII)V");
    jbyteArray buf = (*env)->NewByteArray(env, BUFFER_SIZE);
    jbyte *bytes = malloc(BUFFER_SIZE);
    size_t n;
    while ((n = fread(bytes, 1, BUFFER_SIZE, f)) > 0) {
        (*env)->SetByteArrayRegion(env, buf, 0, (jsize) n, bytes);
        (*env)->CallVoidMethod(env, md, update, buf, 0, (jint) n);
    }
    fclose(f);
    free(bytes);
    jbyteArray digest = (jbyteArray) (*env)->CallObjectMethod(env, md, (*env)->GetMethodID(env, cls, "digest", "()[B"));
    jbyte d[16];
    (*env)->GetByteArrayRegion(env, digest, 0, 16, d);
    char hex[33];
    for (int i = 0; i < 16; i++) snprintf(hex + 2 * i, 3, "%02x", (unsigned char) d[i]);
    return strcasecmp(hex, md5) == 0;
}

enum { SEL_ALL, SEL_DOWNLOADED, SEL_NOT_DOWNLOADED, SEL_LABEL, SEL_DIR };

/* Writes the indexes of the resources that mode selects to out; returns their count. */
static int select_res(tgrp *g, int mode, const char *arg, int *out) {
    int n = 0;
    size_t len = arg != NULL ? strlen(arg) : 0;
    while (mode == SEL_DIR && len > 0 && arg[len - 1] == '/') len--;
    for (int i = 0; i < g->nres; i++) {
        const char *path = g->items[i].path;
        int ok;
        switch (mode) {
            case SEL_DOWNLOADED: ok = res_downloaded(g, i); break;
            case SEL_NOT_DOWNLOADED: ok = !res_downloaded(g, i); break;
            case SEL_LABEL: ok = strcmp(g->items[i].label, arg) == 0; break;
            case SEL_DIR: ok = len == 0 || (strncmp(path, arg, len) == 0 && path[len] == '/'); break;
            default: ok = 1;
        }
        if (ok) out[n++] = i;
    }
    return n;
}

static jintArray select_array(JNIEnv *env, tgrp *g, int mode, jstring arg) {
    int *v = malloc(sizeof(int) * (g->nres + 1));
    const char *a = arg != NULL ? (*env)->GetStringUTFChars(env, arg, NULL) : NULL;
    int n = select_res(g, mode, a != NULL ? a : "", v);
    if (a != NULL) (*env)->ReleaseStringUTFChars(env, arg, a);
    jintArray result = int_array(env, v, n);
    free(v);
    return result;
}

static long long sum_bytes(tgrp *g, const int *idx, int n, int downloaded) {
    long long sum = 0;
    for (int i = 0; i < n; i++) {
        if (idx[i] >= 0 && idx[i] < g->nres) sum += downloaded ? res_bytes(g, idx[i]) : g->items[idx[i]].size;
    }
    return sum;
}

static long long all_bytes(tgrp *g, int downloaded) {
    int *v = malloc(sizeof(int) * (g->nres + 1));
    long long sum = sum_bytes(g, v, select_res(g, SEL_ALL, NULL, v), downloaded);
    free(v);
    return sum;
}

static void init_event(JNIEnv *env, tgrp *g, int what, int code, const char *msg, const int *full, int nfull) {
    if (g->self == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, g->self);
    jmethodID m = (*env)->GetMethodID(env, cls, "notifyInitFromNative", "(IILjava/lang/String;[I[I[I)V");
    (*env)->CallVoidMethod(env, g->self, m, what, code, (*env)->NewStringUTF(env, msg),
                           int_array(env, full, nfull), int_array(env, NULL, 0), int_array(env, NULL, 0));
}

static void batch_event(JNIEnv *env, tgrp *g, int what, int batchId, long long cur, long long total,
        const char *msg, const int *a, int na, const int *b, int nb) {
    if (g->self == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, g->self);
    jmethodID m = (*env)->GetMethodID(env, cls, "notifyBatchDownloadFromNative", "(IIJJDLjava/lang/String;[I[I)V");
    (*env)->CallVoidMethod(env, g->self, m, what, batchId, (jlong) cur, (jlong) total, 0.0,
                           (*env)->NewStringUTF(env, msg), int_array(env, a, na), int_array(env, b, nb));
}

static void global_event(JNIEnv *env, tgrp *g, int what, long long cur, long long total,
        const char *msg, const int *a, int na, const int *b, int nb) {
    if (g->self == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, g->self);
    jmethodID m = (*env)->GetMethodID(env, cls, "notifyGlobalDownloadFromNative", "(IJJLjava/lang/String;[I[I)V");
    (*env)->CallVoidMethod(env, g->self, m, what, (jlong) cur, (jlong) total,
                           (*env)->NewStringUTF(env, msg), int_array(env, a, na), int_array(env, b, nb));
}

/* TGRPServiceImpl's notification of the pack (its task id is the pack's number). */
static void service_event(JNIEnv *env, tgrp *g, int status, long long cur, long long total) {
    if (g_service == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, g_service);
    jmethodID m = (*env)->GetMethodID(env, cls, "notifyNotificationFromNative", "(JIJJ)V");
    (*env)->CallVoidMethod(env, g_service, m, (jlong) g->id, status, (jlong) cur, (jlong) total);
}

/* Progress of the resource being downloaded, for its batch, the queue and the notification. */
static void tgrp_task_event(JNIEnv *env, task *t, int status) {
    tgrp *g = t->tg;
    if (status != 4 || t->res < 0) return;
    batch_event(env, g, 7, g->running_batch, g->batch_base + t->cur, g->batch_total, "", &t->res, 1, NULL, 0);
    global_event(env, g, 10, g->all_base + t->cur, g->all_total, "", NULL, 0, NULL, 0);
    service_event(env, g, 5, g->all_base + t->cur, g->all_total);
}

static task *res_task(tgrp *g, int i) {
    if (g->items[i].task == NULL) {
        task *t = calloc(1, sizeof(task));
        t->tg = g;
        t->res = i;
        char path[2600];
        res_file(g, i, path, sizeof(path));
        char *slash = strrchr(path, '/');
        *slash = 0;
        snprintf(t->save_path, sizeof(t->save_path), "%s", path);
        snprintf(t->file_name, sizeof(t->file_name), "%s", slash + 1);
        snprintf(t->url, sizeof(t->url), "%.*s%s", (int) (strrchr(g->url, '/') + 1 - g->url), g->url, g->items[i].path);
        g->items[i].task = t;
    }
    return g->items[i].task;
}

/* Downloads the batch's missing resources one after another; outcome[r] becomes 1 when r is
   downloaded, 2 when it failed. */
static void run_batch(JNIEnv *env, tgrp *g, int id, char *outcome, int *err, char *msg, size_t msgcap) {
    batch *b = &g->batches[id];
    int *have = malloc(sizeof(int) * (b->n + 1)), *todo = malloc(sizeof(int) * (b->n + 1));
    int nhave = 0, ntodo = 0;
    for (int k = 0; k < b->n; k++) {
        if (res_downloaded(g, b->idx[k])) have[nhave++] = b->idx[k];
        else todo[ntodo++] = b->idx[k];
    }
    g->batch_total = sum_bytes(g, b->idx, b->n, 0);
    long long cur = sum_bytes(g, have, nhave, 0);
    batch_event(env, g, 6, id, cur, g->batch_total, "", have, nhave, todo, ntodo);
    int code = 0;
    msg[0] = 0;
    for (int k = 0; k < ntodo && code == 0; k++) {
        int r = todo[k];
        if (g->paused_batch == id) {
            code = -2;
            break;
        }
        (*env)->PushLocalFrame(env, 64);
        task *t = res_task(g, r);
        g->batch_base = cur;
        g->all_total = all_bytes(g, 0);
        g->all_base = all_bytes(g, 1) - res_bytes(g, r);
        g->current = t;
        service_event(env, g, 1, g->all_base, g->all_total);
        t->cur = t->error_code = 0;
        t->error_msg[0] = 0;
        task_connect(env, t);
        task_wait(t);
        g->current = NULL;
        char path[2600];
        res_file(g, r, path, sizeof(path));
        if (t->status == -3 && (t->cur != g->items[r].size || !md5_matches(env, path, g->items[r].md5))) {
            unlink(path);
            t->status = -1;
            t->error_code = -1;
            snprintf(t->error_msg, sizeof(t->error_msg), "size or md5 of %s does not match the index", g->items[r].path);
        }
        if (t->status == -3) {
            cur += g->items[r].size;
            outcome[r] = 1;
            service_event(env, g, 3, all_bytes(g, 1), g->all_total);
        } else if (t->status == -2) {
            code = -2;
            service_event(env, g, 2, all_bytes(g, 1), g->all_total);
        } else {
            code = t->error_code != 0 ? t->error_code : -1;
            snprintf(msg, msgcap, "%s", t->error_msg);
            outcome[r] = 2;
            service_event(env, g, 4, all_bytes(g, 1), g->all_total);
        }
        (*env)->PopLocalFrame(env, NULL);
    }
    if (code == -2) snprintf(msg, msgcap, "paused");
    nhave = ntodo = 0;
    for (int k = 0; k < b->n; k++) {
        if (res_downloaded(g, b->idx[k])) have[nhave++] = b->idx[k];
        else todo[ntodo++] = b->idx[k];
    }
    batch_event(env, g, 8, id, code, g->batch_total, msg, have, nhave, todo, ntodo);
    if (code != 0) *err = code;
    free(have);
    free(todo);
}

/* Runs the queued batches until the queue is empty. */
static void *run_queue(void *arg) {
    tgrp *g = (tgrp *) arg;
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    char *outcome = calloc(g->nres + 1, 1);
    int err = 0;
    char msg[512] = "";
    for (;;) {
        pthread_mutex_lock(&g_lock);
        if (g->nqueue == 0) {
            g->worker = 0;
            pthread_mutex_unlock(&g_lock);
            break;
        }
        int id = g->queue[0];
        memmove(g->queue, g->queue + 1, sizeof(int) * --g->nqueue);
        g->running_batch = id;
        g->paused_batch = -1;
        pthread_mutex_unlock(&g_lock);
        run_batch(env, g, id, outcome, &err, msg, sizeof(msg));
        g->running_batch = -1;
    }
    int *ok = malloc(sizeof(int) * (g->nres + 1)), *failed = malloc(sizeof(int) * (g->nres + 1));
    int nok = 0, nfailed = 0;
    for (int i = 0; i < g->nres; i++) {
        if (outcome[i] == 1) ok[nok++] = i;
        if (outcome[i] == 2) failed[nfailed++] = i;
    }
    long long done = all_bytes(g, 1), total = all_bytes(g, 0);
    global_event(env, g, 11, err, total, msg, ok, nok, failed, nfailed);
    service_event(env, g, 11, done, total);
    if (done == total) global_event(env, g, 12, done, total, "", NULL, 0, NULL, 0);
    free(ok);
    free(failed);
    free(outcome);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* Fetches the index into the download cache folder, then reads it. */
static void *run_init(void *arg) {
    tgrp *g = (tgrp *) arg;
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    task *t = calloc(1, sizeof(task));
    t->tg = g;
    t->res = -1;
    snprintf(t->url, sizeof(t->url), "%s", g->url);
    snprintf(t->save_path, sizeof(t->save_path), "%s", g_cache_dir);
    snprintf(t->file_name, sizeof(t->file_name), "tgrp_%s.index", g->name);
    task_connect(env, t);
    task_wait(t);
    int code = t->status == -3 ? 0 : (t->error_code != 0 ? t->error_code : -1);
    char msg[600];
    snprintf(msg, sizeof(msg), "%s", t->error_msg);
    resource *items = NULL;
    int n = 0;
    char path[2600];
    file_path(t, path, sizeof(path));
    FILE *f = code == 0 ? fopen(path, "r") : NULL;
    char line[1024];
    while (f != NULL && fgets(line, sizeof(line), f) != NULL) {
        resource r = {0};
        char first[2];
        if (sscanf(line, "%1s", first) != 1) continue;
        if (sscanf(line, "%511s %lld %39s %127s", r.path, &r.size, r.md5, r.label) < 3) {
            code = -1;
            snprintf(msg, sizeof(msg), "bad index line: %.500s", line);
            break;
        }
        items = realloc(items, sizeof(resource) * (n + 1));
        items[n++] = r;
    }
    if (f != NULL) fclose(f);
    if (code == 0) {
        g->items = items;
        g->nres = n;
        g->inited = 1;
        g->initing = 0;
        int *todo = malloc(sizeof(int) * (n + 1));
        int ntodo = select_res(g, SEL_NOT_DOWNLOADED, NULL, todo);
        init_event(env, g, -1, 0, "", todo, ntodo);
        free(todo);
    } else {
        free(items);
        g->initing = 0;
        init_event(env, g, -2, code, msg, NULL, 0);
    }
    free(t);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static int new_batch(tgrp *g, const int *idx, int n) {
    pthread_mutex_lock(&g_lock);
    int id = g->inited && g->nbatch < MAX_BATCHES ? g->nbatch++ : -1;
    pthread_mutex_unlock(&g_lock);
    if (id < 0) return -1;
    batch *b = &g->batches[id];
    b->idx = malloc(sizeof(int) * (n + 1));
    for (int i = 0; i < n; i++) {
        if (idx[i] >= 0 && idx[i] < g->nres) b->idx[b->n++] = idx[i];
    }
    return id;
}

static int batch_by(tgrp *g, JNIEnv *env, int mode, jstring arg) {
    int *v = malloc(sizeof(int) * (g->nres + 1));
    const char *a = arg != NULL ? (*env)->GetStringUTFChars(env, arg, NULL) : NULL;
    int id = new_batch(g, v, select_res(g, mode, a != NULL ? a : "", v));
    if (a != NULL) (*env)->ReleaseStringUTFChars(env, arg, a);
    free(v);
    return id;
}

/* Takes batchId out of the queue; 1 when it was there. Called with g_lock held. */
static int unqueue(tgrp *g, int batchId) {
    for (int i = 0; i < g->nqueue; i++) {
        if (g->queue[i] == batchId) {
            memmove(g->queue + i, g->queue + i + 1, sizeof(int) * (g->nqueue - i - 1));
            g->nqueue--;
            return 1;
        }
    }
    return 0;
}

/* Queues by priority, higher first; among equals LIFO goes first, FIFO last. Called with g_lock held. */
static void enqueue(tgrp *g, int batchId, int lifo) {
    int p = g->batches[batchId].priority, at = 0;
    while (at < g->nqueue && (lifo ? g->batches[g->queue[at]].priority > p : g->batches[g->queue[at]].priority >= p)) at++;
    memmove(g->queue + at + 1, g->queue + at, sizeof(int) * (g->nqueue - at));
    g->queue[at] = batchId;
    g->nqueue++;
}

#define TGRP(name) Java_com_bytedance_hades_tgrp_impl_TGRPDownloaderImpl_##name

JNIEXPORT jlong JNICALL
TGRP(nativeGetNativeTGRPDownloader)(JNIEnv *env, jobject self, jstring name, jstring parent, jstring sub) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *p = (*env)->GetStringUTFChars(env, parent, NULL);
    const char *s = (*env)->GetStringUTFChars(env, sub, NULL);
    tgrp *g = NULL;
    int free_slot = -1;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_PACKS && g == NULL; i++) {
        tgrp *c = g_packs[i];
        if (c == NULL && free_slot < 0) free_slot = i;
        if (c != NULL && strcmp(c->name, n) == 0 && strcmp(c->parent, p) == 0 && strcmp(c->sub, s) == 0) g = c;
    }
    if (g == NULL && free_slot >= 0) {
        g = calloc(1, sizeof(tgrp));
        g->id = free_slot + 1;
        snprintf(g->name, sizeof(g->name), "%s", n);
        snprintf(g->parent, sizeof(g->parent), "%s", p);
        snprintf(g->sub, sizeof(g->sub), "%s", s);
        snprintf(g->abs, sizeof(g->abs), "%s%s%s/%s", p, s[0] ? "/" : "", s, n);
        g->running_batch = g->paused_batch = -1;
        g_packs[free_slot] = g;
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, parent, p);
    (*env)->ReleaseStringUTFChars(env, sub, s);
    if (g == NULL) return 0;
    if (g->self != NULL) (*env)->DeleteGlobalRef(env, g->self);
    g->self = (*env)->NewGlobalRef(env, self);
    return (jlong) (intptr_t) g;
}

JNIEXPORT jstring JNICALL
TGRP(nativeGetAbsPath)(JNIEnv *env, jobject self, jlong id) {
    return (*env)->NewStringUTF(env, pack(id)->abs);
}

JNIEXPORT void JNICALL
TGRP(nativePauseDownload)(JNIEnv *env, jobject self, jlong id, jint batchId) {
    tgrp *g = pack(id);
    pthread_mutex_lock(&g_lock);
    if (batchId == -1) g->nqueue = 0;
    else unqueue(g, batchId);
    int running = g->running_batch >= 0 && (batchId == -1 || batchId == g->running_batch);
    if (running) g->paused_batch = g->running_batch;
    task *t = g->current;
    pthread_mutex_unlock(&g_lock);
    if (running && t != NULL) {
        close_conn(env, t);
        notify(env, t, -2);
    }
}

JNIEXPORT void JNICALL
TGRP(nativeDeleteNativeTGRPDownloader)(JNIEnv *env, jobject self, jstring name, jstring parent, jstring sub) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *p = (*env)->GetStringUTFChars(env, parent, NULL);
    const char *s = (*env)->GetStringUTFChars(env, sub, NULL);
    tgrp *g = NULL;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_PACKS && g == NULL; i++) {
        tgrp *c = g_packs[i];
        if (c != NULL && strcmp(c->name, n) == 0 && strcmp(c->parent, p) == 0 && strcmp(c->sub, s) == 0) {
            g = c;
            g_packs[i] = NULL;
        }
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, parent, p);
    (*env)->ReleaseStringUTFChars(env, sub, s);
    if (g == NULL) return;
    TGRP(nativePauseDownload)(env, self, (jlong) (intptr_t) g, -1);
    jobject ref = g->self;
    g->self = NULL;
    if (ref != NULL) (*env)->DeleteGlobalRef(env, ref);
}

JNIEXPORT void JNICALL
TGRP(nativeInit)(JNIEnv *env, jobject self, jlong id, jstring url, jobjectArray backUpHosts,
        jobjectArray diffPatchUrls, jstring appBaseResJson) {
    tgrp *g = pack(id);
    if (g->initing) return;
    const char *u = (*env)->GetStringUTFChars(env, url, NULL);
    snprintf(g->url, sizeof(g->url), "%s", u);
    (*env)->ReleaseStringUTFChars(env, url, u);
    g->initing = 1;
    pthread_t th;
    pthread_create(&th, NULL, run_init, g);
    pthread_detach(th);
}

JNIEXPORT jboolean JNICALL
TGRP(nativeIsInited)(JNIEnv *env, jobject self, jlong id) { return pack(id)->inited; }

JNIEXPORT jboolean JNICALL
TGRP(nativeIsIniting)(JNIEnv *env, jobject self, jlong id) { return pack(id)->initing; }

JNIEXPORT jint JNICALL
TGRP(nativeGetResCount)(JNIEnv *env, jobject self, jlong id) { return pack(id)->nres; }

JNIEXPORT void JNICALL
TGRP(nativeGetResInfoList)(JNIEnv *env, jobject self, jlong id) {
    tgrp *g = pack(id);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "setResInfo", "(JI)V");
    for (int i = 0; i < g->nres; i++) (*env)->CallVoidMethod(env, self, m, (jlong) g->items[i].size, i);
}

/* The stand-in keeps no earlier index, so no resource was dropped from it. */
JNIEXPORT void JNICALL
TGRP(nativeGetOldDeleteResInfoList)(JNIEnv *env, jobject self, jlong id) {}

JNIEXPORT jstring JNICALL
TGRP(nativeGetResInfoResPath)(JNIEnv *env, jobject self, jlong id, jint index) {
    tgrp *g = pack(id);
    return (*env)->NewStringUTF(env, index >= 0 && index < g->nres ? g->items[index].path : "");
}

JNIEXPORT jstring JNICALL
TGRP(nativeGetResInfoMd5)(JNIEnv *env, jobject self, jlong id, jint index) {
    tgrp *g = pack(id);
    return (*env)->NewStringUTF(env, index >= 0 && index < g->nres ? g->items[index].md5 : "");
}

JNIEXPORT jint JNICALL
TGRP(nativeGetResInfo)(JNIEnv *env, jobject self, jlong id, jstring path) { return res_find(pack(id), env, path); }

JNIEXPORT jintArray JNICALL
TGRP(nativeGetDownloadedResInfoList)(JNIEnv *env, jobject self, jlong id) {
    return select_array(env, pack(id), SEL_DOWNLOADED, NULL);
}

JNIEXPORT jintArray JNICALL
TGRP(nativeGetNotDownloadedResInfoList)(JNIEnv *env, jobject self, jlong id) {
    return select_array(env, pack(id), SEL_NOT_DOWNLOADED, NULL);
}

JNIEXPORT jintArray JNICALL
TGRP(nativeGetResInfoListByLabel)(JNIEnv *env, jobject self, jlong id, jstring label) {
    return select_array(env, pack(id), SEL_LABEL, label);
}

JNIEXPORT jboolean JNICALL
TGRP(nativeIsResFileDownloaded)(JNIEnv *env, jobject self, jlong id, jstring path) {
    int i = res_find(pack(id), env, path);
    return i != NOT_FOUND && res_downloaded(pack(id), i);
}

JNIEXPORT jboolean JNICALL
TGRP(nativeIsResFileCorrect)(JNIEnv *env, jobject self, jlong id, jstring path) {
    tgrp *g = pack(id);
    int i = res_find(g, env, path);
    char file[2600];
    if (i == NOT_FOUND || !res_downloaded(g, i)) return JNI_FALSE;
    res_file(g, i, file, sizeof(file));
    return md5_matches(env, file, g->items[i].md5);
}

JNIEXPORT jboolean JNICALL
TGRP(nativeDeleteRes)(JNIEnv *env, jobject self, jlong id, jstring path) {
    tgrp *g = pack(id);
    int i = res_find(g, env, path);
    char file[2600];
    if (i == NOT_FOUND) return JNI_FALSE;
    res_file(g, i, file, sizeof(file));
    return unlink(file) == 0;
}

JNIEXPORT void JNICALL
TGRP(nativeClearResNotInBatch)(JNIEnv *env, jobject self, jlong id) {
    tgrp *g = pack(id);
    for (int i = 0; i < g->nres; i++) {
        int used = 0;
        for (int b = 0; b < g->nbatch && !used; b++) {
            for (int k = 0; k < g->batches[b].n && !used; k++) used = g->batches[b].idx[k] == i;
        }
        char file[2600];
        res_file(g, i, file, sizeof(file));
        if (!used) unlink(file);
    }
}

JNIEXPORT jobject JNICALL
TGRP(nativeGetBatchDownloadInfo)(JNIEnv *env, jobject self, jlong id, jint batchId) {
    tgrp *g = pack(id);
    if (batchId < 0 || batchId >= g->nbatch) return NULL;
    batch *b = &g->batches[batchId];
    jclass cls = (*env)->FindClass(env, "com/bytedance/hades/tgrp/api/TGRPDownloader$BatchDownloadInfo");
    jobject info = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetLongField(env, info, (*env)->GetFieldID(env, cls, "downloadedBytes", "J"), sum_bytes(g, b->idx, b->n, 1));
    (*env)->SetLongField(env, info, (*env)->GetFieldID(env, cls, "totalBytes", "J"), sum_bytes(g, b->idx, b->n, 0));
    return info;
}

JNIEXPORT jlong JNICALL
TGRP(nativeGetListResDataTotalBytesByBatchId)(JNIEnv *env, jobject self, jlong id, jint batchId) {
    tgrp *g = pack(id);
    return batchId >= 0 && batchId < g->nbatch ? sum_bytes(g, g->batches[batchId].idx, g->batches[batchId].n, 0) : 0;
}

JNIEXPORT jlong JNICALL
TGRP(nativeGetListResDataDownloadedBytesBatchId)(JNIEnv *env, jobject self, jlong id, jint batchId) {
    tgrp *g = pack(id);
    return batchId >= 0 && batchId < g->nbatch ? sum_bytes(g, g->batches[batchId].idx, g->batches[batchId].n, 1) : 0;
}

static jlong list_bytes(JNIEnv *env, tgrp *g, jintArray idx, int downloaded) {
    jint *v = (*env)->GetIntArrayElements(env, idx, NULL);
    jlong sum = sum_bytes(g, v, (*env)->GetArrayLength(env, idx), downloaded);
    (*env)->ReleaseIntArrayElements(env, idx, v, JNI_ABORT);
    return sum;
}

static jlong label_bytes(JNIEnv *env, tgrp *g, jstring label, int downloaded) {
    return list_bytes(env, g, select_array(env, g, SEL_LABEL, label), downloaded);
}

JNIEXPORT jlong JNICALL
TGRP(nativeGetTotalBytesByLabel)(JNIEnv *env, jobject self, jlong id, jstring label) { return label_bytes(env, pack(id), label, 0); }

JNIEXPORT jlong JNICALL
TGRP(nativeGetDownloadedBytesByLabel)(JNIEnv *env, jobject self, jlong id, jstring label) { return label_bytes(env, pack(id), label, 1); }

JNIEXPORT jlong JNICALL
TGRP(nativeGetListResDataTotalBytes)(JNIEnv *env, jobject self, jlong id, jintArray idx) { return list_bytes(env, pack(id), idx, 0); }

JNIEXPORT jlong JNICALL
TGRP(nativeGetListResDataDownloadedBytes)(JNIEnv *env, jobject self, jlong id, jintArray idx) { return list_bytes(env, pack(id), idx, 1); }

JNIEXPORT jlong JNICALL
TGRP(nativeGetAllResDataTotalBytes)(JNIEnv *env, jobject self, jlong id) { return all_bytes(pack(id), 0); }

JNIEXPORT jlong JNICALL
TGRP(nativeGetAllResDataDownloadedBytes)(JNIEnv *env, jobject self, jlong id) { return all_bytes(pack(id), 1); }

JNIEXPORT jint JNICALL
TGRP(nativeCreateBatchAllRes)(JNIEnv *env, jobject self, jlong id, jboolean multi) { return batch_by(pack(id), env, SEL_ALL, NULL); }

JNIEXPORT jint JNICALL
TGRP(nativeCreateBatchInDirectory)(JNIEnv *env, jobject self, jlong id, jstring dir, jboolean multi) {
    return batch_by(pack(id), env, SEL_DIR, dir);
}

JNIEXPORT jint JNICALL
TGRP(nativeCreateBatchByLabel)(JNIEnv *env, jobject self, jlong id, jstring label, jboolean multi) {
    return batch_by(pack(id), env, SEL_LABEL, label);
}

JNIEXPORT jint JNICALL
TGRP(nativeCreateBatchResList)(JNIEnv *env, jobject self, jlong id, jintArray idx, jboolean multi) {
    jint *v = (*env)->GetIntArrayElements(env, idx, NULL);
    int batchId = new_batch(pack(id), v, (*env)->GetArrayLength(env, idx));
    (*env)->ReleaseIntArrayElements(env, idx, v, JNI_ABORT);
    return batchId;
}

JNIEXPORT void JNICALL
TGRP(nativeStartDownload)(JNIEnv *env, jobject self, jlong id, jint batchId) {
    tgrp *g = pack(id);
    if (batchId < 0 || batchId >= g->nbatch) return;
    pthread_mutex_lock(&g_lock);
    int queued = batchId == g->running_batch || unqueue(g, batchId);
    if (batchId != g->running_batch) enqueue(g, batchId, 0);
    int spawn = !g->worker;
    g->worker = 1;
    pthread_mutex_unlock(&g_lock);
    if (!queued) {
        batch *b = &g->batches[batchId];
        int *todo = malloc(sizeof(int) * (b->n + 1)), ntodo = 0;
        for (int k = 0; k < b->n; k++) {
            if (!res_downloaded(g, b->idx[k])) todo[ntodo++] = b->idx[k];
        }
        global_event(env, g, 9, 0, 0, "", todo, ntodo, NULL, 0);
        free(todo);
    }
    if (spawn) {
        pthread_t th;
        pthread_create(&th, NULL, run_queue, g);
        pthread_detach(th);
    }
}

JNIEXPORT void JNICALL
TGRP(nativeSetPriority)(JNIEnv *env, jobject self, jlong id, jint batchId, jint priority, jint policy) {
    tgrp *g = pack(id);
    if (batchId < 0 || batchId >= g->nbatch) return;
    pthread_mutex_lock(&g_lock);
    g->batches[batchId].priority = priority;
    if (unqueue(g, batchId)) enqueue(g, batchId, policy == 1);
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL
TGRP(nativeGetDownloadingBatchId)(JNIEnv *env, jobject self, jlong id) { return pack(id)->running_batch; }

JNIEXPORT jintArray JNICALL
TGRP(nativeGetDownloadingBatchSequence)(JNIEnv *env, jobject self, jlong id) {
    tgrp *g = pack(id);
    int seq[MAX_BATCHES + 1], n = 0;
    pthread_mutex_lock(&g_lock);
    if (g->running_batch >= 0) seq[n++] = g->running_batch;
    for (int i = 0; i < g->nqueue; i++) seq[n++] = g->queue[i];
    pthread_mutex_unlock(&g_lock);
    return int_array(env, seq, n);
}

JNIEXPORT jint JNICALL
TGRP(nativeGetDownloadingFileCount)(JNIEnv *env, jobject self, jlong id) { return pack(id)->current != NULL; }

/* Settings: accepted and ignored. */
JNIEXPORT void JNICALL
TGRP(nativeSetMaxParallelCount)(JNIEnv *env, jobject self, jlong id, jint n) {}
JNIEXPORT void JNICALL
TGRP(nativeSetOnlyWifi)(JNIEnv *env, jobject self, jlong id, jboolean w) {}
JNIEXPORT void JNICALL
TGRP(nativeSetThrottleNetSpeed)(JNIEnv *env, jobject self, jlong id, jlong s) {}
JNIEXPORT void JNICALL
TGRP(nativeSetRetryTime)(JNIEnv *env, jobject self, jlong id, jint n) {}
JNIEXPORT void JNICALL
TGRP(nativeSetUseMultiRange)(JNIEnv *env, jobject self, jlong id, jboolean m) {}

JNIEXPORT void JNICALL
Java_com_bytedance_hades_tgrp_impl_TGRPServiceImpl_nativeInitTGRPDownloaderManager(JNIEnv *env, jobject self) {
    if (g_service == NULL) g_service = (*env)->NewGlobalRef(env, self);
}
JNIEXPORT void JNICALL
Java_com_bytedance_hades_tgrp_impl_TGRPServiceImpl_nativeSetLogLevel(JNIEnv *env, jobject self, jint t) {}
JNIEXPORT void JNICALL
Java_com_bytedance_hades_tgrp_impl_TGRPServiceImpl_nativeSetGlobalThrottleSpeed(JNIEnv *env, jobject self, jint s, jint i, jboolean c) {}
