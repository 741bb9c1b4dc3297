/* Stand-in for the engine library libsmartinput (the real one is another program's and can't be
 * had): declarations shared by the stand-in's C files. */
#ifndef SI_H
#define SI_H

#include <jni.h>
#include <pthread.h>

/* One candidate as a Candidate slot keeps it: the word is a private copy. */
typedef struct {
    jchar *word;
    int wlen, prio, evidence, langType, dicHandle;
} SiItem;

/* The one lock over every native table (dictionaries and candidate slots). */
extern pthread_mutex_t si_lock;

/* True when obj is a langpack.jni.Candidate. */
int si_is_candidate(JNIEnv *env, jobject obj);
/* Replaces the candidate's list with items (taken over) and sets its first page. */
void si_slot_fill(JNIEnv *env, jobject cand, SiItem *items, int n);
void si_items_free(SiItem *items, int n);

jchar si_chs2cht(jchar c);
jchar si_cht2chs(jchar c);

#endif
