/*
 * Stand-in for libhttp_downloader, the game's native resource downloader (not rebuilt here).
 * It implements the natives of com.privotix.unityplugin.res.ResContext on plain files and
 * calls the Java callbacks the real library calls:
 *  - tiny downloader: the pre-download folder is <persist>/dragon2017/assets/predownload
 *    (derived from the conf path <persist>/dragon2017/assets/conf/android). start takes a config
 *    {"url":"<folder URL>","files":["<name>",...]} and fetches each file, one after another on
 *    its own thread, over plain HTTP/1.0 from the folder URL plus its name into the folder; pause
 *    stops it before the next read, delete removes the named files from the folder, files info
 *    lists it. Every result goes out through ResContext.SendAppEvent(name, value):
 *    PreDownloadStarted <config>, PreDownloadProgress {"file","bytes","done","count"} after each
 *    file, PreDownloadFinished {"<name>":<bytes>,...} once all are in, PreDownloadFailed
 *    {"file","error"} at the first file that fails (an HTTP status other than 200, or no
 *    connection; the run stops there and the partial file is removed), PreDownloadPaused,
 *    PreDownloadFilesDeleted, PreDownloadFilesInfo.
 *  - res sender: nativeQueryPackage lists the files under <persist>/dragon2017/assets (less the
 *    package folder) into <package folder>/transmission.json, reporting progress through
 *    transmissionResSenderOnProgress and the end through ...QueryPackageCompletely / ...Failed.
 * Built by Maven with the host gcc (see pom.xml, execution native-httpdownloader).
 */
#include <jni.h>
#include <dirent.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <unistd.h>

#define CTX_CLASS "com/privotix/unityplugin/res/ResContext"

#define MAX_FILES 256

typedef struct {
    char dir[4096];
    volatile int running;
    pthread_t thread;
    int has_thread;
    char url[2048];
    char files[MAX_FILES][512];
    int count;
} tiny_downloader;

static JavaVM *g_vm;
static jclass g_ctx;    /* ResContext, for events sent from the download thread */

typedef struct {
    char package_dir[4096];
    char key[512];
} res_sender;

static void send_event(JNIEnv *env, const char *name, const char *value) {
    jclass cls = g_ctx != NULL ? g_ctx : (*env)->FindClass(env, CTX_CLASS);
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

/* ---- pre-download over HTTP ---- */

/* Points past "key": in json and the blanks and colon after it; NULL when the key is missing. */
static const char *json_value(const char *json, const char *key) {
    char pat[128];
    snprintf(pat, sizeof(pat), "\"%s\"", key);
    const char *p = strstr(json, pat);
    if (p == NULL) return NULL;
    p += strlen(pat);
    while (*p == ' ' || *p == ':' || *p == '\t' || *p == '\n' || *p == '\r') p++;
    return p;
}

/* Copies the JSON string at p (which starts at its quote) to out; returns the char after it. */
static const char *json_string(const char *p, char *out, size_t cap) {
    size_t n = 0;
    out[0] = 0;
    if (p == NULL || *p != '"') return p;
    for (p++; *p && *p != '"'; p++) {
        if (*p == '\\' && p[1]) p++;
        if (n + 1 < cap) out[n++] = *p;
    }
    out[n] = 0;
    return *p ? p + 1 : p;
}

/* Reads the config's folder URL and file names into td. */
static void read_config(tiny_downloader *td, const char *config) {
    json_string(json_value(config, "url"), td->url, sizeof(td->url));
    td->count = 0;
    const char *p = json_value(config, "files");
    if (p == NULL || *p != '[') return;
    for (p++; *p && *p != ']' && td->count < MAX_FILES;) {
        if (*p == '"') {
            p = json_string(p, td->files[td->count], sizeof(td->files[0]));
            if (td->files[td->count][0] != 0 && strstr(td->files[td->count], "..") == NULL) td->count++;
        } else {
            p++;
        }
    }
}

/* GETs url into path; returns 0, or -1 with the reason in err. */
static int http_get(tiny_downloader *td, const char *url, const char *path, long long *bytes, char *err, size_t cap) {
    char host[256], port[16] = "80";
    const char *rest = strncmp(url, "http://", 7) == 0 ? url + 7 : NULL;
    if (rest == NULL) {
        snprintf(err, cap, "not an http url: %s", url);
        return -1;
    }
    size_t hlen = strcspn(rest, ":/");
    snprintf(host, sizeof(host), "%.*s", (int) hlen, rest);
    const char *where = rest + hlen;
    if (*where == ':') {
        size_t plen = strcspn(where + 1, "/");
        snprintf(port, sizeof(port), "%.*s", (int) plen, where + 1);
        where += 1 + plen;
    }
    struct addrinfo hints = {0}, *addr;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &addr) != 0) {
        snprintf(err, cap, "unknown host %s", host);
        return -1;
    }
    int fd = socket(addr->ai_family, addr->ai_socktype, addr->ai_protocol);
    int connected = fd >= 0 && connect(fd, addr->ai_addr, addr->ai_addrlen) == 0;
    freeaddrinfo(addr);
    if (!connected) {
        if (fd >= 0) close(fd);
        snprintf(err, cap, "cannot connect to %s:%s", host, port);
        return -1;
    }
    char request[4096];
    int n = snprintf(request, sizeof(request), "GET %s HTTP/1.0\r\nHost: %s\r\nConnection: close\r\n\r\n", *where ? where : "/", host);
    if (write(fd, request, n) != n) {
        close(fd);
        snprintf(err, cap, "cannot send to %s:%s", host, port);
        return -1;
    }
    FILE *out = NULL;
    char buf[65536], head[8192];
    size_t hn = 0;
    int status = 0, result = 0;
    ssize_t r;
    *bytes = 0;
    while ((r = read(fd, buf, sizeof(buf))) > 0 && result == 0) {
        if (!td->running) {
            snprintf(err, cap, "paused");
            result = -1;
            break;
        }
        char *body = buf;
        size_t len = (size_t) r;
        if (out == NULL) {
            /* status line and headers first; the body starts after the blank line */
            size_t take = len < sizeof(head) - 1 - hn ? len : sizeof(head) - 1 - hn;
            memcpy(head + hn, buf, take);
            hn += take;
            head[hn] = 0;
            char *end = strstr(head, "\r\n\r\n");
            if (end == NULL) continue;
            sscanf(head, "HTTP/%*s %d", &status);
            if (status != 200) {
                snprintf(err, cap, "HTTP %d", status);
                result = -1;
                break;
            }
            out = fopen(path, "wb");
            if (out == NULL) {
                snprintf(err, cap, "cannot write %s", path);
                result = -1;
                break;
            }
            size_t skip = (size_t) (end + 4 - head) - (hn - take);
            body = buf + skip;
            len -= skip;
        }
        if (fwrite(body, 1, len, out) != len) {
            snprintf(err, cap, "cannot write %s", path);
            result = -1;
        }
        *bytes += (long long) len;
    }
    close(fd);
    if (out != NULL) fclose(out);
    if (result == 0 && out == NULL) {
        snprintf(err, cap, "no answer from %s:%s", host, port);
        result = -1;
    }
    if (result != 0) unlink(path);
    return result;
}

static void *run_pre_download(void *arg) {
    tiny_downloader *td = (tiny_downloader *) arg;
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    static char done[65536];
    strcpy(done, "{");
    for (int i = 0; i < td->count && td->running; i++) {
        char url[2600], path[4700], err[512] = "", value[1024] = "";
        snprintf(url, sizeof(url), "%s%s%s", td->url, td->url[0] && td->url[strlen(td->url) - 1] == '/' ? "" : "/", td->files[i]);
        snprintf(path, sizeof(path), "%s/%s", td->dir, td->files[i]);
        long long bytes = 0;
        if (http_get(td, url, path, &bytes, err, sizeof(err)) != 0) {
            if (td->running) {
                strcpy(value, "{\"file\":");
                json_append_str(value, sizeof(value), td->files[i]);
                strncat(value, ",\"error\":", sizeof(value) - strlen(value) - 1);
                json_append_str(value, sizeof(value), err);
                strncat(value, "}", sizeof(value) - strlen(value) - 1);
                send_event(env, "PreDownloadFailed", value);
            }
            td->running = 0;
            break;
        }
        if (i > 0) strncat(done, ",", sizeof(done) - strlen(done) - 2);
        json_append_str(done, sizeof(done) - 2, td->files[i]);
        char size[32];
        snprintf(size, sizeof(size), ":%lld", bytes);
        strncat(done, size, sizeof(done) - strlen(done) - 2);
        strcpy(value, "{\"file\":");
        json_append_str(value, sizeof(value), td->files[i]);
        snprintf(value + strlen(value), sizeof(value) - strlen(value), ",\"bytes\":%lld,\"done\":%d,\"count\":%d}", bytes, i + 1, td->count);
        send_event(env, "PreDownloadProgress", value);
    }
    if (td->running) {
        strcat(done, "}");
        send_event(env, "PreDownloadFinished", done);
    }
    td->running = 0;
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* Stops the download thread, if one ran, and waits for it. */
static void join_pre_download(tiny_downloader *td) {
    td->running = 0;
    if (td->has_thread) {
        pthread_join(td->thread, NULL);
        td->has_thread = 0;
    }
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
    tiny_downloader *td = (tiny_downloader *) (intptr_t) ptr;
    if (td != NULL) join_pre_download(td);
    free(td);
}

JNIEXPORT void JNICALL
Java_com_privotix_unityplugin_res_ResContext_nativeStartPreDownload(JNIEnv *env, jclass cls, jlong ptr, jstring param) {
    tiny_downloader *td = (tiny_downloader *) (intptr_t) ptr;
    const char *p = param != NULL ? (*env)->GetStringUTFChars(env, param, NULL) : NULL;
    join_pre_download(td);
    (*env)->GetJavaVM(env, &g_vm);
    if (g_ctx != NULL) (*env)->DeleteGlobalRef(env, g_ctx);
    g_ctx = (jclass) (*env)->NewGlobalRef(env, (*env)->FindClass(env, CTX_CLASS));
    read_config(td, p != NULL ? p : "");
    td->running = 1;
    send_event(env, "PreDownloadStarted", p != NULL ? p : "");
    if (p != NULL) (*env)->ReleaseStringUTFChars(env, param, p);
    td->has_thread = pthread_create(&td->thread, NULL, run_pre_download, td) == 0;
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
