/*
 * Stand-in for the app's native library libjcore, which no registry serves: the JNI side of
 * com.dalritec.core.base.NUtils, built for this machine by build/android.sh.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_dalritec_core_base_NUtils_getNativeVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "jcore-standin-1");
}
