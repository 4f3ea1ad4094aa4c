/*
 * A GLSurfaceView that sets up an OpenGL ES 2.0 context and hands its surface lifecycle and
 * per-frame drawing to native code loaded once when the class initializes. Unless a static
 * renderer was set before construction, the built-in renderer forwards each GL-thread callback to
 * the native methods with this view, then to an optional RendererCallback. Frames are drawn only
 * on request, and mDetached gates those requests between attach and detach.
 */
package com.belrazo.mxvideo.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MXGLView extends GLSurfaceView {
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Starts true, so RequestRender does nothing until onAttachedToWindow runs.
     */
    private boolean mDetached = true;
    /**
     * Opaque value held for callers through the accessors below.
     */
    private long mRenderHandle;
    /**
     * Set to this in init so the inner renderer can hand the outer view to the native calls.
     */
    private MXGLView ThisPointer = null;

    static {
        final String MXVIDEO_SO = "mxvideo";

        try {
            System.loadLibrary(MXVIDEO_SO);
        } catch (final Exception e) {
            Log.w(MXVIDEO_SO, "Failed to load native library: " + e.toString());
        }
    }

    /**
     * Takes effect only for views constructed afterwards, because init reads the static field
     * once; it replaces the built-in native-forwarding renderer.
     */
    public static void setDefaultRenderer(GLSurfaceView.Renderer render) {
        renderer = render;
    }

    public long getRenderHandle() {
        return mRenderHandle;
    }

    public void setRenderHandle(long renderHandle) {
        this.mRenderHandle = renderHandle;
    }

    /**
     * Drops the request while detached, so frames are queued only between onAttachedToWindow and
     * onDetachedFromWindow.
     */
    public void RequestRender() {
        if(!mDetached) {
            requestRender();
        }
    }
    private static Renderer renderer = null;

    public MXGLView(Context context) {
        super(context);
        init(true, 16, 0);
    }
    public MXGLView(Context context, AttributeSet attrib) {
        super(context, attrib);
        init(true, 16, 0);
    }
    private void init(boolean translucent, int depth, int stencil) {
        // Must come before setRenderer, which starts the GL thread; GLSurfaceView rejects a client
        // version set afterwards.
        this.setEGLContextClientVersion(2);
        ThisPointer = this;
        Log.d("Render Info", "FlatVideoView, init");
        // Wraps the GL interface passed to the renderer so each call through it is checked with
        // glGetError.
        setDebugFlags(DEBUG_CHECK_GL_ERROR);
        if(renderer == null) {
            setRenderer(new VideoPlayerRender());
        } else {
            setRenderer(renderer);
        }
        // A frame is drawn only after requestRender or a surface change, not continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("Render Info", "FlatVideoView, SurfaceCreated");
        super.surfaceCreated(holder);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("Render Info", "FlatVideoView, SurfaceDestroyed");
        super.surfaceDestroyed(holder);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDetached = false;
    }
    protected void onDetachedFromWindow() {
        Log.d("Render Info", "FlatVideoView, onDetachedFromWindow");
        // Cleared before the superclass detach so no new frames are requested; native code is
        // notified last.
        mDetached = true;
        super.onDetachedFromWindow();
        MXGLRenderJNI.glDetachedFromWindow(ThisPointer);
    }

    private class VideoPlayerRender implements Renderer {
        /**
         * Zero means no measurement window has started yet.
         */
        private long mStartTime = 0;
        private int mFrames = 0;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Log.d("Render Info", "FlatVideoView, Callback-onSurfaceCreated");
            MXGLRenderJNI.glRenderOnSurfaceCreated(ThisPointer);
            if (mRenderCallback != null)
                mRenderCallback.onSurfaceCreated();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h) {
            Log.d("Render Info", "FlatVideoView, Callback-onSurfaceChanged");
            // Cached so each onDrawFrame passes the current surface size to native drawing.
            mWidth = w;
            mHeight = h;
            MXGLRenderJNI.glRenderOnSurfaceChanged(ThisPointer, w, h);
            if (mRenderCallback != null)
                mRenderCallback.onSurfaceChanged(w, h);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Exceptions from native drawing are caught, so the framebuffer reset, callback and
            // frame count below still run.
            try {
                MXGLRenderJNI.glRenderDrawScene(ThisPointer, 0, mWidth, mHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rebinds the default framebuffer in case native drawing left an offscreen one bound.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,0);

            if (mRenderCallback != null)
                mRenderCallback.onDrawFrame();

            mFrames++;

            long time = SystemClock.uptimeMillis();
            if (mStartTime == 0) {
                mStartTime = time;
            } else {
                long deltaTime = time - mStartTime;
                // Example: 120 frames over 2400 ms gives 1000 * 120 / 2400 = 50 fps; then the
                // count and window restart.
                if (deltaTime > 2000) {
                    double fRenderFps = (1000.0 * mFrames) / deltaTime;
                    Log.d("Render Info", "FlatVideoView, RenderFps is " + fRenderFps +
                            " and View width is " + mWidth + ", View height is " + mHeight);

                    mFrames = 0;
                    mStartTime = time;
                }
            }
        }
    }

    public interface RendererCallback {
        public void onSurfaceCreated();
        public void onSurfaceChanged(int width, int height);
        public void onDrawFrame();
        public void OnRequestRender(MXGLView view, int glFormat ,int bufferType);
    }

    /**
     * Null-checked before each use, so leaving it unset just skips the extra callbacks.
     */
    protected RendererCallback mRenderCallback;

    public void setRendererCallback(RendererCallback callback) {
        this.mRenderCallback = callback;
    }
}
