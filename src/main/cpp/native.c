/*
 * The "Native" library behind nativehandle/nativeMethod. Only the methods the app calls are
 * implemented here. The purchase flag lives in the app's default SharedPreferences under the key
 * held in utilitis.SP.IS_PURCHESH_OR_NOT, the same place SP reads it.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libNative.so native.c
 */
#define _POSIX_C_SOURCE 199309L

#include <jni.h>
#include <time.h>

#define MS_PER_DAY 86400000LL

/* Kept for the life of the process only. */
static jlong first_use_time;
static int first_use_known;
static jlong current_time;
static jint message_count;

/* Returns SP.IS_PURCHESH_OR_NOT, or NULL with an exception pending. */
static jstring purchase_key(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "com/mellania/texttransferbetweenmobiledesktop/utilitis/SP");
    if (cls == NULL)
        return NULL;
    jfieldID fid = (*env)->GetStaticFieldID(env, cls, "IS_PURCHESH_OR_NOT", "Ljava/lang/String;");
    jstring key = NULL;
    if (fid != NULL)
        key = (jstring) (*env)->GetStaticObjectField(env, cls, fid);
    (*env)->DeleteLocalRef(env, cls);
    return key;
}

/* Returns PreferenceManager.getDefaultSharedPreferences(context), or NULL with an exception pending. */
static jobject default_prefs(JNIEnv *env, jobject context)
{
    jclass cls = (*env)->FindClass(env, "android/preference/PreferenceManager");
    if (cls == NULL)
        return NULL;
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "getDefaultSharedPreferences",
            "(Landroid/content/Context;)Landroid/content/SharedPreferences;");
    jobject prefs = NULL;
    if (mid != NULL)
        prefs = (*env)->CallStaticObjectMethod(env, cls, mid, context);
    (*env)->DeleteLocalRef(env, cls);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    return prefs;
}

/*
 * Writes the purchase flag in the default preferences through an editor:
 * putBoolean(key, true) when set is non-zero, remove(key) otherwise; then apply().
 * On failure it returns with the Java exception, if any, left pending for the caller.
 */
static void write_flag(JNIEnv *env, jobject context, int set)
{
    jobject prefs = default_prefs(env, context);
    if (prefs == NULL)
        return;
    jclass cls = (*env)->GetObjectClass(env, prefs);
    jmethodID mid = (*env)->GetMethodID(env, cls, "edit", "()Landroid/content/SharedPreferences$Editor;");
    jobject editor = NULL;
    if (mid != NULL)
        editor = (*env)->CallObjectMethod(env, prefs, mid);
    (*env)->DeleteLocalRef(env, cls);
    (*env)->DeleteLocalRef(env, prefs);
    if ((*env)->ExceptionCheck(env) || editor == NULL)
        return;

    jstring key = purchase_key(env);
    if (key != NULL) {
        cls = (*env)->GetObjectClass(env, editor);
        if (set)
            mid = (*env)->GetMethodID(env, cls, "putBoolean",
                    "(Ljava/lang/String;Z)Landroid/content/SharedPreferences$Editor;");
        else
            mid = (*env)->GetMethodID(env, cls, "remove",
                    "(Ljava/lang/String;)Landroid/content/SharedPreferences$Editor;");
        if (mid != NULL) {
            jobject chained = set ? (*env)->CallObjectMethod(env, editor, mid, key, JNI_TRUE)
                               : (*env)->CallObjectMethod(env, editor, mid, key);
            if (chained != NULL)
                (*env)->DeleteLocalRef(env, chained);
        }
        if (!(*env)->ExceptionCheck(env)) {
            mid = (*env)->GetMethodID(env, cls, "apply", "()V");
            if (mid != NULL)
                (*env)->CallVoidMethod(env, editor, mid);
        }
        (*env)->DeleteLocalRef(env, cls);
        (*env)->DeleteLocalRef(env, key);
    }
    (*env)->DeleteLocalRef(env, editor);
}

/* Case 1: billing reported the full version as purchased. Other cases do nothing. */
JNIEXPORT void JNICALL
Java_com_mellania_texttransferbetweenmobiledesktop_nativehandle_nativeMethod_callInappVerification(
        JNIEnv *env, jclass clazz, jobject activity, jint caseNo, jobject context)
{
    (void) clazz;
    (void) activity;
    if (caseNo == 1 && context != NULL)
        write_flag(env, context, 1);
}

/* Whether the full version is bought: the stored flag, false when absent. */
JNIEXPORT jboolean JNICALL
Java_com_mellania_texttransferbetweenmobiledesktop_nativehandle_nativeMethod_FCIP(
        JNIEnv *env, jclass clazz, jobject context)
{
    (void) clazz;
    if (context == NULL)
        return JNI_FALSE;
    jobject prefs = default_prefs(env, context);
    if (prefs == NULL)
        return JNI_FALSE;
    jstring key = purchase_key(env);
    jboolean bought = JNI_FALSE;
    if (key != NULL) {
        jclass cls = (*env)->GetObjectClass(env, prefs);
        jmethodID mid = (*env)->GetMethodID(env, cls, "getBoolean", "(Ljava/lang/String;Z)Z");
        if (mid != NULL)
            bought = (*env)->CallBooleanMethod(env, prefs, mid, key, JNI_FALSE);
        if ((*env)->ExceptionCheck(env))
            bought = JNI_FALSE;
        (*env)->DeleteLocalRef(env, cls);
        (*env)->DeleteLocalRef(env, key);
    }
    (*env)->DeleteLocalRef(env, prefs);
    return bought;
}

/* App verification: a copy under another package name loses the stored flag. */
JNIEXPORT void JNICALL
Java_com_mellania_texttransferbetweenmobiledesktop_nativehandle_nativeMethod_AV(
        JNIEnv *env, jclass clazz, jobject context)
{
    (void) clazz;
    if (context == NULL)
        return;

    jclass cls = (*env)->GetObjectClass(env, context);
    jmethodID mid = (*env)->GetMethodID(env, cls, "getPackageName", "()Ljava/lang/String;");
    jstring packageName = NULL;
    if (mid != NULL)
        packageName = (jstring) (*env)->CallObjectMethod(env, context, mid);
    (*env)->DeleteLocalRef(env, cls);
    if ((*env)->ExceptionCheck(env))
        return;

    cls = (*env)->FindClass(env, "com/mellania/texttransferbetweenmobiledesktop/BuildConfig");
    if (cls == NULL) {
        if (packageName != NULL)
            (*env)->DeleteLocalRef(env, packageName);
        return;
    }
    jfieldID fid = (*env)->GetStaticFieldID(env, cls, "APPLICATION_ID", "Ljava/lang/String;");
    jstring applicationId = NULL;
    if (fid != NULL)
        applicationId = (jstring) (*env)->GetStaticObjectField(env, cls, fid);
    (*env)->DeleteLocalRef(env, cls);
    if (applicationId == NULL) {
        if (packageName != NULL)
            (*env)->DeleteLocalRef(env, packageName);
        return;
    }

    jboolean same = JNI_FALSE;
    if (packageName != NULL) {
        cls = (*env)->GetObjectClass(env, packageName);
        mid = (*env)->GetMethodID(env, cls, "equals", "(Ljava/lang/Object;)Z");
        if (mid != NULL)
            same = (*env)->CallBooleanMethod(env, packageName, mid, applicationId);
        (*env)->DeleteLocalRef(env, cls);
        (*env)->DeleteLocalRef(env, packageName);
    }
    (*env)->DeleteLocalRef(env, applicationId);
    if ((*env)->ExceptionCheck(env) || same)
        return;

    write_flag(env, context, 0);
}

/* Keeps the first-use time. */
JNIEXPORT void JNICALL
Java_com_mellania_texttransferbetweenmobiledesktop_nativehandle_nativeMethod_SDD(
        JNIEnv *env, jclass clazz, jlong time)
{
    (void) env;
    (void) clazz;
    first_use_time = time;
    first_use_known = 1;
}

/* Keeps the current time. */
JNIEXPORT void JNICALL
Java_com_mellania_texttransferbetweenmobiledesktop_nativehandle_nativeMethod_SCD(
        JNIEnv *env, jclass clazz, jlong time)
{
    (void) env;
    (void) clazz;
    current_time = time;
}

/* Sets the current time from the clock, in milliseconds since the epoch. */
JNIEXPORT void JNICALL
Java_com_mellania_texttransferbetweenmobiledesktop_nativehandle_nativeMethod_ST(
        JNIEnv *env, jclass clazz)
{
    (void) env;
    (void) clazz;
    struct timespec now;
    if (clock_gettime(CLOCK_REALTIME, &now) == 0)
        current_time = (jlong) now.tv_sec * 1000 + now.tv_nsec / 1000000;
}

/* Whole days from the first-use time to the current time, 0 while no first-use time is known. */
JNIEXPORT jlong JNICALL
Java_com_mellania_texttransferbetweenmobiledesktop_nativehandle_nativeMethod_CDD(
        JNIEnv *env, jclass clazz)
{
    (void) env;
    (void) clazz;
    if (!first_use_known)
        return 0;
    return (current_time - first_use_time) / MS_PER_DAY;
}

/* The current time last set. */
JNIEXPORT jlong JNICALL
Java_com_mellania_texttransferbetweenmobiledesktop_nativehandle_nativeMethod_GL(
        JNIEnv *env, jclass clazz)
{
    (void) env;
    (void) clazz;
    return current_time;
}

/* Counts the messages received in this run: one more at each call. */
JNIEXPORT jint JNICALL
Java_com_mellania_texttransferbetweenmobiledesktop_nativehandle_nativeMethod_GMS(
        JNIEnv *env, jclass clazz)
{
    (void) env;
    (void) clazz;
    return ++message_count;
}
