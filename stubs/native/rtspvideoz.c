/*
 * Stand-in for librtspvideoz.so, the vendor's RTSP live-view player and RTMP publisher behind
 * com.melnetia.smallDvr.RtspVideo. Plain stand-in: there is no decoder or network stream here.
 * Each player handle keeps its state (previewing, publishing, URLs, surface) and reports the
 * events the Java side waits for through RtspVideo.postEventFromNative, synchronously on the
 * calling thread (the Java side hands each one to its Handler):
 *   start preview  -> CONNECT_SUCCESS (1), PLAY_START (3)   (CONNECT_FAILED (2) for an empty URL)
 *   stop preview   -> PLAY_END (4), and PUBLISH_END (22) if it was publishing
 *   snapshot       -> writes a small valid PNG at the path, SNAP_SUCCESS (6); SNAP_FAILED (7)
 *                     when not previewing or the file cannot be written
 *   start live     -> PUBLISH_SUCCESS (20); PUBLISH_FAILED (21) without preview or URL
 *   stop live      -> PUBLISH_END (22)
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum {
    CONNECT_SUCCESS = 1, CONNECT_FAILED = 2, PLAY_START = 3, PLAY_END = 4,
    SNAP_SUCCESS = 6, SNAP_FAILED = 7,
    PUBLISH_SUCCESS = 20, PUBLISH_FAILED = 21, PUBLISH_END = 22
};

typedef struct {
    jobject weak_thiz;  /* global ref to the WeakReference the Java object passed */
    jclass cls;         /* global ref to RtspVideo */
    jmethodID post;
    int previewing;
    int live;
    int has_surface;
    char url[1024];
    char live_url[1024];
} player_t;

static player_t *P(jlong handle) { return (player_t *) (intptr_t) handle; }

static void post_event(JNIEnv *env, player_t *p, int what) {
    (*env)->CallStaticVoidMethod(env, p->cls, p->post, p->weak_thiz, what, 0, 0, (jobject) NULL);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    }
}

/* Copies a Java string into buf; returns its length, 0 for null. */
static size_t get_string(JNIEnv *env, jstring s, char *buf, size_t size) {
    buf[0] = 0;
    if (s == NULL) {
        return 0;
    }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) {
        return 0;
    }
    snprintf(buf, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return strlen(buf);
}

/* ---- PNG writing: stored (uncompressed) deflate, so no zlib is needed ---- */

static uint32_t crc_table[256];

static uint32_t crc32_update(uint32_t crc, const unsigned char *buf, size_t len) {
    if (crc_table[1] == 0) {
        for (uint32_t n = 0; n < 256; n++) {
            uint32_t c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) ? 0xEDB88320u ^ (c >> 1) : c >> 1;
            }
            crc_table[n] = c;
        }
    }
    for (size_t i = 0; i < len; i++) {
        crc = crc_table[(crc ^ buf[i]) & 0xFF] ^ (crc >> 8);
    }
    return crc;
}

static void put32(unsigned char *b, uint32_t v) {
    b[0] = v >> 24; b[1] = v >> 16; b[2] = v >> 8; b[3] = v;
}

static int write_chunk(FILE *f, const char *type, const unsigned char *data, uint32_t len) {
    unsigned char head[8], tail[4];
    put32(head, len);
    memcpy(head + 4, type, 4);
    uint32_t crc = crc32_update(0xFFFFFFFFu, head + 4, 4);
    crc = crc32_update(crc, data, len) ^ 0xFFFFFFFFu;
    put32(tail, crc);
    return fwrite(head, 1, 8, f) == 8 && (len == 0 || fwrite(data, 1, len, f) == len)
           && fwrite(tail, 1, 4, f) == 4;
}

/* A 160x90 RGB frame: a dark blue-grey gradient. */
static int write_png(const char *path) {
    enum { W = 160, H = 90, ROW = 1 + W * 3, RAW = H * ROW };
    static unsigned char raw[RAW];
    static unsigned char idat[2 + 5 + RAW + 4];
    for (int y = 0; y < H; y++) {
        unsigned char *row = raw + y * ROW;
        row[0] = 0; /* filter: none */
        for (int x = 0; x < W; x++) {
            row[1 + x * 3] = (unsigned char) (30 + x / 4);
            row[2 + x * 3] = (unsigned char) (40 + y / 2);
            row[3 + x * 3] = 90;
        }
    }
    uint32_t a = 1, b = 0; /* adler32 */
    for (size_t i = 0; i < RAW; i++) {
        a = (a + raw[i]) % 65521;
        b = (b + a) % 65521;
    }
    size_t n = 0;
    idat[n++] = 0x78; idat[n++] = 0x01;
    idat[n++] = 1; /* final stored block */
    idat[n++] = RAW & 0xFF; idat[n++] = RAW >> 8;
    idat[n++] = ~RAW & 0xFF; idat[n++] = (~RAW >> 8) & 0xFF;
    memcpy(idat + n, raw, RAW); n += RAW;
    put32(idat + n, (b << 16) | a); n += 4;

    unsigned char ihdr[13];
    put32(ihdr, W); put32(ihdr + 4, H);
    ihdr[8] = 8; ihdr[9] = 2; ihdr[10] = 0; ihdr[11] = 0; ihdr[12] = 0;
    static const unsigned char sig[8] = {0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    FILE *f = fopen(path, "wb");
    if (f == NULL) {
        return 0;
    }
    int ok = fwrite(sig, 1, 8, f) == 8 && write_chunk(f, "IHDR", ihdr, 13)
             && write_chunk(f, "IDAT", idat, (uint32_t) n) && write_chunk(f, "IEND", NULL, 0);
    if (fclose(f) != 0) {
        ok = 0;
    }
    if (!ok) {
        remove(path);
    }
    return ok;
}

/* ---- JNI ---- */

JNIEXPORT jlong JNICALL
Java_com_melnetia_smallDvr_RtspVideo_playerCreate(JNIEnv *env, jclass cls, jobject weak_thiz) {
    jmethodID post = (*env)->GetStaticMethodID(env, cls, "postEventFromNative",
                                               "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    if (post == NULL) {
        return 0; /* NoSuchMethodError is pending */
    }
    player_t *p = calloc(1, sizeof(player_t));
    if (p == NULL) {
        return 0;
    }
    p->weak_thiz = (*env)->NewGlobalRef(env, weak_thiz);
    p->cls = (jclass) (*env)->NewGlobalRef(env, cls);
    p->post = post;
    return (jlong) (intptr_t) p;
}

JNIEXPORT jboolean JNICALL
Java_com_melnetia_smallDvr_RtspVideo_playerDestroy(JNIEnv *env, jclass cls, jlong handle) {
    player_t *p = P(handle);
    if (p == NULL) {
        return JNI_FALSE;
    }
    (*env)->DeleteGlobalRef(env, p->weak_thiz);
    (*env)->DeleteGlobalRef(env, p->cls);
    free(p);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_melnetia_smallDvr_RtspVideo_playerIsInLive(JNIEnv *env, jclass cls, jlong handle) {
    return P(handle) != NULL && P(handle)->live ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_melnetia_smallDvr_RtspVideo_playerIsStart(JNIEnv *env, jclass cls, jlong handle) {
    return P(handle) != NULL && P(handle)->previewing ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_melnetia_smallDvr_RtspVideo_playerStartPreview(JNIEnv *env, jclass cls, jlong handle,
                                                        jstring url, jobject surface) {
    player_t *p = P(handle);
    if (p == NULL) {
        return JNI_FALSE;
    }
    if (p->previewing) {
        return JNI_TRUE;
    }
    p->has_surface = surface != NULL;
    if (get_string(env, url, p->url, sizeof(p->url)) == 0) {
        post_event(env, p, CONNECT_FAILED);
        return JNI_FALSE;
    }
    p->previewing = 1;
    post_event(env, p, CONNECT_SUCCESS);
    post_event(env, p, PLAY_START);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_melnetia_smallDvr_RtspVideo_playerSetPreviewSurface(JNIEnv *env, jclass cls, jlong handle,
                                                             jobject surface) {
    player_t *p = P(handle);
    if (p == NULL) {
        return JNI_FALSE;
    }
    p->has_surface = surface != NULL;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_melnetia_smallDvr_RtspVideo_playerStopPreview(JNIEnv *env, jclass cls, jlong handle) {
    player_t *p = P(handle);
    if (p == NULL || !p->previewing) {
        return JNI_FALSE;
    }
    p->previewing = 0;
    post_event(env, p, PLAY_END);
    if (p->live) {
        p->live = 0;
        post_event(env, p, PUBLISH_END);
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_melnetia_smallDvr_RtspVideo_playerSnapshot(JNIEnv *env, jclass cls, jlong handle, jstring path) {
    player_t *p = P(handle);
    char file[4096];
    if (p == NULL) {
        return JNI_FALSE;
    }
    if (!p->previewing || get_string(env, path, file, sizeof(file)) == 0 || !write_png(file)) {
        post_event(env, p, SNAP_FAILED);
        return JNI_FALSE;
    }
    post_event(env, p, SNAP_SUCCESS);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_melnetia_smallDvr_RtspVideo_playerStartLive(JNIEnv *env, jclass cls, jlong handle, jstring url) {
    player_t *p = P(handle);
    if (p == NULL) {
        return JNI_FALSE;
    }
    if (p->live) {
        return JNI_TRUE;
    }
    if (!p->previewing || get_string(env, url, p->live_url, sizeof(p->live_url)) == 0) {
        post_event(env, p, PUBLISH_FAILED);
        return JNI_FALSE;
    }
    p->live = 1;
    post_event(env, p, PUBLISH_SUCCESS);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_melnetia_smallDvr_RtspVideo_playerStopLive(JNIEnv *env, jclass cls, jlong handle) {
    player_t *p = P(handle);
    if (p == NULL || !p->live) {
        return JNI_FALSE;
    }
    p->live = 0;
    post_event(env, p, PUBLISH_END);
    return JNI_TRUE;
}
