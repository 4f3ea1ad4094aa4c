/*
 * Configures a WebView for JavaScript, pinch zoom without on-screen controls, wide viewport and
 * overview loading, and installs one client that keeps link navigation inside the view and logs
 * page events. After each finished page, the client runs a script that forces the viewport meta
 * tag to device width, adding the tag to the head if it is absent. The client is set at
 * construction, set again on each window attach and removed on detach. Scroll and touch handling
 * keep a flag that any scroll sets and each finger lift clears.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A <tt>WebView</tt> preconfigured for zoomable, JavaScript-enabled page display
 * that forces a device-width viewport once a page has finished loading.
 */
public class EnhancedWebView extends WebView {

    private static Logger logger = LoggerFactory.getLogger(EnhancedWebView.class);

    /**
     * Becomes true on the first scroll change and is reset to false when a touch ends with
     * ACTION_UP.
     */
    private boolean mIsScrolling;
    /**
     * Kept in a field so onAttachedToWindow can install the same client again after
     * onDetachedFromWindow cleared it.
     */
    private WebViewClient mWebViewClient;

    public EnhancedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EnhancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EnhancedWebView(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the client removed on detach, so a view that is detached and reattached gets
        // its page callbacks and viewport script back.
        super.setWebViewClient(mWebViewClient);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the client after detach stops its callbacks, such as the viewport script in
        // onPageFinished, from running against a view no longer on screen. Attaching puts it back.
        super.setWebViewClient(null);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!mIsScrolling) {
            mIsScrolling = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getActionMasked strips the pointer index bits, so ACTION_UP matches whichever pointer
        // index the event carries.
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_UP:
                onActionUp();
                break;
        }
        // Every event is still passed to WebView, so scrolling, links and zoom keep working while
        // the flag is tracked.
        return super.onTouchEvent(ev);
    }

    private void onActionUp() {
        if (mIsScrolling) {
        }
        mIsScrolling = false;
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void init() {
        WebSettings settings = getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        // Replaces the default user agent entirely, so servers receive only this string.
        settings.setUserAgentString("Android");
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);

        // setDisplayZoomControls exists only from Honeycomb on; on older devices the built-in
        // controls stay visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }

        // TEXT_AUTOSIZING is only available from KitKat on, so older devices keep the default
        // layout algorithm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }

        mWebViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every requested URL in this same view and returns true to mark the request
                // as handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                logger.debug("onPageStarted url=" + url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                logger.debug("onLoadResource url=" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl("javascript:" + "var viewport=document.querySelector(\"meta[name=viewport]\");" +
                        "viewport?viewport.setAttribute(\"content\",\"width=device-width\"):" +
                                "document.getElementsByTagName(\"head\")[0].insertAdjacentHTML(\"beforeend\",'<meta name=\"viewport\" content=\"width=device-width\">');");
                super.onPageFinished(view, url);
                logger.debug("onPageFinished url=" + url);
            }
        };
        // Set through super so the field and the view hold the same client from construction
        // onward.
        super.setWebViewClient(mWebViewClient);
    }
}
