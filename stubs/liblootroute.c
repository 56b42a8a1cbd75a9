/*
 * Stand-in for the game's native engine liblootroute (not part of this build): implements MainActivity's two
 * native methods and prints what they receive to the Android log, tag "lootroute-engine", as an engine logs.
 */
#include <jni.h>
#include <string.h>

static void print(JNIEnv *env, const char *line) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "lootroute-engine"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_ixvanor_lootroute_MainActivity_nativeOnAudioFocusChange(JNIEnv *env, jobject self, jboolean hasFocus) {
    print(env, hasFocus ? "audio focus true" : "audio focus false");
}

JNIEXPORT void JNICALL Java_com_ixvanor_lootroute_MainActivity_nativeOnPlayAchievementsLoaded(JNIEnv *env, jobject self, jobjectArray ids) {
    char line[4096] = "achievements unlocked:";
    jsize n = (*env)->GetArrayLength(env, ids);
    for (jsize k = 0; k < n; k++) {
        jstring element = (*env)->GetObjectArrayElement(env, ids, k);
        const char *id = (*env)->GetStringUTFChars(env, element, NULL);
        if (strlen(line) + strlen(id) + 2 < sizeof line) {
            strcat(line, " ");
            strcat(line, id);
        }
        (*env)->ReleaseStringUTFChars(env, element, id);
    }
    print(env, line);
}
