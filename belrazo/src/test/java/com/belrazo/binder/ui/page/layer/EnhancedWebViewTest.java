/*
 * Checks EnhancedWebView's WebView settings and its WebViewClient under Robolectric, whose shadow
 * records the last URL loaded. Links are loaded inside the view itself. A finished page makes the
 * view load a javascript: URL that sets a viewport.
 */
package com.belrazo.binder.ui.page.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnhancedWebViewTest {

    @Test
    public void loadsLinksInItselfAndSetsTheViewportWhenAPageFinishes() {
        EnhancedWebView view = new EnhancedWebView(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view);
        activity.setContentView(new View(activity)); // detached, as a pager pages away, and back
        activity.setContentView(view);
        // Settings are read only after a detach and reattach, so they must still hold after both.
        WebSettings settings = view.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.supportZoom());
        assertTrue(settings.getUseWideViewPort());

        WebViewClient client = shadowOf(view).getWebViewClient();
        // true means the client handles the link itself, by loading it into the same view.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com/next"));
        assertEquals("https://example.com/next", shadowOf(view).getLastLoadedUrl());

        client.onPageFinished(view, "https://example.com/next");
        // Only the start of the script is checked.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:var viewport="));
    }
}
