/*
 * Stand-in for libpl_droidsonroids_gif, the native GIF decoder of android-gif-drawable, whose
 * library is built for Android only: the JNI side of pl.droidsonroids.gif.GifInfoHandle that the
 * app's GifImageView calls, built for this machine by build/android.sh. It reads the input's header:
 * data that is not a GIF is refused as the decoder refuses it (the view then shows it as a plain
 * picture, as it does on a device); it decodes no GIF (the app ships none) and refuses one as
 * not readable.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include <fcntl.h>

static jlong refuse(JNIEnv *env, int code) {
    jclass cls = (*env)->FindClass(env, "pl/droidsonroids/gif/GifIOException");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;)V");
    (*env)->Throw(env, (jthrowable) (*env)->NewObject(env, cls, init, code, NULL));
    return 0;
}

JNIEXPORT jint JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_createTempNativeFileDescriptor(JNIEnv *env, jclass cls) {
    int fd = open("/dev/null", O_RDONLY);
    return fd < 0 ? (jint) refuse(env, 101) : fd;
}

JNIEXPORT jlong JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_openNativeFileDescriptor(JNIEnv *env, jclass cls,
        jint fd, jlong offset) {
    char header[6];
    ssize_t n = pread(fd, header, sizeof header, offset);
    close(fd);
    if (n != sizeof header) {
        return refuse(env, 102);
    }
    if (memcmp(header, "GIF87a", 6) != 0 && memcmp(header, "GIF89a", 6) != 0) {
        return refuse(env, 103);
    }
    return refuse(env, 111);
}
