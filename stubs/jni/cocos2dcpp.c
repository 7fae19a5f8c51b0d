/*
 * Stand-in for the game's native library, libcocos2dcpp (the C++ game on cocos2d-x is not here).
 * It implements every native method that the Java side declares: each logs its name and arguments
 * through android.util.Log, tag "cocos2dcpp", one line a call. getLocalizedText answers the id as
 * text ("#3012"), since the game's text tables are not here either.
 */
#include <jni.h>
#include <stdio.h>

static void log_line(JNIEnv *env, const char *line)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, line));
}

/* Appends the Java string, or "null", to buf after a space. */
static void append(JNIEnv *env, char *buf, size_t size, jstring text)
{
    size_t used = 0;
    while (buf[used]) used++;
    if (text == NULL) {
        snprintf(buf + used, size - used, " null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    snprintf(buf + used, size - used, " %s", chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT void JNICALL Java_com_valtavia_secretgarden_AudioRecorder_nativeOnPlayComplete(JNIEnv *env, jclass cls)
{
    log_line(env, "nativeOnPlayComplete");
}

JNIEXPORT void JNICALL Java_com_valtavia_secretgarden_UMShareActivity_loginAuthCallBack(JNIEnv *env, jclass cls,
        jboolean ok, jstring platform, jstring openid, jstring name, jstring icon)
{
    char line[2048];
    snprintf(line, sizeof line, "loginAuthCallBack %s", ok ? "true" : "false");
    append(env, line, sizeof line, platform);
    append(env, line, sizeof line, openid);
    append(env, line, sizeof line, name);
    append(env, line, sizeof line, icon);
    log_line(env, line);
}

JNIEXPORT void JNICALL Java_com_valtavia_secretgarden_UMShareActivity_shareCallBack(JNIEnv *env, jclass cls, jint result)
{
    char line[64];
    snprintf(line, sizeof line, "shareCallBack %d", (int) result);
    log_line(env, line);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_AppActivity_amazonPayCallBack(JNIEnv *env, jclass cls, jint result)
{
    char line[64];
    snprintf(line, sizeof line, "amazonPayCallBack %d", (int) result);
    log_line(env, line);
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_cpp_AppActivity_getLocalizedText(JNIEnv *env, jclass cls, jint id)
{
    char text[32];
    snprintf(text, sizeof text, "#%d", (int) id);
    char line[64];
    snprintf(line, sizeof line, "getLocalizedText %d", (int) id);
    log_line(env, line);
    return (*env)->NewStringUTF(env, text);
}
