/* Stand-in for the engine library libsmartinput: the Dictionary natives. A dictionary is built
 * from the plain text files Language hands over as FileDescriptors, one entry a line:
 *   code<TAB>word[<TAB>prio[<TAB>strokes]]      and linked words:  @word<TAB>w1<TAB>w2...
 * (UTF-8, '#' starts a comment line, ' in a code marks a syllable break). Its handle is its
 * index in the table + 1. User words are written back to the user file (slot 1), after a
 * "# version N" line that keeps the dictionary's version. */
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>
#include "si.h"

#define MAX_DICTS 64
#define MAX_SEC 8
#define MAX_KEYS 64
#define MAX_SET 24
#define MAX_RESULTS 255

typedef struct {
    jchar *code, *word;
    int clen, wlen, prio, uses, order, user;
    uint64_t brk; /* bit k: a syllable starts at code letter k */
    char strokes[16];
} Entry;

typedef struct {
    jchar *key, *val;
    int klen, vlen;
} Link;

typedef struct {
    int type, langType, version, userFd, handle, nextOrder;
    Entry *e;
    int n, cap;
    Link *l;
    int nl, capl;
    int sec[MAX_SEC], nsec;
} Dict;

typedef struct {
    jchar set[MAX_SET];
    int n, kind, fuzzy, code; /* kind: 0 letters, 1 separator, 2 any */
} Key;

typedef struct {
    const Entry *e;
    const Dict *d;
    int grp, m, miss, evid;
    int var; /* the fuzzy-pinyin spelling variant matched; 0: the code itself */
    int off; /* prediction: start of the suffix in the word */
} Hit;

static Dict *dicts[MAX_DICTS];

static jfieldID fHandle, fDicOpt, fFd, fCandidate, fEvidences, fFilters, fCode, fHistWord;
static jmethodID mGetInputCodes, mExpand, mHistSize, mGetHistory, mGetBihua, mListSize, mListGet, mAlInit, mAlAdd;
static jclass alClass, stringClass, shortArrClass;

/* ---------- text helpers ---------- */

static jchar lower(jchar c)
{
    return (c >= 'A' && c <= 'Z') || (c >= 0xC0 && c <= 0xDE && c != 0xD7) ? c + 32 : c;
}

static int eqi(const jchar *a, int al, const jchar *b, int bl)
{
    if (al != bl)
        return 0;
    for (int i = 0; i < al; i++)
        if (lower(a[i]) != lower(b[i]))
            return 0;
    return 1;
}

static jchar *dup16(const jchar *s, int n)
{
    jchar *r = malloc((n + 1) * sizeof(jchar));
    memcpy(r, s, n * sizeof(jchar));
    r[n] = 0;
    return r;
}

/* UTF-8 to UTF-16; out holds at least len units. */
static int u8to16(const unsigned char *s, int len, jchar *out)
{
    int n = 0;
    for (int i = 0; i < len;) {
        unsigned int c = s[i], k = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
        c &= k == 3 ? 0x07 : k == 2 ? 0x0F : k == 1 ? 0x1F : 0x7F;
        for (i++; k && i < len; k--, i++)
            c = (c << 6) | (s[i] & 0x3F);
        if (c >= 0x10000) {
            out[n++] = 0xD800 + ((c - 0x10000) >> 10);
            out[n++] = 0xDC00 + ((c - 0x10000) & 0x3FF);
        } else {
            out[n++] = c;
        }
    }
    return n;
}

/* UTF-16 to UTF-8; out holds at least 3 * len bytes. */
static int u16to8(const jchar *s, int len, char *out)
{
    int n = 0;
    for (int i = 0; i < len; i++) {
        unsigned int c = s[i];
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < len) {
            c = 0x10000 + ((c - 0xD800) << 10) + (s[++i] - 0xDC00);
            out[n++] = 0xF0 | (c >> 18);
            out[n++] = 0x80 | ((c >> 12) & 0x3F);
            out[n++] = 0x80 | ((c >> 6) & 0x3F);
        } else if (c >= 0x800) {
            out[n++] = 0xE0 | (c >> 12);
            out[n++] = 0x80 | ((c >> 6) & 0x3F);
        } else if (c >= 0x80) {
            out[n++] = 0xC0 | (c >> 6);
        }
        out[n++] = c < 0x80 ? c : 0x80 | (c & 0x3F);
    }
    return n;
}

static jchar *jstr(JNIEnv *env, jstring s, int *len)
{
    *len = s ? (*env)->GetStringLength(env, s) : 0;
    if (!s)
        return NULL;
    jchar *r = malloc((*len + 1) * sizeof(jchar));
    (*env)->GetStringRegion(env, s, 0, *len, r);
    r[*len] = 0;
    return r;
}

/* ---------- dictionary building ---------- */

static Dict *dict_get(int h)
{
    return (h > 0 && h <= MAX_DICTS) ? dicts[h - 1] : NULL;
}

static Entry *add_entry(Dict *d, const jchar *code, int clen, const jchar *word, int wlen, int prio, const char *strokes, int user)
{
    if (d->n == d->cap) {
        d->cap = d->cap ? d->cap * 2 : 256;
        d->e = realloc(d->e, d->cap * sizeof(Entry));
    }
    Entry *e = &d->e[d->n];
    memset(e, 0, sizeof(Entry));
    e->code = malloc((clen + 1) * sizeof(jchar));
    for (int i = 0; i < clen; i++) {
        if (code[i] == '\'') {
            if (e->clen > 0 && e->clen < 64)
                e->brk |= (uint64_t)1 << e->clen;
        } else {
            e->code[e->clen++] = lower(code[i]);
        }
    }
    if (!e->clen) {
        free(e->code);
        return NULL;
    }
    e->word = dup16(word, wlen);
    e->wlen = wlen;
    e->prio = prio < 0 ? 0 : prio > 7 ? 7 : prio;
    e->order = d->nextOrder++;
    e->user = user;
    if (strokes)
        strncpy(e->strokes, strokes, sizeof(e->strokes) - 1);
    d->n++;
    return e;
}

static void add_link(Dict *d, const jchar *key, int klen, const jchar *val, int vlen)
{
    if (d->nl == d->capl) {
        d->capl = d->capl ? d->capl * 2 : 64;
        d->l = realloc(d->l, d->capl * sizeof(Link));
    }
    Link *l = &d->l[d->nl++];
    l->key = dup16(key, klen);
    l->klen = klen;
    l->val = dup16(val, vlen);
    l->vlen = vlen;
}

/* Splits a UTF-16 line at tabs; returns the field count. */
static int split(jchar *s, int len, jchar **f, int *fl, int max)
{
    int n = 0, start = 0;
    for (int i = 0; i <= len && n < max; i++) {
        if (i == len || s[i] == '\t') {
            f[n] = s + start;
            fl[n++] = i - start;
            start = i + 1;
        }
    }
    return n;
}

static void parse(Dict *d, const unsigned char *buf, int len, int user)
{
    jchar *line = malloc((len + 1) * sizeof(jchar));
    for (int p = 0; p < len;) {
        int q = p;
        while (q < len && buf[q] != '\n')
            q++;
        int e = q;
        if (e > p && buf[e - 1] == '\r')
            e--;
        if (user && e - p > 10 && !memcmp(buf + p, "# version ", 10))
            for (int i = p + 10; i < e && buf[i] >= '0' && buf[i] <= '9'; i++)
                d->version = d->version * 10 + buf[i] - '0';
        int n = u8to16(buf + p, e - p, line);
        p = q + 1;
        jchar *f[32];
        int fl[32];
        if (!n || line[0] == '#')
            continue;
        int nf = split(line, n, f, fl, 32);
        if (line[0] == '@') {
            for (int i = 1; i < nf; i++)
                if (fl[i] && fl[0] > 1)
                    add_link(d, f[0] + 1, fl[0] - 1, f[i], fl[i]);
            continue;
        }
        if (nf < 2 || !fl[0] || !fl[1])
            continue;
        int prio = 3;
        char strokes[16] = "";
        if (nf > 2 && fl[2] > 0 && f[2][0] >= '0' && f[2][0] <= '9')
            prio = f[2][0] - '0';
        for (int i = 0; nf > 3 && i < fl[3] && i < 15; i++)
            strokes[i] = (char)f[3][i];
        add_entry(d, f[0], fl[0], f[1], fl[1], prio, strokes, user);
    }
    free(line);
}

static void read_fd(Dict *d, int fd, int user)
{
    struct stat st;
    if (fd < 0 || fstat(fd, &st) || st.st_size <= 0 || st.st_size > (64 << 20))
        return;
    unsigned char *buf = malloc(st.st_size);
    ssize_t got = 0, r;
    while (got < st.st_size && (r = pread(fd, buf + got, st.st_size - got, got)) > 0)
        got += r;
    parse(d, buf, (int)got, user);
    free(buf);
}

/* A word without strokes takes those of the single-char entry for its first char. */
static void fill_strokes(Dict *d, Entry *e)
{
    if (e->strokes[0] || e->word[0] < 0x80)
        return;
    for (int i = 0; i < d->n; i++)
        if (d->e[i].wlen == 1 && d->e[i].word[0] == e->word[0] && d->e[i].strokes[0]) {
            memcpy(e->strokes, d->e[i].strokes, sizeof(e->strokes));
            return;
        }
}

/* Rewrites the user file with every user entry. Caller holds si_lock. */
static void save_user(Dict *d)
{
    if (d->userFd < 0)
        return;
    size_t cap = 64, len = 0;
    for (int i = 0; i < d->n; i++)
        if (d->e[i].user)
            cap += 3 * (2 * d->e[i].clen + d->e[i].wlen) + 8;
    char *buf = malloc(cap);
    len += sprintf(buf, "# user words\n# version %d\n", d->version);
    for (int i = 0; i < d->n; i++) {
        Entry *e = &d->e[i];
        if (!e->user)
            continue;
        for (int k = 0; k < e->clen; k++) {
            if (k && (e->brk >> k & 1))
                buf[len++] = '\'';
            len += u16to8(&e->code[k], 1, buf + len);
        }
        buf[len++] = '\t';
        len += u16to8(e->word, e->wlen, buf + len);
        len += sprintf(buf + len, "\t%d\n", e->prio);
    }
    if (ftruncate(d->userFd, 0) == 0) {
        size_t off = 0;
        ssize_t w;
        while (off < len && (w = pwrite(d->userFd, buf + off, len - off, off)) > 0)
            off += w;
    }
    free(buf);
}

static void dict_free(Dict *d)
{
    for (int i = 0; i < d->n; i++) {
        free(d->e[i].code);
        free(d->e[i].word);
    }
    for (int i = 0; i < d->nl; i++) {
        free(d->l[i].key);
        free(d->l[i].val);
    }
    if (d->userFd >= 0)
        close(d->userFd);
    free(d->e);
    free(d->l);
    free(d);
}

static Entry *find_word(Dict *d, const jchar *w, int wl)
{
    for (int i = 0; i < d->n; i++)
        if (eqi(d->e[i].word, d->e[i].wlen, w, wl))
            return &d->e[i];
    return NULL;
}

/* ---------- class and instance ---------- */

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_jniInitClass(JNIEnv *env, jclass cls)
{
    fHandle = (*env)->GetFieldID(env, cls, "jniDicHandle", "I");
    fDicOpt = (*env)->GetFieldID(env, cls, "dicOpt", "I");
    jclass c = (*env)->FindClass(env, "java/io/FileDescriptor");
    fFd = (*env)->GetFieldID(env, c, "fd", "I");
    if (!fFd) {
        (*env)->ExceptionClear(env);
        fFd = (*env)->GetFieldID(env, c, "descriptor", "I");
    }
    c = (*env)->FindClass(env, "com/daltedex/smartinput/engine/IDictionary$searchResult");
    fCandidate = (*env)->GetFieldID(env, c, "candidate", "Lcom/daltedex/smartinput/engine/ICandidate;");
    fEvidences = (*env)->GetFieldID(env, c, "displayEvidences", "Ljava/util/List;");
    fFilters = (*env)->GetFieldID(env, c, "filterList", "Ljava/util/List;");
    c = (*env)->FindClass(env, "com/daltedex/smartinput/engine/InputCode");
    fCode = (*env)->GetFieldID(env, c, "code", "I");
    c = (*env)->FindClass(env, "com/daltedex/smartinput/engine/InputHistory");
    fHistWord = (*env)->GetFieldID(env, c, "word", "Ljava/lang/String;");
    c = (*env)->FindClass(env, "com/daltedex/smartinput/engine/IInputContext");
    mGetInputCodes = (*env)->GetMethodID(env, c, "getInputCodes", "()Ljava/util/List;");
    mExpand = (*env)->GetMethodID(env, c, "getKeyCodeExpendResult", "(I)Ljava/lang/String;");
    mHistSize = (*env)->GetMethodID(env, c, "getHistorySize", "()I");
    mGetHistory = (*env)->GetMethodID(env, c, "getHistory", "(I)Lcom/daltedex/smartinput/engine/InputHistory;");
    mGetBihua = (*env)->GetMethodID(env, c, "getBihuaCodes", "()Ljava/util/List;");
    c = (*env)->FindClass(env, "java/util/List");
    mListSize = (*env)->GetMethodID(env, c, "size", "()I");
    mListGet = (*env)->GetMethodID(env, c, "get", "(I)Ljava/lang/Object;");
    c = (*env)->FindClass(env, "java/util/ArrayList");
    alClass = (*env)->NewGlobalRef(env, c);
    mAlInit = (*env)->GetMethodID(env, c, "<init>", "()V");
    mAlAdd = (*env)->GetMethodID(env, c, "add", "(Ljava/lang/Object;)Z");
    stringClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/String"));
    shortArrClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "[S"));
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_jniInitInstance(JNIEnv *env, jobject obj, jint type, jobjectArray fds, jint langType)
{
    Dict *d = calloc(1, sizeof(Dict));
    d->type = type;
    d->langType = langType;
    d->userFd = -1;
    int n = fds ? (*env)->GetArrayLength(env, fds) : 0;
    for (int i = 0; i < n; i++) {
        /* Descriptors opened with openFd point at the package, not at a dictionary file. */
        if ((type == 0 && i == 0) || (type == 2 && (i == 2 || i == 7)))
            continue;
        jobject fdo = (*env)->GetObjectArrayElement(env, fds, i);
        if (!fdo)
            continue;
        int fd = (*env)->GetIntField(env, fdo, fFd);
        (*env)->DeleteLocalRef(env, fdo);
        read_fd(d, fd, i == 1);
        if (i == 1 && fd >= 0)
            d->userFd = dup(fd);
    }
    for (int i = 0; i < d->n; i++)
        fill_strokes(d, &d->e[i]);
    int h = 0;
    pthread_mutex_lock(&si_lock);
    for (int i = 0; i < MAX_DICTS && !h; i++)
        if (!dicts[i]) {
            dicts[i] = d;
            h = d->handle = i + 1;
        }
    pthread_mutex_unlock(&si_lock);
    if (!h)
        dict_free(d);
    (*env)->SetIntField(env, obj, fHandle, h);
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_jniDeinit(JNIEnv *env, jobject obj)
{
    int h = (*env)->GetIntField(env, obj, fHandle);
    pthread_mutex_lock(&si_lock);
    Dict *d = dict_get(h);
    if (d) {
        dicts[h - 1] = NULL;
        dict_free(d);
        for (int i = 0; i < MAX_DICTS; i++)
            for (int j = 0; dicts[i] && j < dicts[i]->nsec; j++)
                if (dicts[i]->sec[j] == h)
                    dicts[i]->sec[j--] = dicts[i]->sec[--dicts[i]->nsec];
    }
    pthread_mutex_unlock(&si_lock);
    (*env)->SetIntField(env, obj, fHandle, 0);
}

/* ---------- search ---------- */

static const char *t9[] = {"abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};

/* Reads the codes of a List<InputCode> into keys; returns the count or -1 on an exception. */
static int read_keys(JNIEnv *env, jobject ctx, jobject list, Key *k)
{
    int n = list ? (*env)->CallIntMethod(env, list, mListSize) : 0;
    if ((*env)->ExceptionCheck(env))
        return -1;
    if (n > MAX_KEYS)
        n = MAX_KEYS;
    for (int i = 0; i < n; i++) {
        jobject ic = (*env)->CallObjectMethod(env, list, mListGet, i);
        if ((*env)->ExceptionCheck(env))
            return -1;
        int c = ic ? (*env)->GetIntField(env, ic, fCode) : 0;
        (*env)->DeleteLocalRef(env, ic);
        Key *key = &k[i];
        memset(key, 0, sizeof(Key));
        key->code = c;
        if (c == 57345 || c == 65590 || c == '\'') {
            key->kind = 1;
        } else if (c == 65591) {
            key->kind = 2;
        } else if (c >= 65585 && c <= 65589) {
            key->set[key->n++] = '1' + (c - 65585);
        } else if (c >= 0x10000) {
            jstring s = ctx ? (*env)->CallObjectMethod(env, ctx, mExpand, c) : NULL;
            if ((*env)->ExceptionCheck(env))
                return -1;
            int len = s ? (*env)->GetStringLength(env, s) : 0;
            jchar buf[MAX_SET];
            if (len > MAX_SET)
                len = MAX_SET;
            if (len)
                (*env)->GetStringRegion(env, s, 0, len, buf);
            (*env)->DeleteLocalRef(env, s);
            if (len && !(len == 1 && buf[0] == (jchar)c)) {
                for (int j = 0; j < len; j++)
                    key->set[key->n++] = lower(buf[j]);
                key->fuzzy = (c >= 0x10001 && c <= 0x10020) || (c >= 0x10091 && c <= 0x1017F);
            } else if (c >= 0x10022 && c <= 0x10029) {
                for (const char *p = t9[c - 0x10022]; *p; p++)
                    key->set[key->n++] = *p;
            }
        } else {
            key->set[key->n++] = lower((jchar)c);
        }
    }
    return n;
}

/* Matches an entry's code against the keys. Whole mode needs every letter key matched (the
 * code may go on: a completion); partial mode also takes a code that ends before the keys do. */
static int match(const Entry *e, const Key *k, int nk, int partial, Hit *h)
{
    int i, p = 0, miss = 0;
    for (i = 0; i < nk; i++) {
        if (k[i].kind == 1) {
            if (partial && p > 0 && p < e->clen && !(e->brk >> p & 1))
                return 0;
            continue;
        }
        if (p == e->clen)
            break;
        if (k[i].kind == 0) {
            int j = 0;
            while (j < k[i].n && k[i].set[j] != e->code[p])
                j++;
            if (j == k[i].n)
                return 0;
            if (j && k[i].fuzzy)
                miss++;
        }
        p++;
    }
    /* No keys at all: every code continues the empty input (Java's prefix search counts on it). */
    if ((!p && nk) || (i < nk && !partial))
        return 0;
    h->e = e;
    h->grp = i < nk ? 2 : p == e->clen ? 0 : 1;
    h->m = p;
    h->miss = miss;
    h->evid = i - (nk && k[0].kind == 1);
    return 1;
}

/* Fuzzy pinyin: the pairs dicOpt's bits 0x100..0x40000 make equal, initials at a syllable's
 * start, finals (fin) at its end. */
static const struct {
    int bit, fin;
    const char *a, *b;
} pairs[] = {
    {0x100, 0, "z", "zh"}, {0x200, 0, "c", "ch"}, {0x400, 0, "s", "sh"}, {0x800, 0, "f", "h"},
    {0x1000, 0, "l", "n"}, {0x40000, 0, "r", "l"}, {0x2000, 1, "an", "ang"}, {0x4000, 1, "en", "eng"},
    {0x8000, 1, "in", "ing"}, {0x10000, 1, "ian", "iang"}, {0x20000, 1, "uan", "uang"}};

/* True when the syllable s (n letters) starts with t, or for a final ends with t as its whole
 * final ("an" ends "fan", not "xian"). */
static int has(const jchar *s, int n, const char *t, int fin)
{
    int l = strlen(t);
    if (l > n)
        return 0;
    s += fin ? n - l : 0;
    for (int i = 0; i < l; i++)
        if (s[i] != t[i])
            return 0;
    return !fin || l == n || !(s[-1] < 128 && strchr("aeiouv", s[-1]));
}

/* Builds spelling variant v of the entry's code under the fuzzy bits: v counts through each
 * syllable's choices of initial and final, 0 being the code itself. Returns its length, or 0
 * when there is no variant v. out holds 3 * clen letters. */
static int variant(const Entry *e, int fz, int v, jchar *out, uint64_t *brk)
{
    int n = 0;
    *brk = 0;
    for (int s = 0, t; s < e->clen; s = t) {
        for (t = s + 1; t < e->clen && !(e->brk >> t & 1); t++)
            ;
        const char *alt[2][3] = {{""}, {""}};
        int cut[2][3] = {{0}, {0}}, na[2] = {1, 1};
        for (int i = 0; i < (int)(sizeof(pairs) / sizeof(pairs[0])); i++) {
            int f = pairs[i].fin, b = has(e->code + s, t - s, pairs[i].b, f);
            if ((fz & pairs[i].bit) && (b || has(e->code + s, t - s, pairs[i].a, f))) {
                alt[f][na[f]] = b ? pairs[i].a : pairs[i].b;
                cut[f][na[f]++] = strlen(b ? pairs[i].b : pairs[i].a);
            }
        }
        int ci = v % na[0], cf = v / na[0] % na[1];
        v /= na[0] * na[1];
        if (s && n < 64)
            *brk |= (uint64_t)1 << n;
        for (const char *c = alt[0][ci]; *c; c++)
            out[n++] = *c;
        for (int i = s + cut[0][ci]; i < t - cut[1][cf]; i++)
            out[n++] = e->code[i];
        for (const char *c = alt[1][cf]; *c; c++)
            out[n++] = *c;
    }
    return v ? 0 : n;
}

/* The entry as the hit matched it: itself, or its fuzzy variant built in tmp and buf. */
static const Entry *hit_entry(const Hit *h, int fz, Entry *tmp, jchar *buf)
{
    if (!h->var)
        return h->e;
    *tmp = *h->e;
    tmp->code = buf;
    tmp->clen = variant(h->e, fz, h->var, buf, &tmp->brk);
    return tmp;
}

static int hit_cmp(const void *a, const void *b)
{
    const Hit *x = a, *y = b;
    /* Whole-input matches first, and among them those typed without neighbour letters. */
    if ((x->grp == 2) != (y->grp == 2))
        return (x->grp == 2) - (y->grp == 2);
    if (x->miss != y->miss)
        return x->miss - y->miss;
    if (x->grp != y->grp)
        return x->grp - y->grp;
    if (!x->var != !y->var)
        return !y->var - !x->var;
    if (x->m != y->m)
        return y->m - x->m;
    if (x->e->prio != y->e->prio)
        return y->e->prio - x->e->prio;
    if (x->e->uses != y->e->uses)
        return y->e->uses - x->e->uses;
    return x->e->order - y->e->order;
}

static int strokes_ok(const Entry *e, const char *digits)
{
    for (int i = 0; digits[i]; i++)
        if (!e->strokes[i] || (digits[i] != '*' && digits[i] != e->strokes[i]))
            return 0;
    return 1;
}

static int collect(const Dict *d, const Key *k, int nk, int partial, int fz, const char *strokes, Hit *out, int max)
{
    int n = 0;
    for (int i = 0; i < d->n && n < max; i++) {
        const Entry *e = &d->e[i];
        int found = match(e, k, nk, partial, &out[n]);
        out[n].var = 0;
        /* Fuzzy pinyin: the entry is also tried as each spelling it has under the enabled pairs. */
        jchar buf[3 * MAX_KEYS];
        Entry ve = *e;
        Hit h;
        for (int v = 1; fz && e->clen <= MAX_KEYS && (ve.clen = variant(e, fz, v, buf, &ve.brk)); v++) {
            ve.code = buf;
            h.var = v;
            if (match(&ve, k, nk, partial, &h) && (!found || hit_cmp(&h, &out[n]) < 0)) {
                h.e = e;
                out[n] = h;
                found = 1;
            }
        }
        if (found && strokes_ok(e, strokes))
            out[n++].d = d;
    }
    qsort(out, n, sizeof(Hit), hit_cmp);
    return n;
}

/* Copies hits into items, skipping words already taken; returns the new count. */
static int take(SiItem *items, int n, const Hit *h, int nh, int suffix)
{
    for (int i = 0; i < nh && n < MAX_RESULTS; i++) {
        const jchar *w = h[i].e->word + (suffix ? h[i].off : 0);
        int wl = h[i].e->wlen - (suffix ? h[i].off : 0), j = 0;
        while (j < n && !eqi(items[j].word, items[j].wlen, w, wl))
            j++;
        if (j < n)
            continue;
        items[n] = (SiItem){dup16(w, wl), wl, h[i].e->prio, suffix ? 0 : h[i].evid, h[i].d->langType, h[i].d->handle};
        n++;
    }
    return n;
}

static jobject new_list(JNIEnv *env, const jchar *s, int len)
{
    jobject l = (*env)->NewObject(env, alClass, mAlInit);
    jstring js = (*env)->NewString(env, s, len);
    if (l && js)
        (*env)->CallBooleanMethod(env, l, mAlAdd, js);
    (*env)->DeleteLocalRef(env, js);
    return l;
}

static void search(JNIEnv *env, jobject obj, jobject ctx, jobject res)
{
    Key k[MAX_KEYS];
    char strokes[MAX_KEYS + 1] = "";
    jobject cand = res ? (*env)->GetObjectField(env, res, fCandidate) : NULL;
    if (!si_is_candidate(env, cand))
        return;
    jobject list = ctx ? (*env)->CallObjectMethod(env, ctx, mGetInputCodes) : NULL;
    if ((*env)->ExceptionCheck(env))
        return;
    int nk = read_keys(env, ctx, list, k);
    if (nk < 0)
        return;
    Key bk[MAX_KEYS];
    jobject blist = ctx ? (*env)->CallObjectMethod(env, ctx, mGetBihua) : NULL;
    if ((*env)->ExceptionCheck(env))
        return;
    int nb = read_keys(env, NULL, blist, bk);
    if (nb < 0)
        return;
    for (int i = 0, j = 0; i < nb; i++)
        if (bk[i].kind != 1) {
            strokes[j++] = bk[i].kind == 2 ? '*' : bk[i].set[0];
            strokes[j] = 0;
        }
    int opt = (*env)->GetIntField(env, obj, fDicOpt), h = (*env)->GetIntField(env, obj, fHandle);
    int letters = 0, ambiguous = 0;
    for (int i = 0; i < nk; i++)
        if (k[i].kind != 1) {
            letters++;
            ambiguous |= k[i].n > 1;
        }

    SiItem *items = malloc(MAX_RESULTS * sizeof(SiItem));
    int n = 0, lt = 0, nf = 0, splen = 0;
    jchar spell[2 * MAX_KEYS], filters[20][MAX_KEYS];
    int flen[20];
    pthread_mutex_lock(&si_lock);
    Dict *d = dict_get(h);
    if (d && (letters || !nk)) {
        Hit *hits = malloc((d->n + 1) * sizeof(Hit));
        /* Fuzzy pinyin for the pinyin dictionary only. */
        int fz = d->type == 1 ? opt & 0x7FF00 : 0;
        int nh = collect(d, k, nk, d->type != 0, fz, strokes, hits, d->n), full = 0;
        while (full < nh && hits[full].grp < 2)
            full++;
        n = take(items, 0, hits, full, 0);
        lt = d->langType;
        /* The spelling shown for the input: the top word's code, then each key's first letter. */
        Entry tmp;
        jchar vb[3 * MAX_KEYS];
        const Entry *top = nh ? hit_entry(&hits[0], fz, &tmp, vb) : NULL;
        for (int i = 0, p = 0; i < nk; i++) {
            if (k[i].kind == 1) {
                if (i)
                    spell[splen++] = '\'';
            } else {
                spell[splen++] = top && p < hits[0].m ? top->code[p] : k[i].n ? k[i].set[0] : (jchar)k[i].code;
                p++;
            }
        }
        /* Filters: the distinct first syllables of the matches, when keys have several letters. */
        for (int i = 0; ambiguous && d->type != 0 && i < nh && nf < 20; i++) {
            const Entry *e = hit_entry(&hits[i], fz, &tmp, vb);
            int s = 1;
            while (s < e->clen && !(e->brk >> s & 1))
                s++;
            if (s > hits[i].m)
                continue;
            int j = 0;
            while (j < nf && !(flen[j] == s && !memcmp(filters[j], e->code, s * sizeof(jchar))))
                j++;
            if (j == nf) {
                memcpy(filters[nf], e->code, s * sizeof(jchar));
                flen[nf++] = s;
            }
        }
        /* Mixed input: full matches of the attached dictionaries go before the partial ones. */
        for (int s = 0; (opt & 1) && s < d->nsec; s++) {
            Dict *sd = dict_get(d->sec[s]);
            if (!sd)
                continue;
            Hit *sh = malloc((sd->n + 1) * sizeof(Hit));
            n = take(items, n, sh, collect(sd, k, nk, 0, 0, strokes, sh, sd->n), 0);
            free(sh);
        }
        n = take(items, n, hits + full, nh - full, 0);
        free(hits);
    }
    pthread_mutex_unlock(&si_lock);

    si_slot_fill(env, cand, items, n);
    jobject ev = NULL, fl = NULL;
    if ((lt == 257 || lt == 260) && splen)
        ev = new_list(env, spell, splen);
    if (nf) {
        fl = (*env)->NewObject(env, alClass, mAlInit);
        for (int i = 0; fl && i < nf; i++) {
            jstring js = (*env)->NewString(env, filters[i], flen[i]);
            (*env)->CallBooleanMethod(env, fl, mAlAdd, js);
            (*env)->DeleteLocalRef(env, js);
        }
    }
    if ((*env)->ExceptionCheck(env))
        return;
    (*env)->SetObjectField(env, res, fEvidences, ev);
    (*env)->SetObjectField(env, res, fFilters, fl);
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_jniSearch(JNIEnv *env, jobject obj, jobject ctx, jobject res)
{
    search(env, obj, ctx, res);
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_jniSearchForward(JNIEnv *env, jobject obj, jobject ctx, jobject res)
{
    search(env, obj, ctx, res);
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_jniAfterWordSelected(JNIEnv *env, jobject obj, jobject ctx)
{
}

static int pred_cmp(const void *a, const void *b)
{
    const Hit *x = a, *y = b;
    if (x->e->prio != y->e->prio)
        return y->e->prio - x->e->prio;
    if (x->e->uses != y->e->uses)
        return y->e->uses - x->e->uses;
    return x->e->order - y->e->order;
}

/* Next words after the newest history word: Chinese words that go on from it (their rest),
 * then its linked words. */
JNIEXPORT void JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_JNIretrieveNextWordCandidates(JNIEnv *env, jobject obj, jobject ctx, jobject res)
{
    jobject cand = res ? (*env)->GetObjectField(env, res, fCandidate) : NULL;
    if (!si_is_candidate(env, cand))
        return;
    int hl = 0, n = 0;
    jchar *hw = NULL;
    if (ctx && (*env)->CallIntMethod(env, ctx, mHistSize) > 0) {
        jobject hist = (*env)->CallObjectMethod(env, ctx, mGetHistory, 0);
        if (hist)
            hw = jstr(env, (*env)->GetObjectField(env, hist, fHistWord), &hl);
    }
    if ((*env)->ExceptionCheck(env)) {
        free(hw);
        return;
    }
    SiItem *items = malloc(MAX_RESULTS * sizeof(SiItem));
    pthread_mutex_lock(&si_lock);
    Dict *d = dict_get((*env)->GetIntField(env, obj, fHandle));
    if (d && hl) {
        Hit *hits = malloc((d->n + 1) * sizeof(Hit));
        int nh = 0;
        for (int i = 0; d->langType >= 257 && d->langType <= 260 && i < d->n; i++) {
            const Entry *e = &d->e[i];
            if (e->wlen > hl && eqi(e->word, hl, hw, hl))
                hits[nh++] = (Hit){.e = e, .d = d, .off = hl};
        }
        qsort(hits, nh, sizeof(Hit), pred_cmp);
        n = take(items, 0, hits, nh, 1);
        for (int i = 0; i < d->nl && n < MAX_RESULTS; i++)
            if (eqi(d->l[i].key, d->l[i].klen, hw, hl)) {
                Entry le = {.word = d->l[i].val, .wlen = d->l[i].vlen};
                Hit lh = {.e = &le, .d = d};
                n = take(items, n, &lh, 1, 1);
            }
        free(hits);
    }
    pthread_mutex_unlock(&si_lock);
    free(hw);
    si_slot_fill(env, cand, items, n);
    (*env)->SetObjectField(env, res, fEvidences, NULL);
    (*env)->SetObjectField(env, res, fFilters, NULL);
}

/* ---------- learning and word queries ---------- */

JNIEXPORT jint JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_JNIaddWordtoDictionary(JNIEnv *env, jobject obj, jstring index, jstring word)
{
    int il, wl, ret = -1;
    jchar *idx = jstr(env, index, &il), *w = jstr(env, word, &wl);
    pthread_mutex_lock(&si_lock);
    Dict *d = dict_get((*env)->GetIntField(env, obj, fHandle));
    Entry *e = d && il && wl ? find_word(d, w, wl) : NULL;
    if (e) {
        e->uses++;
        if (e->user)
            save_user(d);
        ret = 0;
    } else if (d && il && wl) {
        jchar code[256];
        int cl = 0, ok = (d->type == 1 || d->type == 3) && idx[0] >= 0x80;
        /* A Chinese index (committed text) is spelt with each char's own code; a char the
         * dictionary has no code for leaves the index itself as the code. */
        if (ok) {
            for (int i = 0; i < il && ok; i++) {
                ok = 0;
                for (int j = 0; j < d->n && !ok; j++) {
                    Entry *c = &d->e[j];
                    if (c->wlen == 1 && c->word[0] == idx[i] && cl + c->clen + 1 < 256) {
                        if (cl)
                            code[cl++] = '\'';
                        memcpy(code + cl, c->code, c->clen * sizeof(jchar));
                        cl += c->clen;
                        ok = 1;
                    }
                }
            }
        }
        if (!ok) {
            cl = il < 256 ? il : 255;
            memcpy(code, idx, cl * sizeof(jchar));
        }
        if ((e = add_entry(d, code, cl, w, wl, 3, NULL, 1))) {
            fill_strokes(d, e);
            save_user(d);
            ret = 0;
        }
    }
    pthread_mutex_unlock(&si_lock);
    free(idx);
    free(w);
    return ret;
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_JNIisWordExists(JNIEnv *env, jobject obj, jstring index, jstring word)
{
    int wl;
    jchar *w = jstr(env, word, &wl);
    pthread_mutex_lock(&si_lock);
    Dict *d = dict_get((*env)->GetIntField(env, obj, fHandle));
    int r = d && find_word(d, w, wl);
    pthread_mutex_unlock(&si_lock);
    free(w);
    return r;
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_JNIisUserDefinedWord(JNIEnv *env, jobject obj, jstring word, jint len)
{
    int wl, r = 0;
    jchar *w = jstr(env, word, &wl);
    pthread_mutex_lock(&si_lock);
    Dict *d = dict_get((*env)->GetIntField(env, obj, fHandle));
    for (int i = 0; d && i < d->n && !r; i++)
        r = d->e[i].user && eqi(d->e[i].word, d->e[i].wlen, w, wl);
    pthread_mutex_unlock(&si_lock);
    free(w);
    return r;
}

/* Removes the word (a shipped word only from memory); -1 when the dictionary has no such word. */
JNIEXPORT jint JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_JNIremoveWordfromDictionary(JNIEnv *env, jobject obj, jstring word, jint len)
{
    int wl, r = -1;
    jchar *w = jstr(env, word, &wl);
    pthread_mutex_lock(&si_lock);
    Dict *d = dict_get((*env)->GetIntField(env, obj, fHandle));
    Entry *e = d ? find_word(d, w, wl) : NULL;
    if (e) {
        int user = e->user;
        free(e->code);
        free(e->word);
        memmove(e, e + 1, (d->n - (e - d->e) - 1) * sizeof(Entry));
        d->n--;
        if (user)
            save_user(d);
        r = 0;
    }
    pthread_mutex_unlock(&si_lock);
    free(w);
    return r;
}

JNIEXPORT jint JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_JNIretrieveWordPriority(JNIEnv *env, jobject obj, jstring word, jint len)
{
    int wl, r = 0;
    jchar *w = jstr(env, word, &wl);
    pthread_mutex_lock(&si_lock);
    Dict *d = dict_get((*env)->GetIntField(env, obj, fHandle));
    Entry *e = d ? find_word(d, w, wl) : NULL;
    if (e)
        r = e->prio;
    pthread_mutex_unlock(&si_lock);
    free(w);
    return r;
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_JNIadjustWordPriority(JNIEnv *env, jobject obj, jstring word, jboolean absolutely, jint value)
{
    int wl;
    jchar *w = jstr(env, word, &wl);
    pthread_mutex_lock(&si_lock);
    Dict *d = dict_get((*env)->GetIntField(env, obj, fHandle));
    Entry *e = d ? find_word(d, w, wl) : NULL;
    if (e && absolutely) {
        e->prio = value < 0 ? 0 : value > 7 ? 7 : value;
        if (e->user)
            save_user(d);
    } else if (e) {
        e->uses++;
    }
    pthread_mutex_unlock(&si_lock);
    free(w);
}

/* ---------- linked words ---------- */

/* Linked words of word: all of them (k < 0) or only the k-th. */
static jobjectArray links(JNIEnv *env, jobject obj, jstring word, int k)
{
    int wl, n = 0;
    jchar *w = jstr(env, word, &wl);
    Link found[64];
    pthread_mutex_lock(&si_lock);
    Dict *d = dict_get((*env)->GetIntField(env, obj, fHandle));
    for (int i = 0; d && i < d->nl && n < 64; i++)
        if (eqi(d->l[i].key, d->l[i].klen, w, wl)) {
            found[n] = d->l[i];
            found[n].val = dup16(d->l[i].val, d->l[i].vlen);
            n++;
        }
    pthread_mutex_unlock(&si_lock);
    free(w);
    int from = k < 0 ? 0 : k, count = k < 0 ? n : k < n ? 1 : 0;
    jobjectArray arr = (*env)->NewObjectArray(env, count, stringClass, NULL);
    for (int i = 0; arr && i < count; i++) {
        jstring s = (*env)->NewString(env, found[from + i].val, found[from + i].vlen);
        (*env)->SetObjectArrayElement(env, arr, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    for (int i = 0; i < n; i++)
        free(found[i].val);
    return arr;
}

JNIEXPORT jobjectArray JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_JNIgetLinkedWordsbyIndex(JNIEnv *env, jobject obj, jstring word, jint composeLevel)
{
    return links(env, obj, word, composeLevel < 0 ? 64 : composeLevel);
}

JNIEXPORT jobjectArray JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_JNIgetLinkedWords(JNIEnv *env, jobject obj, jstring word)
{
    return links(env, obj, word, -1);
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_JNIhasLinkedWords(JNIEnv *env, jobject obj, jstring word, jint len)
{
    jobjectArray a = links(env, obj, word, -1);
    return a && (*env)->GetArrayLength(env, a) > 0;
}

/* ---------- mixed input, version, the rest ---------- */

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_JNIattachSecondaryDictionary(JNIEnv *env, jobject obj, jobject other)
{
    int h = (*env)->GetIntField(env, obj, fHandle), o = other ? (*env)->GetIntField(env, other, fHandle) : 0;
    pthread_mutex_lock(&si_lock);
    Dict *d = dict_get(h);
    int j = 0;
    while (d && j < d->nsec && d->sec[j] != o)
        j++;
    if (d && o && o != h && j == d->nsec && d->nsec < MAX_SEC)
        d->sec[d->nsec++] = o;
    pthread_mutex_unlock(&si_lock);
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_JNIdetachSecondaryDictionary(JNIEnv *env, jobject obj, jobject other)
{
    int h = (*env)->GetIntField(env, obj, fHandle), o = other ? (*env)->GetIntField(env, other, fHandle) : 0;
    pthread_mutex_lock(&si_lock);
    Dict *d = dict_get(h);
    for (int j = 0; d && j < d->nsec; j++)
        if (d->sec[j] == o)
            d->sec[j--] = d->sec[--d->nsec];
    pthread_mutex_unlock(&si_lock);
}

JNIEXPORT jint JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_JNIgetDictionaryVersion(JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&si_lock);
    Dict *d = dict_get((*env)->GetIntField(env, obj, fHandle));
    int v = d ? d->version : 0;
    pthread_mutex_unlock(&si_lock);
    return v;
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_JNIsetDictionaryVersion(JNIEnv *env, jobject obj, jint ver)
{
    pthread_mutex_lock(&si_lock);
    Dict *d = dict_get((*env)->GetIntField(env, obj, fHandle));
    if (d) {
        d->version = ver;
        save_user(d);
    }
    pthread_mutex_unlock(&si_lock);
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_isCandidateFromDictionary(JNIEnv *env, jobject obj, jint handle)
{
    return handle != 0 && handle == (*env)->GetIntField(env, obj, fHandle);
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_isValidDictionaryCode(JNIEnv *env, jobject obj, jshortArray code, jstring wordCode, jshortArray out)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_isAbbreviationMatchingCode(JNIEnv *env, jobject obj, jshortArray code, jstring wordCode, jshortArray out)
{
    return JNI_FALSE;
}

JNIEXPORT jobjectArray JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_queryDictionaryCode(JNIEnv *env, jobject obj, jshortArray code, jstring wordCode)
{
    return (*env)->NewObjectArray(env, 0, shortArrClass, NULL);
}

JNIEXPORT jchar JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_chs2cht(JNIEnv *env, jclass cls, jchar c)
{
    return si_chs2cht(c);
}

JNIEXPORT jchar JNICALL Java_com_daltedex_smartinput_langpack_jni_Dictionary_cht2chs(JNIEnv *env, jclass cls, jchar c)
{
    return si_cht2chs(c);
}
