/* Renderer stand-in for the native video library (libmxvideo) that MXGLView loads: the four
 * MXGLRenderJNI functions, each drawing nothing and returning 0. */
#include <jni.h>

JNIEXPORT jlong JNICALL Java_com_belrazo_mxvideo_render_MXGLRenderJNI_glRenderOnSurfaceCreated(
        JNIEnv *env, jclass cls, jobject view) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_belrazo_mxvideo_render_MXGLRenderJNI_glRenderOnSurfaceChanged(
        JNIEnv *env, jclass cls, jobject view, jint width, jint height) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_belrazo_mxvideo_render_MXGLRenderJNI_glRenderDrawScene(
        JNIEnv *env, jclass cls, jobject view, jlong buffers, jint width, jint height) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_belrazo_mxvideo_render_MXGLRenderJNI_glDetachedFromWindow(
        JNIEnv *env, jclass cls, jobject view) {
    return 0;
}
