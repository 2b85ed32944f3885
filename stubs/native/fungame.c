/*
 * Stand-in for libfungame, the game engine's native library, which is not rebuilt here.
 * It implements only the natives that the Java code calls, and each answers plainly:
 * a setting getter answers from the game configuration that AppConfig.getCache reads
 * (its game_function_setting, and sta_ta_rate), else the default it is given; a test
 * switch is off, and Extension.decrypt decodes nothing (it hands back what it is given).
 */
#include <jni.h>

static jmethodID method(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
}

/* AppConfig.getCache(the application), or its object under name when name is not NULL; NULL when absent. */
static jobject config(JNIEnv *env, jclass appConfig, const char *name) {
    jclass thread = (*env)->FindClass(env, "android/app/ActivityThread");
    jobject app = (*env)->CallStaticObjectMethod(env, thread,
            (*env)->GetStaticMethodID(env, thread, "currentApplication", "()Landroid/app/Application;"));
    if (app == NULL) return NULL;
    jobject json = (*env)->CallStaticObjectMethod(env, appConfig, (*env)->GetStaticMethodID(env, appConfig,
            "getCache", "(Landroid/content/Context;)Lorg/json/JSONObject;"), app);
    if (json == NULL || name == NULL) return json;
    return (*env)->CallObjectMethod(env, json, method(env, json, "optJSONObject", "(Ljava/lang/String;)Lorg/json/JSONObject;"),
            (*env)->NewStringUTF(env, name));
}

JNIEXPORT jfloat JNICALL Java_com_lanvavo_diguogameshow_AppConfig_getStaTARate(JNIEnv *env, jclass cls) {
    jobject json = config(env, cls, NULL);
    return json == NULL ? 100.0f : (jfloat) (*env)->CallDoubleMethod(env, json,
            method(env, json, "optDouble", "(Ljava/lang/String;D)D"), (*env)->NewStringUTF(env, "sta_ta_rate"), 100.0);
}

JNIEXPORT jboolean JNICALL Java_com_lanvavo_diguogameshow_AppConfig_getGameFunctionSettingBool(
        JNIEnv *env, jclass cls, jstring key, jboolean defaultValue) {
    jobject settings = config(env, cls, "game_function_setting");
    return settings == NULL ? defaultValue : (*env)->CallBooleanMethod(env, settings,
            method(env, settings, "optBoolean", "(Ljava/lang/String;Z)Z"), key, defaultValue);
}

JNIEXPORT jstring JNICALL Java_com_lanvavo_diguogameshow_AppConfig_getGameFunctionSettingString(
        JNIEnv *env, jclass cls, jstring key, jstring defaultValue) {
    jobject settings = config(env, cls, "game_function_setting");
    return settings == NULL ? defaultValue : (*env)->CallObjectMethod(env, settings,
            method(env, settings, "optString", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;"), key, defaultValue);
}

JNIEXPORT jfloat JNICALL Java_com_lanvavo_diguogameshow_AppConfig_getGameFunctionSettingFloat(
        JNIEnv *env, jclass cls, jstring key, jfloat defaultValue) {
    jobject settings = config(env, cls, "game_function_setting");
    return settings == NULL ? defaultValue : (jfloat) (*env)->CallDoubleMethod(env, settings,
            method(env, settings, "optDouble", "(Ljava/lang/String;D)D"), key, (jdouble) defaultValue);
}

JNIEXPORT jboolean JNICALL Java_com_cocos2d_melteno_template_DDJni_isTestOn(JNIEnv *env, jclass cls, jstring name) {
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_cocos2d_melteno_template_DDJni_getAppVersionCode(JNIEnv *env, jclass cls) {
    return 1;
}

JNIEXPORT jstring JNICALL Java_com_lanvavo_diguogameshow_Extension_decrypt(JNIEnv *env, jclass cls, jstring content) {
    return content;
}
