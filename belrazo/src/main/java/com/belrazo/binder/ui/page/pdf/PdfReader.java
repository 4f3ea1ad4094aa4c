package com.belrazo.binder.ui.page.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders the pages of one local PDF file with the platform's PdfRenderer. The last bitmap it
 * made is recycled when another size is asked for and on close.
 */
public class PdfReader {
    private static final Logger logger = LoggerFactory.getLogger(PdfReader.class);

    private PdfRenderer mRenderer;
    private Bitmap mBitmap;

    /**
     * Opens the file, closing any document opened before. A file that can't be read leaves the
     * reader without a document.
     */
    public void open(String path) {
        close();
        try {
            mRenderer = new PdfRenderer(ParcelFileDescriptor.open(new File(path),
                    ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (IOException | SecurityException e) {
            logger.error("open(), path={}", path, e);
        }
    }

    /**
     * Returns the page drawn at the given size, or null with no document or no such page.
     */
    public Bitmap getBitmap(int page, int width, int height) {
        if (mRenderer == null || page < 0 || page >= mRenderer.getPageCount()) {
            return null;
        }
        if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
            recycle();
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        mBitmap.eraseColor(Color.WHITE);
        PdfRenderer.Page pdfPage = mRenderer.openPage(page);
        pdfPage.render(mBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        pdfPage.close();
        return mBitmap;
    }

    public void close() {
        if (mRenderer != null) {
            mRenderer.close();
            mRenderer = null;
        }
        recycle();
    }

    private void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
