/* Constant.getString(): the API key, from the environment variable OWM_APP_ID, or "" when unset. */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL
Java_com_ralvilor_openweathermap_Common_Constant_getString(JNIEnv *env, jclass cls)
{
    const char *key = getenv("OWM_APP_ID");
    return (*env)->NewStringUTF(env, key ? key : "");
}
