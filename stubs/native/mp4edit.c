/*
 * Stand-in for libmp4edit.so, the vendor's MP4 trimmer behind com.melnetia.smallDvr.mp4edit.
 * Plain stand-in of the trim: editorCreate opens the source and the destination and a worker
 * thread copies the whole source file to the destination (the start/end times are not applied),
 * reporting through mp4edit.postEventFromNative from that thread (attached to the JVM):
 * TASK_STEP_ONE_PERCENT (3) for each percent copied, then TASK_SUCCESS (0), TASK_FAILED (1) on
 * a write error, or TASK_CANCELLED (2) after editorCancel. editorPause holds the copy until it is
 * resumed; editorDestroy cancels and waits for the worker. editorCreate returns 0 when the
 * source cannot be read or the destination cannot be written.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { TASK_SUCCESS = 0, TASK_FAILED = 1, TASK_CANCELLED = 2, TASK_STEP_ONE_PERCENT = 3 };

typedef struct {
    JavaVM *vm;
    jobject weak_thiz;  /* global ref to the WeakReference the Java object passed */
    jclass cls;         /* global ref to mp4edit */
    jmethodID post;
    FILE *src;
    FILE *dst;
    long size;
    pthread_t thread;
    pthread_mutex_t lock;
    pthread_cond_t cond;
    int paused;
    int cancelled;
    int running;
} editor_t;

static editor_t *E(jlong handle) { return (editor_t *) (intptr_t) handle; }

static void post_event(JNIEnv *env, editor_t *e, int what) {
    (*env)->CallStaticVoidMethod(env, e->cls, e->post, e->weak_thiz, what, 0, 0, (jobject) NULL);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    }
}

static void *copy_worker(void *arg) {
    editor_t *e = arg;
    JNIEnv *env = NULL;
    if ((*e->vm)->AttachCurrentThread(e->vm, (void **) &env, NULL) != JNI_OK) {
        return NULL;
    }
    char buf[64 * 1024];
    long copied = 0;
    int percent = 0;
    int result = TASK_SUCCESS;
    for (;;) {
        pthread_mutex_lock(&e->lock);
        while (e->paused && !e->cancelled) {
            pthread_cond_wait(&e->cond, &e->lock);
        }
        int cancelled = e->cancelled;
        pthread_mutex_unlock(&e->lock);
        if (cancelled) {
            result = TASK_CANCELLED;
            break;
        }
        size_t n = fread(buf, 1, sizeof(buf), e->src);
        if (n == 0) {
            if (ferror(e->src)) {
                result = TASK_FAILED;
            }
            break;
        }
        if (fwrite(buf, 1, n, e->dst) != n) {
            result = TASK_FAILED;
            break;
        }
        copied += (long) n;
        int now = e->size > 0 ? (int) (copied * 100 / e->size) : 100;
        while (percent < now && percent < 100) {
            percent++;
            post_event(env, e, TASK_STEP_ONE_PERCENT);
        }
    }
    fclose(e->src);
    e->src = NULL;
    if (fclose(e->dst) != 0 && result == TASK_SUCCESS) {
        result = TASK_FAILED;
    }
    e->dst = NULL;
    if (result == TASK_SUCCESS) {
        while (percent < 100) {
            percent++;
            post_event(env, e, TASK_STEP_ONE_PERCENT);
        }
    }
    pthread_mutex_lock(&e->lock);
    e->running = 0;
    pthread_mutex_unlock(&e->lock);
    post_event(env, e, result);
    (*e->vm)->DetachCurrentThread(e->vm);
    return NULL;
}

static FILE *open_path(JNIEnv *env, jstring path, const char *mode) {
    if (path == NULL) {
        return NULL;
    }
    const char *c = (*env)->GetStringUTFChars(env, path, NULL);
    if (c == NULL) {
        return NULL;
    }
    /* the app passes plain paths; a file:// URL names the same file */
    const char *p = strncmp(c, "file://", 7) == 0 ? c + 7 : c;
    FILE *f = fopen(p, mode);
    (*env)->ReleaseStringUTFChars(env, path, c);
    return f;
}

JNIEXPORT jlong JNICALL
Java_com_melnetia_smallDvr_mp4edit_editorCreate(JNIEnv *env, jclass cls, jobject weak_thiz,
                                                jstring src_url, jstring dst_url,
                                                jint start_time, jint end_time) {
    jmethodID post = (*env)->GetStaticMethodID(env, cls, "postEventFromNative",
                                               "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    if (post == NULL) {
        return 0; /* NoSuchMethodError is pending */
    }
    FILE *src = open_path(env, src_url, "rb");
    if (src == NULL) {
        return 0;
    }
    FILE *dst = open_path(env, dst_url, "wb");
    if (dst == NULL) {
        fclose(src);
        return 0;
    }
    editor_t *e = calloc(1, sizeof(editor_t));
    if (e == NULL) {
        fclose(src);
        fclose(dst);
        return 0;
    }
    (*env)->GetJavaVM(env, &e->vm);
    e->weak_thiz = (*env)->NewGlobalRef(env, weak_thiz);
    e->cls = (jclass) (*env)->NewGlobalRef(env, cls);
    e->post = post;
    e->src = src;
    e->dst = dst;
    fseek(src, 0, SEEK_END);
    e->size = ftell(src);
    fseek(src, 0, SEEK_SET);
    pthread_mutex_init(&e->lock, NULL);
    pthread_cond_init(&e->cond, NULL);
    e->running = 1;
    if (pthread_create(&e->thread, NULL, copy_worker, e) != 0) {
        fclose(src);
        fclose(dst);
        (*env)->DeleteGlobalRef(env, e->weak_thiz);
        (*env)->DeleteGlobalRef(env, e->cls);
        free(e);
        return 0;
    }
    return (jlong) (intptr_t) e;
}

JNIEXPORT jboolean JNICALL
Java_com_melnetia_smallDvr_mp4edit_editorCancel(JNIEnv *env, jclass cls, jlong handle) {
    editor_t *e = E(handle);
    if (e == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&e->lock);
    int was_running = e->running && !e->cancelled;
    e->cancelled = 1;
    pthread_cond_broadcast(&e->cond);
    pthread_mutex_unlock(&e->lock);
    return was_running ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_melnetia_smallDvr_mp4edit_editorPause(JNIEnv *env, jclass cls, jlong handle, jboolean pause) {
    editor_t *e = E(handle);
    if (e == NULL) {
        return JNI_FALSE;
    }
    pthread_mutex_lock(&e->lock);
    int running = e->running;
    e->paused = pause ? 1 : 0;
    pthread_cond_broadcast(&e->cond);
    pthread_mutex_unlock(&e->lock);
    return running ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_melnetia_smallDvr_mp4edit_editorDestroy(JNIEnv *env, jclass cls, jlong handle) {
    editor_t *e = E(handle);
    if (e == NULL) {
        return JNI_FALSE;
    }
    Java_com_melnetia_smallDvr_mp4edit_editorCancel(env, cls, handle);
    pthread_join(e->thread, NULL);
    pthread_mutex_destroy(&e->lock);
    pthread_cond_destroy(&e->cond);
    (*env)->DeleteGlobalRef(env, e->weak_thiz);
    (*env)->DeleteGlobalRef(env, e->cls);
    free(e);
    return JNI_TRUE;
}
