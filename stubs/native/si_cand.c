/* Stand-in for the engine library libsmartinput: the Candidate result slots and
 * CandidateItem.createFromNative. A slot's handle is its index + 1; an item's address is
 * (handle << 12) | index in the slot's list. */
#include <stdlib.h>
#include <string.h>
#include "si.h"

#define SI_MAX_SLOTS (1 << 19)

pthread_mutex_t si_lock = PTHREAD_MUTEX_INITIALIZER;

typedef struct {
    int pageSize, count, pageStart;
    SiItem *items;
} Slot;

static Slot **slots;
static int nslots;

static jclass candClass, itemClass;
static jfieldID fMemHandle, fCurrPos, fCurrBias, fReturnSize;
static jfieldID fWord, fPriority, fEvidence, fLangType, fDicHandle;
static jmethodID mItemInit;

void si_items_free(SiItem *items, int n)
{
    for (int i = 0; i < n; i++)
        free(items[i].word);
    free(items);
}

int si_is_candidate(JNIEnv *env, jobject obj)
{
    return candClass && obj && (*env)->IsInstanceOf(env, obj, candClass);
}

/* Caller holds si_lock. */
static Slot *slot_get(int h)
{
    return (h > 0 && h <= nslots) ? slots[h - 1] : NULL;
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_langpack_jni_Candidate_jniInitClass(JNIEnv *env, jclass cls)
{
    candClass = (*env)->NewGlobalRef(env, cls);
    fMemHandle = (*env)->GetFieldID(env, cls, "memHandle", "I");
    fCurrPos = (*env)->GetFieldID(env, cls, "currPos", "I");
    fCurrBias = (*env)->GetFieldID(env, cls, "currBias", "I");
    fReturnSize = (*env)->GetFieldID(env, cls, "returnSize", "I");
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_langpack_jni_Candidate_jniInitInstance(JNIEnv *env, jobject obj, jint pageSize)
{
    int h = 0;
    Slot *s = calloc(1, sizeof(Slot));
    s->pageSize = pageSize > 0 ? pageSize : 10;
    pthread_mutex_lock(&si_lock);
    for (int i = 0; i < nslots; i++)
        if (!slots[i]) { h = i + 1; break; }
    if (!h && nslots < SI_MAX_SLOTS) {
        int cap = nslots ? nslots * 2 : 64;
        Slot **ns = realloc(slots, cap * sizeof(Slot *));
        if (ns) {
            memset(ns + nslots, 0, (cap - nslots) * sizeof(Slot *));
            slots = ns;
            h = nslots + 1;
            nslots = cap;
        }
    }
    if (h)
        slots[h - 1] = s;
    else
        free(s);
    pthread_mutex_unlock(&si_lock);
    (*env)->SetIntField(env, obj, fMemHandle, h);
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_langpack_jni_Candidate_jniDeinit(JNIEnv *env, jobject obj)
{
    int h = (*env)->GetIntField(env, obj, fMemHandle);
    pthread_mutex_lock(&si_lock);
    Slot *s = slot_get(h);
    if (s) {
        si_items_free(s->items, s->count);
        free(s);
        slots[h - 1] = NULL;
    }
    pthread_mutex_unlock(&si_lock);
    (*env)->SetIntField(env, obj, fMemHandle, 0);
}

void si_slot_fill(JNIEnv *env, jobject cand, SiItem *items, int n)
{
    int h = (*env)->GetIntField(env, cand, fMemHandle), first = 0;
    pthread_mutex_lock(&si_lock);
    Slot *s = slot_get(h);
    if (s) {
        si_items_free(s->items, s->count);
        s->items = items;
        s->count = n;
        s->pageStart = 0;
        first = n < s->pageSize ? n : s->pageSize;
    } else {
        si_items_free(items, n);
    }
    pthread_mutex_unlock(&si_lock);
    (*env)->SetIntField(env, cand, fReturnSize, first);
    (*env)->SetIntField(env, cand, fCurrBias, 0);
    (*env)->SetIntField(env, cand, fCurrPos, 0);
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_langpack_jni_Candidate_getNextPage(JNIEnv *env, jobject obj)
{
    int h = (*env)->GetIntField(env, obj, fMemHandle), size = 0;
    pthread_mutex_lock(&si_lock);
    Slot *s = slot_get(h);
    if (s) {
        s->pageStart += s->pageSize;
        size = s->count - s->pageStart;
        size = size < 0 ? 0 : size > s->pageSize ? s->pageSize : size;
    }
    pthread_mutex_unlock(&si_lock);
    (*env)->SetIntField(env, obj, fReturnSize, size);
    (*env)->SetIntField(env, obj, fCurrBias, 0);
}

JNIEXPORT jint JNICALL Java_com_daltedex_smartinput_langpack_jni_Candidate_candidateItemAddress(JNIEnv *env, jobject obj, jint pos)
{
    int h = (*env)->GetIntField(env, obj, fMemHandle), start = 0;
    pthread_mutex_lock(&si_lock);
    Slot *s = slot_get(h);
    if (s)
        start = s->pageStart;
    pthread_mutex_unlock(&si_lock);
    return (h << 12) | ((start + pos) & 0xFFF);
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_langpack_jni_CandidateItem_jniInitClass(JNIEnv *env, jclass cls)
{
    itemClass = (*env)->NewGlobalRef(env, cls);
    fWord = (*env)->GetFieldID(env, cls, "word", "Ljava/lang/String;");
    fPriority = (*env)->GetFieldID(env, cls, "priority", "I");
    fEvidence = (*env)->GetFieldID(env, cls, "evidenceCount", "I");
    fLangType = (*env)->GetFieldID(env, cls, "languageType", "I");
    fDicHandle = (*env)->GetFieldID(env, cls, "dicHandle", "I");
    mItemInit = (*env)->GetMethodID(env, cls, "<init>", "()V");
}

JNIEXPORT jobject JNICALL Java_com_daltedex_smartinput_langpack_jni_CandidateItem_createFromNative(JNIEnv *env, jclass cls, jint address, jobject target)
{
    if (!target) {
        target = (*env)->NewObject(env, itemClass, mItemInit);
        if (!target)
            return NULL;
    }
    unsigned int a = (unsigned int)address;
    int idx = a & 0xFFF, found = 0;
    SiItem it = {0};
    jstring word = NULL;
    pthread_mutex_lock(&si_lock);
    Slot *s = slot_get(a >> 12);
    if (s && idx < s->count) {
        it = s->items[idx];
        word = (*env)->NewString(env, it.word, it.wlen);
        found = 1;
    }
    pthread_mutex_unlock(&si_lock);
    if (!found || !word)
        return target;
    (*env)->SetObjectField(env, target, fWord, word);
    (*env)->SetIntField(env, target, fPriority, it.prio);
    (*env)->SetIntField(env, target, fEvidence, it.evidence);
    (*env)->SetIntField(env, target, fLangType, it.langType);
    (*env)->SetIntField(env, target, fDicHandle, it.dicHandle);
    (*env)->DeleteLocalRef(env, word);
    return target;
}
