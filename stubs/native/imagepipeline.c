/*
 * Stand-in for libimagepipeline, Fresco's native memory library, whose build is for Android only:
 * the JNI side of com.facebook.imagepipeline.memory.NativeMemoryChunk, in which the image pipeline
 * keeps encoded images, built for this machine by build/android.sh. It allocates, copies, reads and
 * frees the chunks' memory for real.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jlong JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeAllocate(JNIEnv *env, jclass cls,
        jint size) {
    return (jlong) (intptr_t) malloc(size > 0 ? (size_t) size : 1);
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeFree(JNIEnv *env, jclass cls,
        jlong address) {
    free((void *) (intptr_t) address);
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeCopyToByteArray(JNIEnv *env,
        jclass cls, jlong address, jbyteArray array, jint offset, jint count) {
    (*env)->SetByteArrayRegion(env, array, offset, count, (const jbyte *) (intptr_t) address);
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeCopyFromByteArray(JNIEnv *env,
        jclass cls, jlong address, jbyteArray array, jint offset, jint count) {
    (*env)->GetByteArrayRegion(env, array, offset, count, (jbyte *) (intptr_t) address);
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeMemcpy(JNIEnv *env, jclass cls,
        jlong destination, jlong source, jint count) {
    memcpy((void *) (intptr_t) destination, (const void *) (intptr_t) source, (size_t) count);
}

JNIEXPORT jbyte JNICALL Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_nativeReadByte(JNIEnv *env, jclass cls,
        jlong address) {
    return *(const jbyte *) (intptr_t) address;
}
