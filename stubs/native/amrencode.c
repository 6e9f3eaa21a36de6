/* Stand-in for the native AMR-WB encoder libamrencode (com.quararex.amrencode.amrEncode): passes each PCM frame through unchanged. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    long frames;                /* frames passed through so far */
} encoder;

/* Returns a handle for encode/release, 0 when none could be made. */
JNIEXPORT jlong JNICALL Java_com_quararex_amrencode_amrEncode_init(JNIEnv *env, jobject obj)
{
    return (jlong)(intptr_t)calloc(1, sizeof(encoder));
}

/* Copies as much of pcmIn as fits into out and returns the number of bytes written; mode and flag
   are accepted and ignored. */
JNIEXPORT jint JNICALL Java_com_quararex_amrencode_amrEncode_encode(JNIEnv *env, jobject obj,
        jlong handle, jint mode, jbyteArray pcmIn, jbyteArray out, jint flag)
{
    encoder *e = (encoder *)(intptr_t)handle;
    jsize n;
    jbyte *pcm;

    if (e == NULL || pcmIn == NULL || out == NULL)
        return 0;
    n = (*env)->GetArrayLength(env, pcmIn);
    if (n > (*env)->GetArrayLength(env, out))
        n = (*env)->GetArrayLength(env, out);
    pcm = (*env)->GetByteArrayElements(env, pcmIn, NULL);
    if (pcm == NULL)
        return 0;
    (*env)->SetByteArrayRegion(env, out, 0, n, pcm);
    (*env)->ReleaseByteArrayElements(env, pcmIn, pcm, JNI_ABORT);
    e->frames++;
    return n;
}

JNIEXPORT void JNICALL Java_com_quararex_amrencode_amrEncode_release(JNIEnv *env, jobject obj, jlong handle)
{
    free((encoder *)(intptr_t)handle);
}
