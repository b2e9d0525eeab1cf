/*
 * Stand-in for the app's native library libjmedia, which no registry serves: the JNI side of
 * com.dalritec.core.media.MediaNUtils, built for this machine by build/android.sh. MP3 encoding
 * hands on to Debian's LAME (libmp3lame); the PCM helpers are computed here.
 */
#include <jni.h>
#include <math.h>
#include <lame/lame.h>

static lame_global_flags *lame;

JNIEXPORT void JNICALL Java_com_dalritec_core_media_MediaNUtils_lamemp3Init(JNIEnv *env, jclass cls,
        jint inSampleRate, jint inChannels, jint outSampleRate, jint bitrate, jint quality) {
    if (lame != NULL) {
        lame_close(lame);
    }
    lame = lame_init();
    lame_set_in_samplerate(lame, inSampleRate);
    lame_set_num_channels(lame, inChannels);
    lame_set_out_samplerate(lame, outSampleRate);
    lame_set_brate(lame, bitrate);
    lame_set_quality(lame, quality);
    lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_dalritec_core_media_MediaNUtils_lamemp3Encode(JNIEnv *env, jclass cls,
        jshortArray bufferL, jshortArray bufferR, jint samples, jbyteArray mp3buf) {
    jshort *l = (*env)->GetShortArrayElements(env, bufferL, NULL);
    jshort *r = (*env)->GetShortArrayElements(env, bufferR, NULL);
    jsize size = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int n = lame_encode_buffer(lame, l, r, samples, (unsigned char *) out, size);
    (*env)->ReleaseShortArrayElements(env, bufferL, l, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, bufferR, r, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return n;
}

JNIEXPORT jint JNICALL Java_com_dalritec_core_media_MediaNUtils_lamemp3Flush(JNIEnv *env, jclass cls, jbyteArray mp3buf) {
    jsize size = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int n = lame_encode_flush(lame, (unsigned char *) out, size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return n;
}

JNIEXPORT void JNICALL Java_com_dalritec_core_media_MediaNUtils_lamemp3Close(JNIEnv *env, jclass cls) {
    if (lame != NULL) {
        lame_close(lame);
        lame = NULL;
    }
}

JNIEXPORT void JNICALL Java_com_dalritec_core_media_MediaNUtils_pcmAdjustVolume(JNIEnv *env, jclass cls,
        jshortArray buffer, jint samples, jfloat multiple) {
    jshort *pcm = (*env)->GetShortArrayElements(env, buffer, NULL);
    for (int i = 0; i < samples; i++) {
        float v = pcm[i] * multiple;
        pcm[i] = (jshort) (v > 32767 ? 32767 : (v < -32768 ? -32768 : v));
    }
    (*env)->ReleaseShortArrayElements(env, buffer, pcm, 0);
}

JNIEXPORT jdouble JNICALL Java_com_dalritec_core_media_MediaNUtils_pcmDB(JNIEnv *env, jclass cls,
        jshortArray buffer, jint samples) {
    jshort *pcm = (*env)->GetShortArrayElements(env, buffer, NULL);
    double sum = 0;
    for (int i = 0; i < samples; i++) {
        sum += (double) pcm[i] * pcm[i];
    }
    (*env)->ReleaseShortArrayElements(env, buffer, pcm, JNI_ABORT);
    double rms = samples > 0 ? sqrt(sum / samples) : 0;
    /* the level in dB of the sample values: 0 for silence, 90.3 at full scale (its callers take
       the full scale off for dBFS) */
    return rms > 1 ? 20 * log10(rms) : 0;
}
