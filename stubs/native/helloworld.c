/* Stand-in for the game engine's native library "helloworld" (Cocos2d-x game code).
 * Only PlatformMgr.nativeCall is provided: every call from Java answers "Result=Success".
 * It prints nothing: PlatformMgr already logs each call. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_obdero_platform_api_PlatformMgr_nativeCall(JNIEnv *env, jclass cls, jstring action, jstring request) {
    (void) cls; (void) action; (void) request;
    return (*env)->NewStringUTF(env, "Result=Success");
}
