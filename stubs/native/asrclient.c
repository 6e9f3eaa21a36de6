/* Stand-in for the native speech recogniser client libasrclient (com.quararex.vii.nativeAsrClient): recognises on the device instead of a server; each voiced stretch of the 16-bit mono PCM fed becomes one word, the musical note of its mean pitch (e.g. a 440 Hz hum gives "A4"). */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_WORDS 256
#define FRAMES_PER_SECOND 25    /* analysis frames of 40 ms */
#define VOICE_RMS 500.0         /* frame level (of 32768) above which a frame counts as voiced */
#define WORD_GAP_FRAMES 3       /* 120 ms of quiet end a word */
#define MIN_WORD_FRAMES 2       /* shorter voiced stretches (clicks) give no word */

/* option ids of setValueInt / setValueString */
enum { OPT_SPEECH_DETECTION = 0, OPT_DETECTION_TIMEOUT = 1, OPT_MAX_SPEECH_LENGTH = 2,
       OPT_RESULT_FORMAT = 5, OPT_COUNT = 16, OPT_APPID = 101 };

typedef struct session {
    jobject owner;                  /* global reference to the nativeAsrClient */
    struct session *next;
    char host[256];
    int port, rate, started, ended;
    int options[OPT_COUNT];
    char appid[128];
    short *frame;                   /* samples of the frame being filled */
    int frame_len, frame_fill;
    int odd_byte, has_odd_byte;     /* a sample split across two chunks */
    long frames;                    /* whole frames analysed */
    long quiet_run;                 /* frames since the last voiced one */
    int in_word, word_frames, word_pitched, word_gap;
    double word_pitch_sum;
    long word_start;
    int words;
    char word[MAX_WORDS][8];
    long word_begin_ms[MAX_WORDS], word_end_ms[MAX_WORDS];
    char *result;
} session;

static session *sessions;
static pthread_mutex_t sessions_lock = PTHREAD_MUTEX_INITIALIZER;

static session *find(JNIEnv *env, jobject obj)
{
    session *s;
    pthread_mutex_lock(&sessions_lock);
    for (s = sessions; s != NULL; s = s->next)
        if ((*env)->IsSameObject(env, s->owner, obj))
            break;
    pthread_mutex_unlock(&sessions_lock);
    return s;
}

static void reset(session *s)
{
    s->started = s->ended = 0;
    s->frame_fill = s->has_odd_byte = 0;
    s->frames = s->quiet_run = 0;
    s->in_word = s->word_gap = 0;
    s->words = 0;
}

/* Pitch in Hz of one frame by autocorrelation over 60..1000 Hz, 0 when it has no clear period. */
static double frame_pitch(const short *x, int n, int rate)
{
    double mean = 0, r0 = 0, best = 0, prev, next, shift;
    int i, lag, best_lag = 0, min_lag = rate / 1000, max_lag = rate / 60;
    double *r;

    if (max_lag >= n - 1)
        max_lag = n - 2;
    if (min_lag < 2 || max_lag <= min_lag)
        return 0;
    r = calloc(max_lag + 2, sizeof(double));
    for (i = 0; i < n; i++)
        mean += x[i];
    mean /= n;
    for (i = 0; i < n; i++)
        r0 += (x[i] - mean) * (x[i] - mean);
    for (lag = min_lag - 1; lag <= max_lag + 1; lag++) {
        double sum = 0;
        for (i = 0; i + lag < n; i++)
            sum += (x[i] - mean) * (x[i + lag] - mean);
        r[lag] = sum;
        if (lag >= min_lag && lag <= max_lag && sum > best) {
            best = sum;
            best_lag = lag;
        }
    }
    if (best_lag == 0 || r0 <= 0 || best < 0.3 * r0) {
        free(r);
        return 0;
    }
    /* parabola through the peak and its neighbours for a fractional period */
    prev = r[best_lag - 1];
    next = r[best_lag + 1];
    shift = (prev - 2 * best + next) != 0 ? 0.5 * (prev - next) / (prev - 2 * best + next) : 0;
    free(r);
    return rate / (best_lag + shift);
}

static void end_word(session *s)
{
    static const char *names[] = { "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B" };
    s->in_word = 0;
    if (s->word_frames < MIN_WORD_FRAMES || s->word_pitched == 0 || s->words >= MAX_WORDS)
        return;
    {
        /* nearest note: MIDI 69 is A4 at 440 Hz; a quarter tone is a factor of 2^(1/24) */
        double hz = s->word_pitch_sum / s->word_pitched, ref = 440.0;
        int midi = 69;
        while (hz > ref * 1.0293022366 && midi < 127) {
            ref *= 1.0594630944;
            midi++;
        }
        while (hz < ref / 1.0293022366 && midi > 0) {
            ref /= 1.0594630944;
            midi--;
        }
        snprintf(s->word[s->words], sizeof s->word[0], "%s%d", names[midi % 12], midi / 12 - 1);
        s->word_begin_ms[s->words] = s->word_start * 1000 / FRAMES_PER_SECOND;
        s->word_end_ms[s->words] = (s->word_start + s->word_frames) * 1000 / FRAMES_PER_SECOND;
        s->words++;
    }
}

static void analyse_frame(session *s)
{
    double energy = 0;
    int i;
    for (i = 0; i < s->frame_len; i++)
        energy += (double)s->frame[i] * s->frame[i];
    if (energy / s->frame_len > VOICE_RMS * VOICE_RMS) {
        double hz = frame_pitch(s->frame, s->frame_len, s->rate);
        if (!s->in_word) {
            s->in_word = 1;
            s->word_frames = s->word_pitched = 0;
            s->word_pitch_sum = 0;
            s->word_start = s->frames;
        }
        s->word_frames += s->word_gap + 1;
        s->word_gap = 0;
        if (hz > 0) {
            s->word_pitch_sum += hz;
            s->word_pitched++;
        }
        s->quiet_run = 0;
    } else {
        s->quiet_run++;
        if (s->in_word && ++s->word_gap >= WORD_GAP_FRAMES) {
            s->word_gap = 0;
            end_word(s);
        }
    }
    s->frames++;
}

JNIEXPORT jint JNICALL Java_com_quararex_vii_nativeAsrClient_init(JNIEnv *env, jobject obj,
        jstring host, jshort port, jint rate)
{
    session *s = find(env, obj);
    const char *h;

    if (s == NULL) {
        s = calloc(1, sizeof(session));
        s->owner = (*env)->NewGlobalRef(env, obj);
        s->options[OPT_SPEECH_DETECTION] = 1;
        s->options[OPT_DETECTION_TIMEOUT] = 2000;
        s->options[OPT_MAX_SPEECH_LENGTH] = 120;
        pthread_mutex_lock(&sessions_lock);
        s->next = sessions;
        sessions = s;
        pthread_mutex_unlock(&sessions_lock);
    }
    h = host != NULL ? (*env)->GetStringUTFChars(env, host, NULL) : NULL;
    snprintf(s->host, sizeof s->host, "%s", h != NULL ? h : "");
    if (h != NULL)
        (*env)->ReleaseStringUTFChars(env, host, h);
    s->port = port;
    s->rate = rate > 0 ? rate : 16000;
    s->frame_len = s->rate / FRAMES_PER_SECOND;
    free(s->frame);
    s->frame = calloc(s->frame_len, sizeof(short));
    reset(s);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_quararex_vii_nativeAsrClient_setValueString(JNIEnv *env, jobject obj,
        jint key, jstring value)
{
    session *s = find(env, obj);
    const char *v;

    if (s == NULL)
        return -1;
    if (key == OPT_APPID) {
        v = value != NULL ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
        snprintf(s->appid, sizeof s->appid, "%s", v != NULL ? v : "");
        if (v != NULL)
            (*env)->ReleaseStringUTFChars(env, value, v);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_quararex_vii_nativeAsrClient_setValueInt(JNIEnv *env, jobject obj,
        jint key, jint value)
{
    session *s = find(env, obj);

    if (s == NULL || key < 0 || key >= OPT_COUNT)
        return -1;
    s->options[key] = value;
    return 0;
}

/* 0 started; -1 init was not called (nothing to talk to); -8 no application id to authorise. */
JNIEXPORT jint JNICALL Java_com_quararex_vii_nativeAsrClient_start(JNIEnv *env, jobject obj)
{
    session *s = find(env, obj);

    if (s == NULL || s->host[0] == '\0')
        return -1;
    if (s->appid[0] == '\0')
        return -8;
    reset(s);
    s->started = 1;
    return 0;
}

/* 0 audio taken; -1 no session started; -6 the maximum speech length is reached; -7 with speech
   detection on, the detection timeout passed in quiet. */
JNIEXPORT jint JNICALL Java_com_quararex_vii_nativeAsrClient_recognize(JNIEnv *env, jobject obj,
        jbyteArray data, jint length)
{
    session *s = find(env, obj);
    jbyte *bytes;
    int i;

    if (s == NULL || !s->started || data == NULL)
        return -1;
    if (length > (*env)->GetArrayLength(env, data))
        length = (*env)->GetArrayLength(env, data);
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    for (i = 0; i < length; i++) {
        unsigned char b = (unsigned char)bytes[i];
        if (!s->has_odd_byte) {
            s->odd_byte = b;
            s->has_odd_byte = 1;
            continue;
        }
        s->has_odd_byte = 0;
        s->frame[s->frame_fill++] = (short)(s->odd_byte | (b << 8));
        if (s->frame_fill == s->frame_len) {
            analyse_frame(s);
            s->frame_fill = 0;
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    if (s->frames >= (long)s->options[OPT_MAX_SPEECH_LENGTH] * FRAMES_PER_SECOND)
        return -6;
    if (s->options[OPT_SPEECH_DETECTION] != 0
            && s->quiet_run * 1000 / FRAMES_PER_SECOND >= s->options[OPT_DETECTION_TIMEOUT])
        return -7;
    return 0;
}

/* Ends the audio and makes the final result: 0 when it holds a word, 1 when nothing was
   recognised, -1 with no session started. */
JNIEXPORT jint JNICALL Java_com_quararex_vii_nativeAsrClient_stop(JNIEnv *env, jobject obj)
{
    session *s = find(env, obj);
    char *out;
    size_t size, len = 0;
    int i;

    if (s == NULL || !s->started)
        return -1;
    if (s->frame_fill > 0) {
        /* the last part frame, padded with quiet */
        memset(s->frame + s->frame_fill, 0, (s->frame_len - s->frame_fill) * sizeof(short));
        analyse_frame(s);
        s->frame_fill = 0;
    }
    if (s->in_word)
        end_word(s);
    s->started = 0;
    s->ended = 1;
    size = 256 + (size_t)s->words * 16;
    out = malloc(size);
    if (s->options[OPT_RESULT_FORMAT] == 1) {
        /* {"sentence_number":"1","sentences":[{"words":["A4"," C5"],"words_in_sentence":2,
           "time_stamp":"[120,960]","end_time_stamp":"960"}]} */
        if (s->words == 0) {
            len += snprintf(out, size, "{\"sentence_number\":\"0\",\"sentences\":[]}");
        } else {
            len += snprintf(out, size, "{\"sentence_number\":\"1\",\"sentences\":[{\"words\":[");
            for (i = 0; i < s->words; i++)
                len += snprintf(out + len, size - len, "%s\"%s%s\"", i ? "," : "", i ? " " : "", s->word[i]);
            snprintf(out + len, size - len, "],\"words_in_sentence\":%d,\"time_stamp\":\"[%ld,%ld]\","
                    "\"end_time_stamp\":\"%ld\"}]}", s->words, s->word_begin_ms[0],
                    s->word_end_ms[s->words - 1], s->word_end_ms[s->words - 1]);
        }
    } else {
        out[0] = '\0';
        for (i = 0; i < s->words; i++)
            len += snprintf(out + len, size - len, "%s%s", i ? " " : "", s->word[i]);
    }
    free(s->result);
    s->result = out;
    return s->words > 0 ? 0 : 1;
}

JNIEXPORT jstring JNICALL Java_com_quararex_vii_nativeAsrClient_getResult(JNIEnv *env, jobject obj)
{
    session *s = find(env, obj);
    return (*env)->NewStringUTF(env, s != NULL && s->result != NULL ? s->result : "");
}

/* Drops the audio of the session without a result. */
JNIEXPORT jint JNICALL Java_com_quararex_vii_nativeAsrClient_cancel(JNIEnv *env, jobject obj)
{
    session *s = find(env, obj);

    if (s == NULL)
        return -1;
    reset(s);
    return 0;
}

JNIEXPORT void JNICALL Java_com_quararex_vii_nativeAsrClient_release(JNIEnv *env, jobject obj)
{
    session *s = find(env, obj), **p;

    if (s == NULL)
        return;
    pthread_mutex_lock(&sessions_lock);
    for (p = &sessions; *p != NULL; p = &(*p)->next)
        if (*p == s) {
            *p = s->next;
            break;
        }
    pthread_mutex_unlock(&sessions_lock);
    (*env)->DeleteGlobalRef(env, s->owner);
    free(s->frame);
    free(s->result);
    free(s);
}

/* Binds the natives as the library loads. A JVM that loads this file from several paths (the test host gives each
   app start its own data folder, into which the app copies it) then has every method served by the copy loaded
   last, so that all of a session's calls reach the same session list. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    static const JNINativeMethod methods[] = {
        { "init", "(Ljava/lang/String;SI)I", (void *)Java_com_quararex_vii_nativeAsrClient_init },
        { "setValueString", "(ILjava/lang/String;)I", (void *)Java_com_quararex_vii_nativeAsrClient_setValueString },
        { "setValueInt", "(II)I", (void *)Java_com_quararex_vii_nativeAsrClient_setValueInt },
        { "start", "()I", (void *)Java_com_quararex_vii_nativeAsrClient_start },
        { "recognize", "([BI)I", (void *)Java_com_quararex_vii_nativeAsrClient_recognize },
        { "stop", "()I", (void *)Java_com_quararex_vii_nativeAsrClient_stop },
        { "getResult", "()Ljava/lang/String;", (void *)Java_com_quararex_vii_nativeAsrClient_getResult },
        { "cancel", "()I", (void *)Java_com_quararex_vii_nativeAsrClient_cancel },
        { "release", "()V", (void *)Java_com_quararex_vii_nativeAsrClient_release },
    };
    JNIEnv *env;
    jclass client;

    (void)reserved;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    client = (*env)->FindClass(env, "com/quararex/vii/nativeAsrClient");
    if (client == NULL || (*env)->RegisterNatives(env, client, methods, sizeof methods / sizeof methods[0]) != 0)
        (*env)->ExceptionClear(env);
    return JNI_VERSION_1_6;
}
