/*
 * Static native entry points that mirror the GL renderer lifecycle: surface creation, resize,
 * per-frame drawing and window detachment, each receiving the calling view as an untyped object.
 */
package com.belrazo.mxvideo.render;

public class MXGLRenderJNI {
    public static native long glRenderOnSurfaceCreated(Object view);

    public static native long glRenderOnSurfaceChanged(Object view, int width, int height);

    public static native long glRenderDrawScene(Object view,
                                                long buffersData,
                                                int width,
                                                int height);

    public static native long glDetachedFromWindow(Object view);

}
