/*
 * Stand-in for the vendor's native video decoder libSonixLive, which is not to be had. It plays
 * the MJPEG AVI files that the recorder writes: it reads the frame rate, size and frame list from
 * the RIFF chunks and hands each frame's JPEG to VideoActivity.onReceiveVideoData.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static FILE *file;
static long *offsets; /* file offset of each frame's JPEG */
static int *sizes;
static int frames, capacity, current;
static int width, height;
static double fps;

static unsigned int u32(const unsigned char *p) {
    return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned int) p[3] << 24);
}

static void closeFile(void) {
    if (file) fclose(file);
    file = NULL;
    free(offsets);
    free(sizes);
    offsets = NULL;
    sizes = NULL;
    frames = capacity = current = width = height = 0;
    fps = 0;
}

/* Walks the chunks from start to end, going into LIST chunks. */
static void walk(long start, long end) {
    unsigned char head[12];
    long pos = start;
    while (pos + 8 <= end && fseek(file, pos, SEEK_SET) == 0 && fread(head, 1, 8, file) == 8) {
        unsigned int size = u32(head + 4);
        if (!memcmp(head, "LIST", 4)) {
            walk(pos + 12, pos + 8 + size);
        } else if (!memcmp(head, "avih", 4) && size >= 40) {
            unsigned char avih[40];
            if (fread(avih, 1, 40, file) == 40) {
                if (u32(avih) > 0 && fps == 0) fps = 1000000.0 / u32(avih);
                width = u32(avih + 32);
                height = u32(avih + 36);
            }
        } else if (!memcmp(head, "strh", 4) && size >= 32) {
            unsigned char strh[32];
            if (fread(strh, 1, 32, file) == 32 && !memcmp(strh, "vids", 4) && u32(strh + 20) > 0)
                fps = (double) u32(strh + 24) / u32(strh + 20);
        } else if (!memcmp(head + 2, "dc", 2) || !memcmp(head + 2, "db", 2)) {
            if (frames == capacity) {
                capacity = capacity ? capacity * 2 : 256;
                offsets = realloc(offsets, capacity * sizeof(long));
                sizes = realloc(sizes, capacity * sizeof(int));
            }
            offsets[frames] = pos + 8;
            sizes[frames] = size;
            frames++;
        }
        pos += 8 + size + (size & 1);
    }
}

JNIEXPORT jint JNICALL Java_com_VelreRel_VideoActivity_decodeinit(JNIEnv *env, jclass cls, jstring path) {
    unsigned char riff[12];
    const char *name;
    closeFile();
    if (path == NULL) return -1;
    name = (*env)->GetStringUTFChars(env, path, NULL);
    file = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (!file) return -1;
    if (fread(riff, 1, 12, file) != 12 || memcmp(riff, "RIFF", 4) || memcmp(riff + 8, "AVI ", 4)) {
        closeFile();
        return -1;
    }
    walk(12, 8 + (long) u32(riff + 4));
    if (frames == 0 || fps <= 0) {
        closeFile();
        return -1;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_VelreRel_VideoActivity_getWidth(JNIEnv *env, jclass cls) {
    return width;
}

JNIEXPORT jint JNICALL Java_com_VelreRel_VideoActivity_getHeigth(JNIEnv *env, jclass cls) {
    return height;
}

JNIEXPORT jdouble JNICALL Java_com_VelreRel_VideoActivity_duration(JNIEnv *env, jclass cls) {
    return fps > 0 ? frames / fps : 0;
}

/* Hands the next frame to onReceiveVideoData; 0 once there is none left. */
JNIEXPORT jint JNICALL Java_com_VelreRel_VideoActivity_stepFrame(JNIEnv *env, jclass cls) {
    jmethodID callback;
    jbyteArray array;
    char *data;
    if (!file || current >= frames) return 0;
    data = malloc(sizes[current]);
    if (!data || fseek(file, offsets[current], SEEK_SET) != 0
            || fread(data, 1, sizes[current], file) != (size_t) sizes[current]) {
        free(data);
        return 0;
    }
    array = (*env)->NewByteArray(env, sizes[current]);
    (*env)->SetByteArrayRegion(env, array, 0, sizes[current], (jbyte *) data);
    free(data);
    current++;
    callback = (*env)->GetStaticMethodID(env, cls, "onReceiveVideoData", "([B)V");
    (*env)->CallStaticVoidMethod(env, cls, callback, array);
    (*env)->DeleteLocalRef(env, array);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_VelreRel_VideoActivity_currentTime(JNIEnv *env, jclass cls) {
    return fps > 0 ? (jint) (current / fps) : 0;
}

JNIEXPORT void JNICALL Java_com_VelreRel_VideoActivity_seekTime(JNIEnv *env, jclass cls, jint second) {
    int frame = (int) (second * fps);
    current = frame < 0 ? 0 : frame > frames ? frames : frame;
}

JNIEXPORT jint JNICALL Java_com_VelreRel_VideoActivity_decodeClose(JNIEnv *env, jclass cls) {
    closeFile();
    return 0;
}
