package com.belrazo.binder.ui.page.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnhancedWebViewTest {

    @Test
    public void loadsLinksInItselfAndSetsTheViewportWhenAPageFinishes() {
        EnhancedWebView view = new EnhancedWebView(RuntimeEnvironment.getApplication());
        WebSettings settings = view.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.supportZoom());
        assertTrue(settings.getUseWideViewPort());

        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com/next"));
        assertEquals("https://example.com/next", shadowOf(view).getLastLoadedUrl());

        client.onPageFinished(view, "https://example.com/next");
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:var viewport="));
    }
}
