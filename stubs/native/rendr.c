// Stand-in for the recording library's native renderer (librendr): the JNI functions that the
// capture and muxing classes of cn.uc.librendr.lib.jni call. It keeps the queues' and muxer's
// state and counts the frames handed in; it encodes nothing. The muxer writes a plain text file
// that lists the clips it was given (size, quantizers, frames, audio, filters) at the output path,
// then reports progress and the end to its listener.
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define HANDLE(p) ((jlong) (intptr_t) (p))
#define PTR(type, h) ((type *) (intptr_t) (h))

typedef struct { int max, count, paused, width, height; float fps; } FrameQueue;
typedef struct { int max, paused; } PcmQueue;
typedef struct { int sampleRate, channels, recording; PcmQueue *queue; } Recorder;
typedef struct { PcmQueue *audio; FrameQueue *video; int seekable; } Provider;
typedef struct { int frames, audio, filters; } Clip;
typedef struct {
    char *out;
    int width, height, qmin, qmax, method, clipCount;
    Clip clips[64];
    jobject listener;
} Muxer;

static char resourceRoot[1024];

// ---- LibrendrEnvironment ----
JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_LibrendrEnvironment_setResourceRootPath(
        JNIEnv *env, jclass clazz, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(resourceRoot, sizeof(resourceRoot), "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    printf("librendr: resources at %s\n", resourceRoot);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_LibrendrEnvironment_setWatermark(
        JNIEnv *env, jclass clazz, jint corner, jstring path) {
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_LibrendrEnvironment_setMobileLegendsOverlays(
        JNIEnv *env, jclass clazz, jfloat scale, jstring a, jstring b, jstring c, jstring d, jstring e) {
    printf("librendr: overlays at scale %.2f\n", scale);
    fflush(stdout);
}

// ---- TextureFrameQueue ----
JNIEXPORT jlong JNICALL Java_cn_uc_librendr_lib_jni_TextureFrameQueue_nativeCreate(
        JNIEnv *env, jclass clazz, jint maxFrameNum) {
    FrameQueue *q = calloc(1, sizeof(FrameQueue));
    q->max = maxFrameNum;
    return HANDLE(q);
}

JNIEXPORT jboolean JNICALL Java_cn_uc_librendr_lib_jni_TextureFrameQueue_nativeInit(
        JNIEnv *env, jclass clazz, jlong h, jint width, jint height) {
    PTR(FrameQueue, h)->width = width;
    PTR(FrameQueue, h)->height = height;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_TextureFrameQueue_nativeRelease(
        JNIEnv *env, jclass clazz, jlong h) {
    free(PTR(FrameQueue, h));
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_TextureFrameQueue_nativeSetDesiredFrameRate(
        JNIEnv *env, jclass clazz, jlong h, jfloat fps) {
    PTR(FrameQueue, h)->fps = fps;
}

JNIEXPORT jlong JNICALL Java_cn_uc_librendr_lib_jni_TextureFrameQueue_nativeGetGLContext(
        JNIEnv *env, jclass clazz, jlong h) {
    return 0;
}

// Keeps the newest max frames: the count stops growing at the queue's size.
JNIEXPORT jint JNICALL Java_cn_uc_librendr_lib_jni_TextureFrameQueue_nativeAddFrame(
        JNIEnv *env, jclass clazz, jlong h, jint textureId) {
    FrameQueue *q = PTR(FrameQueue, h);
    if (!q->paused && q->count < q->max) {
        q->count++;
    }
    return q->count;
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_TextureFrameQueue_nativePause(
        JNIEnv *env, jclass clazz, jlong h) {
    PTR(FrameQueue, h)->paused = 1;
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_TextureFrameQueue_nativeResume(
        JNIEnv *env, jclass clazz, jlong h) {
    PTR(FrameQueue, h)->paused = 0;
}

// ---- PcmBufferQueue and SLAudioRecorder (no microphone: nothing is recorded) ----
JNIEXPORT jlong JNICALL Java_cn_uc_librendr_lib_jni_PcmBufferQueue_nativeCreate(
        JNIEnv *env, jclass clazz, jint maxBufferCount) {
    PcmQueue *q = calloc(1, sizeof(PcmQueue));
    q->max = maxBufferCount;
    return HANDLE(q);
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_PcmBufferQueue_nativePause(JNIEnv *env, jclass clazz, jlong h) {
    PTR(PcmQueue, h)->paused = 1;
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_PcmBufferQueue_nativeResume(JNIEnv *env, jclass clazz, jlong h) {
    PTR(PcmQueue, h)->paused = 0;
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_PcmBufferQueue_nativeRelease(JNIEnv *env, jclass clazz, jlong h) {
    free(PTR(PcmQueue, h));
}

JNIEXPORT jlong JNICALL Java_cn_uc_librendr_lib_jni_SLAudioRecorder_nativeCreate(
        JNIEnv *env, jclass clazz, jint sampleRate) {
    Recorder *r = calloc(1, sizeof(Recorder));
    r->sampleRate = sampleRate;
    return HANDLE(r);
}

JNIEXPORT jboolean JNICALL Java_cn_uc_librendr_lib_jni_SLAudioRecorder_nativeInit(
        JNIEnv *env, jclass clazz, jlong h, jint channels) {
    PTR(Recorder, h)->channels = channels;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_cn_uc_librendr_lib_jni_SLAudioRecorder_nativeGetSampleCountPerBuffer(
        JNIEnv *env, jclass clazz, jlong h) {
    return 1024;
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_SLAudioRecorder_nativeSetPcmBufferQueueAsAudioReceiver(
        JNIEnv *env, jclass clazz, jlong h, jlong queue) {
    PTR(Recorder, h)->queue = PTR(PcmQueue, queue);
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_SLAudioRecorder_nativeRecord(JNIEnv *env, jclass clazz, jlong h) {
    PTR(Recorder, h)->recording = 1;
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_SLAudioRecorder_nativePause(JNIEnv *env, jclass clazz, jlong h) {
    PTR(Recorder, h)->recording = 0;
}

JNIEXPORT jint JNICALL Java_cn_uc_librendr_lib_jni_SLAudioRecorder_nativeGetSampleRate(JNIEnv *env, jclass clazz, jlong h) {
    return PTR(Recorder, h)->sampleRate;
}

JNIEXPORT jint JNICALL Java_cn_uc_librendr_lib_jni_SLAudioRecorder_nativeGetChannel(JNIEnv *env, jclass clazz, jlong h) {
    return PTR(Recorder, h)->channels;
}

// AV_CH_LAYOUT_MONO (4) or AV_CH_LAYOUT_STEREO (3)
JNIEXPORT jint JNICALL Java_cn_uc_librendr_lib_jni_SLAudioRecorder_nativeGetChannelLayout(JNIEnv *env, jclass clazz, jlong h) {
    return PTR(Recorder, h)->channels == 1 ? 4 : 3;
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_SLAudioRecorder_nativeRelease(JNIEnv *env, jclass clazz, jlong h) {
    free(PTR(Recorder, h));
}

// ---- RawFrameProviderHolder ----
JNIEXPORT jlong JNICALL Java_cn_uc_librendr_lib_jni_RawFrameProviderHolder_nativeCreate(
        JNIEnv *env, jclass clazz, jlong audioQueue, jlong videoQueue) {
    Provider *p = calloc(1, sizeof(Provider));
    p->audio = PTR(PcmQueue, audioQueue);
    p->video = PTR(FrameQueue, videoQueue);
    return HANDLE(p);
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_RawFrameProviderHolder_nativeSetSeekable(
        JNIEnv *env, jclass clazz, jlong h, jboolean seekable) {
    PTR(Provider, h)->seekable = seekable;
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_RawFrameProviderHolder_nativeRelease(JNIEnv *env, jclass clazz, jlong h) {
    free(PTR(Provider, h));
}

// ---- MediaMuxer ----
JNIEXPORT jlong JNICALL Java_cn_uc_librendr_lib_jni_MediaMuxer_nativeCreate(
        JNIEnv *env, jclass clazz, jboolean forPreview, jlong quitThresholdForSeek) {
    return HANDLE(calloc(1, sizeof(Muxer)));
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_MediaMuxer_nativeSetOutputFile(
        JNIEnv *env, jclass clazz, jlong h, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    PTR(Muxer, h)->out = strdup(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_MediaMuxer_nativeInit(JNIEnv *env, jclass clazz, jlong h) {
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_MediaMuxer_nativeSetOutputResolution(
        JNIEnv *env, jclass clazz, jlong h, jint width, jint height) {
    PTR(Muxer, h)->width = width;
    PTR(Muxer, h)->height = height;
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_MediaMuxer_nativeSetEncodeMethod(
        JNIEnv *env, jclass clazz, jlong h, jint method) {
    PTR(Muxer, h)->method = method;
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_MediaMuxer_nativeSetQuantizer(
        JNIEnv *env, jclass clazz, jlong h, jint qmin, jint qmax) {
    PTR(Muxer, h)->qmin = qmin;
    PTR(Muxer, h)->qmax = qmax;
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_MediaMuxer_nativeSetMuxingProgressUpdateListener(
        JNIEnv *env, jclass clazz, jlong h, jobject listener) {
    Muxer *m = PTR(Muxer, h);
    if (m->listener) {
        (*env)->DeleteGlobalRef(env, m->listener);
    }
    m->listener = listener ? (*env)->NewGlobalRef(env, listener) : NULL;
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_MediaMuxer_nativeAddClipWithRawFrameProviderHolder(
        JNIEnv *env, jclass clazz, jlong h, jlong provider, jintArray filterSetIds) {
    Muxer *m = PTR(Muxer, h);
    Provider *p = PTR(Provider, provider);
    if (m->clipCount == 64 || p == NULL) {
        return;
    }
    Clip *c = &m->clips[m->clipCount++];
    c->frames = p->video ? p->video->count : 0;
    c->audio = p->audio != NULL;
    c->filters = filterSetIds ? (*env)->GetArrayLength(env, filterSetIds) : 0;
}

JNIEXPORT jboolean JNICALL Java_cn_uc_librendr_lib_jni_MediaMuxer_nativeStart(JNIEnv *env, jclass clazz, jlong h) {
    return PTR(Muxer, h)->out != NULL;
}

static void callListener(JNIEnv *env, jobject listener, const char *name, const char *sig, jlong a, jlong b) {
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener), name, sig);
    if (strcmp(sig, "()V") == 0) {
        (*env)->CallVoidMethod(env, listener, method);
    } else {
        (*env)->CallVoidMethod(env, listener, method, a, b);
    }
}

// Writes the file, then tells the listener; the listener may release the muxer, so that comes last.
JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_MediaMuxer_nativeFinish(JNIEnv *env, jclass clazz, jlong h) {
    Muxer *m = PTR(Muxer, h);
    jobject listener = m->listener;
    FILE *f = fopen(m->out, "w");
    if (f != NULL) {
        fprintf(f, "librendr stand-in video %dx%d, quantizer %d-%d, %d clip(s)\n",
                m->width, m->height, m->qmin, m->qmax, m->clipCount);
        for (int i = 0; i < m->clipCount; i++) {
            fprintf(f, "clip %d: %d frame(s), audio %s, %d filter(s)\n", i + 1,
                    m->clips[i].frames, m->clips[i].audio ? "yes" : "no", m->clips[i].filters);
        }
        fclose(f);
    }
    printf("librendr: muxed %d clip(s) into %s%s\n", m->clipCount, m->out, f ? "" : " (cannot write)");
    fflush(stdout);
    if (listener == NULL) {
        return;
    }
    if (f == NULL) {
        callListener(env, listener, "onError", "()V", 0, 0);
        return;
    }
    callListener(env, listener, "onProgressUpdate", "(JJ)V", m->clipCount, m->clipCount);
    callListener(env, listener, "onFinish", "()V", 0, 0);
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_MediaMuxer_nativeCancel(JNIEnv *env, jclass clazz, jlong h) {
    if (PTR(Muxer, h)->listener) {
        callListener(env, PTR(Muxer, h)->listener, "onCancelled", "()V", 0, 0);
    }
}

JNIEXPORT void JNICALL Java_cn_uc_librendr_lib_jni_MediaMuxer_nativeRelease(JNIEnv *env, jclass clazz, jlong h) {
    Muxer *m = PTR(Muxer, h);
    if (m == NULL) {
        return;
    }
    if (m->listener) {
        (*env)->DeleteGlobalRef(env, m->listener);
    }
    free(m->out);
    free(m);
}
