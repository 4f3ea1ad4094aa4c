/*
 * A page view for media pages that shows a downloaded background image, a progress bar over it and
 * a play button. It owns one presenter created at construction; on attach it hands the presenter
 * the BinderPage stored in the view tag and registers itself as the view, and on detach it
 * unregisters. The presenter calls back into the background, progress and play methods, and play
 * requests leave as events posted on the shared core bus.
 */
package com.belrazo.binder.ui.page.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.page.layer.BackgroundLayer;
import com.belrazo.binder.ui.pager.HScroller;
import com.belrazo.binder.ui.pager.VScroller;

public class MediaPageContainer extends PageContainer implements MediaPageView, View.OnClickListener {

    private MediaPagePresenter mPresenter;
    private VScroller mVScrollView;
    private HScroller mHScrollView;
    private BackgroundLayer mBackgroundLayer;
    private ActionLayer mTopLayer;
    private ImageButton mPlayBtn;

    public MediaPageContainer(Context context) {
        super(context);
        init();
    }

    public MediaPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediaPageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Object obj = super.getTag();
        if (obj instanceof BinderPage) {
            // The page has to reach the presenter before onViewCreate, which throws
            // IllegalStateException if no page has ever been set.
            mPresenter.initialize((BinderPage) obj);
        }
        mPresenter.onViewCreate(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the presenter's view reference is dropped; the presenter and its cached background
        // path survive, so a later attach shows the background without downloading again.
        mPresenter.onViewDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play:
                if (mPresenter != null) {
                    mPresenter.playOnline();
                }
                break;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_media_page;
    }

    @Override
    public void showBackground(String path) {
        if (mBackgroundLayer != null) {
            // The path is handed over as a URI, so a plain file path or a content URI both go
            // through Uri.parse.
            mBackgroundLayer.setImageURI(Uri.parse(path));
        }
    }

    @Override
    public void showProgress() {
        if (mTopLayer != null) {
            mTopLayer.showProgress();
        }
    }

    @Override
    public void hideProgress() {
        if (mTopLayer != null) {
            mTopLayer.hideProgress();
        }
    }

    @Override
    public void setProgress(int bytes, int totalBytes) {
        if (mTopLayer != null) {
            mTopLayer.setProgress(bytes, totalBytes);
        }
    }

    @Override
    public void playVideo(String uri) {
        // Codes 502 and 503 are the only thing telling video from audio on the bus; the URI
        // travels as the event payload.
        CoreEvent evt = CoreEvent.obtain(this, 502, uri);
        CoreBusProvider.getInstance().post(evt);
    }

    @Override
    public void playAudio(String uri) {
        CoreEvent evt = CoreEvent.obtain(this, 503, uri);
        CoreBusProvider.getInstance().post(evt);
    }

    private void init() {
        mBackgroundLayer = super.findViewById(R.id.background);
        mTopLayer = super.findViewById(R.id.top);

        mPlayBtn = super.findViewById(R.id.btn_play);
        mPlayBtn.setOnClickListener(this);

        // One presenter for the life of the container, kept across detach and reattach.
        mPresenter = new MediaPagePresenterImpl();
    }
}
