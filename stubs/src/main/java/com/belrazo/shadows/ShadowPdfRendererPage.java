package com.belrazo.shadows;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for a page of the platform's PDF renderer (see ShadowPdfRenderer): rendering fills the
 * bitmap plain white, as a blank page would.
 */
@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {
    private ShadowPdfRenderer mRenderer;
    private boolean mClosed;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        mRenderer = Shadow.extract(renderer);
    }

    /**
     * Unlike Android, which draws the page clipped and transformed and rejects an unknown
     * renderMode, this stub ignores destClip, transform and renderMode.
     */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        if (mClosed) {
            throw new IllegalStateException("Already closed");
        }
        if (destination.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("Unsupported pixel format");
        }
        destination.eraseColor(Color.WHITE);
    }

    @Implementation
    protected void close() {
        if (mClosed) {
            throw new IllegalStateException("Already closed");
        }
        mClosed = true;
        mRenderer.onPageClosed();
    }

    @Implementation
    protected void finalize() {
    }
}
