package com.belrazo.binder.ui.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Base view of the page containers. Every constructor inflates {@link #getLayoutRes()} into this
 * view, so subclasses can look their views up right after super().
 */
public abstract class PageContainer extends FrameLayout {

    public PageContainer(Context context) {
        super(context);
        init();
    }

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected abstract int getLayoutRes();

    private void init() {
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this);
    }
}
