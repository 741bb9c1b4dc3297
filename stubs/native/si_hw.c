/* Stand-in for the engine library libsmartinput: the handwriting natives of HandWriteView and
 * HandWriteViewHW. Handwriting has no start in this program, so the stand-in keeps its
 * parameters and recognises nothing: the result buffers come back zeroed (no candidates). */
#include <stdlib.h>
#include "si.h"

static jlong hwParam[3];

static jboolean set_param(jint id, jlong value)
{
    if (id < 0 || id > 2)
        return JNI_FALSE;
    pthread_mutex_lock(&si_lock);
    hwParam[id] = value;
    pthread_mutex_unlock(&si_lock);
    return JNI_TRUE;
}

static jlong get_param(jint id)
{
    pthread_mutex_lock(&si_lock);
    jlong v = id >= 0 && id <= 2 ? hwParam[id] : 0;
    pthread_mutex_unlock(&si_lock);
    return v;
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartinput_ui_control_HandWriteView_myHZInitCharacterRecognition2(JNIEnv *env, jclass cls, jobject config)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartinput_ui_control_HandWriteView_myHZExitCharacterRecognition(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartinput_ui_control_HandWriteView_myHZSetParam(JNIEnv *env, jclass cls, jint id, jlong value)
{
    return set_param(id, value);
}

JNIEXPORT jlong JNICALL Java_com_daltedex_smartinput_ui_control_HandWriteView_myHZGetParam(JNIEnv *env, jclass cls, jint id)
{
    return get_param(id);
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartinput_ui_control_HandWriteView_myHZCharacterRecognition(JNIEnv *env, jclass cls, jshortArray strokes, jbyteArray results)
{
    int n = results ? (*env)->GetArrayLength(env, results) : 0;
    jbyte *zero = calloc(n + 1, 1);
    if (n)
        (*env)->SetByteArrayRegion(env, results, 0, n, zero);
    free(zero);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartinput_ui_control_HandWriteViewHW_myHZInitCharacterRecognition2(JNIEnv *env, jclass cls, jobject dic)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartinput_ui_control_HandWriteViewHW_myHZExitCharacterRecognition(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartinput_ui_control_HandWriteViewHW_myHZSetParam(JNIEnv *env, jclass cls, jint id, jlong value)
{
    return set_param(id, value);
}

JNIEXPORT jlong JNICALL Java_com_daltedex_smartinput_ui_control_HandWriteViewHW_myHZGetParam(JNIEnv *env, jclass cls, jint id)
{
    return get_param(id);
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartinput_ui_control_HandWriteViewHW_myHZCharacterRecognition(JNIEnv *env, jclass cls, jshortArray tracks, jshortArray candidates)
{
    int n = candidates ? (*env)->GetArrayLength(env, candidates) : 0;
    jshort *zero = calloc(n + 1, sizeof(jshort));
    if (n)
        (*env)->SetShortArrayRegion(env, candidates, 0, n, zero);
    free(zero);
    return JNI_TRUE;
}
