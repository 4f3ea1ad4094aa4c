package com.belrazo.shadows;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the platform's PDF renderer (its native engine doesn't run under Robolectric): a
 * Robolectric shadow of android.graphics.pdf.PdfRenderer that reads the file and counts its page
 * objects; its pages (ShadowPdfRendererPage) fill the bitmap plain. Registered with shadows= in
 * robolectric.properties.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    @RealObject
    private PdfRenderer mRealRenderer;
    private ParcelFileDescriptor mInput;
    private int mPageCount;
    private boolean mClosed;
    private boolean mPageOpen;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The descriptor stays open: the renderer owns it and closes it in close().
        InputStream in = new FileInputStream(input.getFileDescriptor());
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        String text = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        for (Matcher m = PAGE.matcher(text); m.find(); ) {
            mPageCount++;
        }
        mInput = input;
    }

    @Implementation
    protected int getPageCount() {
        throwIfClosed();
        return mPageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        throwIfClosed();
        if (mPageOpen) {
            throw new IllegalStateException("Current page not closed");
        }
        if (index < 0 || index >= mPageCount) {
            throw new IllegalArgumentException("Invalid page index");
        }
        try {
            Constructor<PdfRenderer.Page> c =
                    PdfRenderer.Page.class.getDeclaredConstructor(PdfRenderer.class, int.class);
            c.setAccessible(true);
            PdfRenderer.Page page = c.newInstance(mRealRenderer, index);
            mPageOpen = true;
            return page;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void close() {
        throwIfClosed();
        mClosed = true;
        try {
            mInput.close();
        } catch (IOException | RuntimeException e) {
            // Robolectric's descriptor closes its file first, then fails on java.io internals
            // unless the JVM opens them to it: the file is closed either way.
        }
    }

    @Implementation
    protected void finalize() {
    }

    void onPageClosed() {
        mPageOpen = false;
    }

    private void throwIfClosed() {
        if (mClosed) {
            throw new IllegalStateException("Already closed");
        }
    }
}
