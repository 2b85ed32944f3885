/*
 * Stand-in for libfungame, the game engine's native library, which is not rebuilt here.
 * It implements only the natives that the Java code calls, and each answers plainly:
 * a setting getter hands back the default it is given, a test switch is off, and
 * Extension.decrypt decodes nothing (it hands back what it is given).
 */
#include <jni.h>

JNIEXPORT jfloat JNICALL Java_com_lanvavo_diguogameshow_AppConfig_getStaTARate(JNIEnv *env, jclass cls) {
    return 100.0f;
}

JNIEXPORT jboolean JNICALL Java_com_lanvavo_diguogameshow_AppConfig_getGameFunctionSettingBool(
        JNIEnv *env, jclass cls, jstring key, jboolean defaultValue) {
    return defaultValue;
}

JNIEXPORT jstring JNICALL Java_com_lanvavo_diguogameshow_AppConfig_getGameFunctionSettingString(
        JNIEnv *env, jclass cls, jstring key, jstring defaultValue) {
    return defaultValue;
}

JNIEXPORT jfloat JNICALL Java_com_lanvavo_diguogameshow_AppConfig_getGameFunctionSettingFloat(
        JNIEnv *env, jclass cls, jstring key, jfloat defaultValue) {
    return defaultValue;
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
