/*
 * An image page view that renders the first PDF page to a bitmap sized to the view and hands it to
 * the inherited annotation view as its background. The presenter supplies a file path through
 * showBackground, which opens the path in the reader and renders; the first non-zero size also
 * triggers a render. Unlike the media container, the presenter and reader are released on detach,
 * the annotation background is cleared, and both objects are rebuilt on the next attach.
 */
package com.belrazo.binder.ui.page.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.image.ImagePageContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfPageContainer extends ImagePageContainer implements PdfPageView {
    private static final Logger logger = LoggerFactory.getLogger(PdfPageContainer.class);

    private PdfPagePresenter mPresenter;
    private PdfReader mReader;
    private int mViewWidth;
    private int mViewHeight;

    public PdfPageContainer(Context context) {
        super(context);
        init();
    }

    public PdfPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PdfPageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first non-zero size renders; later size changes just record the new size, and
        // the bitmap keeps its old dimensions until the next showBackground.
        if (mViewWidth == 0 && mViewHeight == 0 && w > 0 && h > 0) {
            mViewWidth = w;
            mViewHeight = h;
            render();
        } else if (w > 0 && h > 0) {
            mViewWidth = w;
            mViewHeight = h;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        logger.debug("init()");
        // Detach nulls the presenter and reader, so a reattached view needs both created again
        // here.
        if (mPresenter == null) {
            init();
        }
        Object obj = super.getTag();
        if (obj instanceof BinderPage) {
            mPresenter.initialize((BinderPage) obj);
        }
        mPresenter.onViewCreate(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        logger.debug("onDetachedFromWindow()");
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
            mPresenter = null;
        }
        if (mAnnotationView != null) {
            // Clears the rendered page from the annotation view before the reader that produced it
            // is closed.
            mAnnotationView.showBackground(null);
        }
        if (mReader != null) {
            mReader.close();
            mReader = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void showBackground(String path) {
        if (!TextUtils.isEmpty(path) && mReader != null) {
            // An empty path skips opening but still renders, using whatever the reader already
            // holds.
            mReader.open(path);
        }
        render();
    }

    private void render() {
        logger.debug("render()");
        if (mAnnotationView == null) {
            logger.warn("render(), <mAnnotationView> is null!");
            return;
        }
        if (mViewWidth > 0 && mViewHeight > 0) {
            // Page index 0 is drawn at the current view size, for example 1080 by 1920 pixels.
            Bitmap bitmap = mReader.getBitmap(0, mViewWidth, mViewHeight);
            if (bitmap != null && !bitmap.isRecycled()) {
                mAnnotationView.showBackground(bitmap);
            } else {
                logger.warn("render(), <bitmap> is null or recycled!");
                // A missing or recycled bitmap clears the background instead of leaving a stale
                // page on screen.
                mAnnotationView.showBackground(null);
            }
        }
    }

    /**
     * The reader and presenter are created with the instance, and again on attach after a detach
     * released them.
     */
    private void init() {
        logger.debug("init()");
        mReader = new PdfReader();
        mPresenter = new PdfPagePresenterImpl();
    }
}
