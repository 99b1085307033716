/* Stand-in for the SDK's native utility library (csdk): random timestamps and the single task scheduler. */
#define _DEFAULT_SOURCE
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

struct sched { struct sched *next; char *id; jobject listener; long pending; };
struct task { long seq; struct timespec until; char id[]; };

static JavaVM *vm;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv;
static struct sched *head;
static long lastSeq;
static unsigned seed;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    pthread_condattr_t a;
    vm = jvm;
    seed = (unsigned) time(NULL) ^ (unsigned) getpid();
    pthread_condattr_init(&a);
    pthread_condattr_setclock(&a, CLOCK_MONOTONIC);
    pthread_cond_init(&cv, &a);
    pthread_condattr_destroy(&a);
    return JNI_VERSION_1_8;
}

static int pick(int n) {
    pthread_mutex_lock(&mu);
    int r = rand_r(&seed) % n;
    pthread_mutex_unlock(&mu);
    return r;
}

/* startDate is yyyy-MM-dd; the day is in [startDate, startDate + range), the hour in
   [startHour, startHour + hourRange) within 0..23, the minute in [startMinute, 59] on startHour, else in [0, 59]. */
JNIEXPORT jobject JNICALL Java_com_fenterio_commerce_csdkutility_RandomGenerator_generateRandomTimestampByDate_1(
        JNIEnv *env, jobject self, jstring startDate, jint range, jint startHour, jint hourRange, jint startMinute) {
    int y = 0, m = 0, d = 0, n = 0;
    const char *s;
    if (!startDate || range <= 0 || hourRange <= 0 || startHour < 0 || hourRange > 24 - startHour
            || startMinute < 0 || startMinute > 59 || !(s = (*env)->GetStringUTFChars(env, startDate, NULL)))
        return NULL;
    int ok = s[0] >= '0' && s[0] <= '9' && sscanf(s, "%4d-%2d-%2d%n", &y, &m, &d, &n) == 3 && n == 10 && !s[n];
    (*env)->ReleaseStringUTFChars(env, startDate, s);
    struct tm t = { .tm_year = y - 1900, .tm_mon = m - 1, .tm_mday = d, .tm_hour = 12 };
    timegm(&t);
    if (!ok || t.tm_year != y - 1900 || t.tm_mon != m - 1 || t.tm_mday != d)
        return NULL;
    t.tm_mday += pick(range);
    timegm(&t);
    int hour = startHour + pick(hourRange);
    int minute = hour == startHour ? startMinute + pick(60 - startMinute) : pick(60);
    jclass c = (*env)->FindClass(env, "com/fenterio/commerce/csdkutility/ECLSimpleDate");
    jmethodID init = c ? (*env)->GetMethodID(env, c, "<init>", "(IIIII)V") : NULL;
    return init ? (*env)->NewObject(env, c, init, t.tm_year + 1900, t.tm_mon, t.tm_mday, hour, minute) : NULL;
}

static struct sched **slot(const char *id) {
    struct sched **p = &head;
    while (*p && strcmp((*p)->id, id)) p = &(*p)->next;
    return p;
}

static char *copyId(JNIEnv *env, jstring id) {
    const char *s = id ? (*env)->GetStringUTFChars(env, id, NULL) : NULL;
    char *c = s ? strdup(s) : NULL;
    if (s) (*env)->ReleaseStringUTFChars(env, id, s);
    return c;
}

static void call(JNIEnv *env, jobject listener, const char *name) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener), name, "()V");
    if (m) (*env)->CallVoidMethod(env, listener, m);
}

static void callOnThread(JNIEnv *env, jobject listener, const char *name) {
    call(env, listener, name);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
}

static void *runTask(void *arg) {
    struct task *t = arg;
    struct sched *s;
    JNIEnv *env;
    jobject listener = NULL;
    int timedOut = 0, attached = (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL) == JNI_OK;
    pthread_mutex_lock(&mu);
    while ((s = *slot(t->id)) && s->pending == t->seq && !timedOut)
        timedOut = pthread_cond_timedwait(&cv, &mu, &t->until) == ETIMEDOUT;
    if (s && s->pending == t->seq) {
        s->pending = 0;
        listener = attached ? (*env)->NewLocalRef(env, s->listener) : NULL;
    }
    pthread_mutex_unlock(&mu);
    if (listener) {
        callOnThread(env, listener, "onWaitFinished");
        callOnThread(env, listener, "onScheduleSucceeded");
    }
    if (attached) (*vm)->DetachCurrentThread(vm);
    free(t);
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_fenterio_commerce_csdkutility_SingleTaskSchedulerManager_initializeScheduler_1(
        JNIEnv *env, jobject self, jstring id, jobject listener) {
    char *c = listener ? copyId(env, id) : NULL;
    if (!c) return JNI_FALSE;
    pthread_mutex_lock(&mu);
    struct sched **p = slot(c), *s = *p ? NULL : calloc(1, sizeof *s);
    if (s) {
        s->id = c;
        s->listener = (*env)->NewGlobalRef(env, listener);
        *p = s;
    }
    pthread_mutex_unlock(&mu);
    if (!s) free(c);
    return s ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_fenterio_commerce_csdkutility_SingleTaskSchedulerManager_removeScheduler_1(
        JNIEnv *env, jobject self, jstring id) {
    char *c = copyId(env, id);
    if (!c) return JNI_FALSE;
    jobject canceled = NULL;
    pthread_mutex_lock(&mu);
    struct sched **p = slot(c), *s = *p;
    if (s) {
        *p = s->next;
        if (s->pending) {
            canceled = (*env)->NewLocalRef(env, s->listener);
            pthread_cond_broadcast(&cv);
        }
        (*env)->DeleteGlobalRef(env, s->listener);
    }
    pthread_mutex_unlock(&mu);
    free(c);
    if (!s) return JNI_FALSE;
    free(s->id);
    free(s);
    if (canceled) call(env, canceled, "onCanceled");
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_fenterio_commerce_csdkutility_SingleTaskSchedulerManager_scheduleTask_1(
        JNIEnv *env, jobject self, jstring id, jint waitTimeInMillis) {
    char *c = copyId(env, id);
    if (!c) return JNI_FALSE;
    struct task *t = malloc(sizeof *t + strlen(c) + 1);
    jobject failed = NULL;
    int started = 0;
    pthread_t th;
    pthread_mutex_lock(&mu);
    struct sched *s = *slot(c);
    if (s && t && !s->pending && waitTimeInMillis >= 0) {
        strcpy(t->id, c);
        clock_gettime(CLOCK_MONOTONIC, &t->until);
        t->until.tv_sec += waitTimeInMillis / 1000 + (t->until.tv_nsec + waitTimeInMillis % 1000 * 1000000L) / 1000000000L;
        t->until.tv_nsec = (t->until.tv_nsec + waitTimeInMillis % 1000 * 1000000L) % 1000000000L;
        t->seq = ++lastSeq;
        if (!pthread_create(&th, NULL, runTask, t)) {
            pthread_detach(th);
            s->pending = t->seq;
            started = 1;
        }
    }
    if (s && !started) failed = (*env)->NewLocalRef(env, s->listener);
    pthread_mutex_unlock(&mu);
    free(c);
    if (started) return JNI_TRUE;
    free(t);
    if (failed) call(env, failed, "onScheduleFailed");
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_fenterio_commerce_csdkutility_SingleTaskSchedulerManager_cancelTask_1(
        JNIEnv *env, jobject self, jstring id) {
    char *c = copyId(env, id);
    if (!c) return JNI_FALSE;
    jobject canceled = NULL;
    pthread_mutex_lock(&mu);
    struct sched *s = *slot(c);
    if (s && s->pending) {
        s->pending = 0;
        canceled = (*env)->NewLocalRef(env, s->listener);
        pthread_cond_broadcast(&cv);
    }
    pthread_mutex_unlock(&mu);
    free(c);
    if (!canceled) return JNI_FALSE;
    call(env, canceled, "onCanceled");
    return JNI_TRUE;
}
