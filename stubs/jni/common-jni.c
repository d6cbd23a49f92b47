/*
 * Stand-in for the app's native library "common-jni" (loaded by net/Api).
 * The real library is not available; this one only provides Api.nativeHandle,
 * which looks at each HTTP response and leaves it unchanged.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_valsaro_weshop_net_Api_nativeHandle(JNIEnv *env, jobject self, jobject response)
{
    (void) env;
    (void) self;
    (void) response;
}
