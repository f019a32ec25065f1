/* Plain stand-in for the app's native library that holds its ad ids: it decodes nothing and holds
 * no id; it returns seven blank ids (one space each) joined by "::". */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_dm_apps_videopenaamlikhe_FireBaseInitializeApp_StringADMobCode(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, " :: :: :: :: :: :: ");
}
