/*
 * A frame layout that inflates a layout holding a progress bar into itself and offers show, hide
 * and byte-count progress calls on that bar. Each of the four constructors calls init, so the bar
 * reference is set before any progress method can run.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belrazo.binder.R;

/**
 * A layer shows action views, such as progress bar.
 */
public class ActionLayer extends FrameLayout {

    /**
     * Looked up from the inflated layout in init and used by every public method.
     */
    private ProgressBar mProgressBar;

    public ActionLayer(Context context) {
        super(context);
        init();
    }

    public ActionLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void showProgress() {
        mProgressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        mProgressBar.setVisibility(GONE);
    }

    public void setProgress(int bytes, int totalBytes) {
        // Max is set first because a ProgressBar clamps progress to its current maximum, so 1500
        // of 2000 set in the other order against an old max of 100 would show as full.
        mProgressBar.setMax(totalBytes);
        mProgressBar.setProgress(bytes);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_top_layer, this);
        mProgressBar = super.findViewById(R.id.progress);
    }
}
