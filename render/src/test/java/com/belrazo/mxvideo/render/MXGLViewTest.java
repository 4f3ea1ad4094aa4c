/*
 * Checks that MXGLView.RequestRender reaches requestRender only while the view is attached to a
 * window. An anonymous subclass counts those calls. RequestRender is called before attaching,
 * after adding the view to the activity's content root and after removing it, and the counts
 * expected are 0, 1 and 1. It also checks that setRendererCallback stores the callback in
 * mRenderCallback.
 */
package com.belrazo.mxvideo.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MXGLViewTest {

    @Test
    public void forwardsRenderRequestsOnlyWhileAttached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array gives the anonymous subclass a counter it can change, since it can
        // only capture effectively final locals.
        int[] requests = new int[1];
        MXGLView view = new MXGLView(activity) {
            @Override
            public void requestRender() {
                requests[0]++;
            }
        };
        MXGLView.RendererCallback callback = new MXGLView.RendererCallback() {
            public void onSurfaceCreated() { }
            public void onSurfaceChanged(int width, int height) { }
            public void onDrawFrame() { }
            public void OnRequestRender(MXGLView v, int glFormat, int bufferType) { }
        };
        view.setRendererCallback(callback);
        assertSame(callback, view.mRenderCallback);

        view.RequestRender();
        assertEquals(0, requests[0]);

        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(view);
        view.RequestRender();
        assertEquals(1, requests[0]);

        // Detaching calls MXGLRenderJNI.glDetachedFromWindow in the stand-in library.
        root.removeView(view);
        view.RequestRender();
        assertEquals(1, requests[0]);
    }
}
