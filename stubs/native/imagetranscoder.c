/*
 * Stand-in for libnative-imagetranscoder, Fresco's JPEG transcoder, whose build is for Android only:
 * the JNI side of com.facebook.imagepipeline.nativecode.NativeJpegTranscoder, built for this machine
 * by build/android.sh with the system's libjpeg. It reads the JPEG from the stream, decodes it scaled
 * by scaleNumerator/8, turns it by the rotation angle or the EXIF orientation, and writes it encoded
 * at the quality asked for.
 */
#include <jni.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>

struct error_manager {
    struct jpeg_error_mgr base;
    jmp_buf escape;
};

static void error_exit(j_common_ptr info) {
    longjmp(((struct error_manager *) info->err)->escape, 1);
}

static void throw_io(JNIEnv *env, const char *message) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), message);
}

/* Reads the whole stream; NULL with an exception pending if it fails. */
static unsigned char *read_all(JNIEnv *env, jobject in, unsigned long *size) {
    jmethodID read = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, in), "read", "([B)I");
    jbyteArray chunk = (*env)->NewByteArray(env, 8192);
    unsigned char *data = NULL;
    unsigned long length = 0;
    jint n;
    while ((n = (*env)->CallIntMethod(env, in, read, chunk)) != -1) {
        if ((*env)->ExceptionCheck(env)) {
            free(data);
            return NULL;
        }
        data = realloc(data, length + n);
        (*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) data + length);
        length += n;
    }
    *size = length;
    return data;
}

/* Where the pixel (x, y) of the turned picture comes from, for EXIF orientations 1 to 8. */
static void source_of(int orientation, int x, int y, int width, int height, int *sx, int *sy) {
    switch (orientation) {
        case 2: *sx = width - 1 - x; *sy = y; break;
        case 3: *sx = width - 1 - x; *sy = height - 1 - y; break;
        case 4: *sx = x; *sy = height - 1 - y; break;
        case 5: *sx = y; *sy = x; break;
        case 6: *sx = y; *sy = height - 1 - x; break;
        case 7: *sx = width - 1 - y; *sy = height - 1 - x; break;
        case 8: *sx = width - 1 - y; *sy = x; break;
        default: *sx = x; *sy = y; break;
    }
}

static void transcode(JNIEnv *env, jobject in, jobject out, int orientation, int scale_numerator, int quality) {
    unsigned long size = 0;
    unsigned char *jpeg = read_all(env, in, &size);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    struct jpeg_decompress_struct decoder;
    struct jpeg_compress_struct encoder;
    struct error_manager errors;
    /* volatile: they change after setjmp and are freed when libjpeg jumps back */
    unsigned char *volatile pixels = NULL, *volatile turned = NULL, *encoded = NULL;
    unsigned long encoded_size = 0;
    decoder.err = jpeg_std_error(&errors.base);
    encoder.err = decoder.err;
    errors.base.error_exit = error_exit;
    jpeg_create_decompress(&decoder);
    jpeg_create_compress(&encoder);
    if (setjmp(errors.escape)) {
        jpeg_destroy_decompress(&decoder);
        jpeg_destroy_compress(&encoder);
        free(jpeg);
        free(pixels);
        free(turned);
        free(encoded);
        throw_io(env, "not a readable JPEG");
        return;
    }
    jpeg_mem_src(&decoder, jpeg, size);
    jpeg_read_header(&decoder, TRUE);
    decoder.scale_num = scale_numerator;
    decoder.scale_denom = 8;
    decoder.out_color_space = JCS_RGB;
    jpeg_start_decompress(&decoder);
    int width = decoder.output_width, height = decoder.output_height;
    pixels = malloc((size_t) width * height * 3);
    while (decoder.output_scanline < decoder.output_height) {
        JSAMPROW row = pixels + (size_t) decoder.output_scanline * width * 3;
        jpeg_read_scanlines(&decoder, &row, 1);
    }
    jpeg_finish_decompress(&decoder);

    int swapped = orientation >= 5 && orientation <= 8;
    int out_width = swapped ? height : width, out_height = swapped ? width : height;
    turned = malloc((size_t) width * height * 3);
    for (int y = 0; y < out_height; y++) {
        for (int x = 0; x < out_width; x++) {
            int sx, sy;
            source_of(orientation, x, y, width, height, &sx, &sy);
            memcpy(turned + ((size_t) y * out_width + x) * 3, pixels + ((size_t) sy * width + sx) * 3, 3);
        }
    }

    jpeg_mem_dest(&encoder, &encoded, &encoded_size);
    encoder.image_width = out_width;
    encoder.image_height = out_height;
    encoder.input_components = 3;
    encoder.in_color_space = JCS_RGB;
    jpeg_set_defaults(&encoder);
    jpeg_set_quality(&encoder, quality, TRUE);
    jpeg_start_compress(&encoder, TRUE);
    while (encoder.next_scanline < encoder.image_height) {
        JSAMPROW row = turned + (size_t) encoder.next_scanline * out_width * 3;
        jpeg_write_scanlines(&encoder, &row, 1);
    }
    jpeg_finish_compress(&encoder);
    jpeg_destroy_decompress(&decoder);
    jpeg_destroy_compress(&encoder);

    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) encoded_size);
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) encoded_size, (const jbyte *) encoded);
    jmethodID write = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "write", "([B)V");
    (*env)->CallVoidMethod(env, out, write, bytes);
    free(jpeg);
    free(pixels);
    free(turned);
    free(encoded);
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_nativecode_NativeJpegTranscoder_nativeTranscodeJpeg(JNIEnv *env,
        jclass cls, jobject in, jobject out, jint rotation_angle, jint scale_numerator, jint quality) {
    int orientation = rotation_angle == 90 ? 6 : rotation_angle == 180 ? 3 : rotation_angle == 270 ? 8 : 1;
    transcode(env, in, out, orientation, scale_numerator, quality);
}

JNIEXPORT void JNICALL Java_com_facebook_imagepipeline_nativecode_NativeJpegTranscoder_nativeTranscodeJpegWithExifOrientation(
        JNIEnv *env, jclass cls, jobject in, jobject out, jint exif_orientation, jint scale_numerator, jint quality) {
    transcode(env, in, out, exif_orientation, scale_numerator, quality);
}
