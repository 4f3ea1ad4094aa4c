/*
 * Sets up an image page's views: the base constructor inflates layout_image_page, then each
 * constructor here looks up the annotation view and the top layer in it. The PageView progress
 * calls go to the top layer, and subclasses draw the background into mAnnotationView.
 */
package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.util.AttributeSet;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.PageView;
import com.belrazo.binder.ui.page.layer.ActionLayer;

/**
 * Page container whose page is drawn into an annotation view, with the download progress shown
 * on the top layer. Subclasses show the background.
 */
public abstract class ImagePageContainer extends PageContainer implements PageView {

    protected AnnotationView mAnnotationView;
    private ActionLayer mTopLayer;

    public ImagePageContainer(Context context) {
        super(context);
        init();
    }

    public ImagePageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImagePageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected int getLayoutRes() {
        // The base constructor calls this before any constructor body of this class runs, so it
        // must not read this class's fields.
        return R.layout.layout_image_page;
    }

    @Override
    public void showProgress() {
        // This works only after construction, and only if the layout has a view with id top;
        // otherwise mTopLayer is null.
        mTopLayer.showProgress();
    }

    @Override
    public void hideProgress() {
        mTopLayer.hideProgress();
    }

    @Override
    public void setProgress(int bytes, int totalBytes) {
        mTopLayer.setProgress(bytes, totalBytes);
    }

    /**
     * This must run after super(), because only then is the layout inflated and the ids can be
     * found.
     */
    private void init() {
        mAnnotationView = super.findViewById(R.id.annotation);
        mTopLayer = super.findViewById(R.id.top);
    }
}
