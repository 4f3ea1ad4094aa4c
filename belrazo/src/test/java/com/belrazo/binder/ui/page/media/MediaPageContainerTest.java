/*
 * Checks MediaPageContainer against the signed-in SDK and the pages board. Adding the view to a
 * window downloads the page's background while showing progress, the play button posts an event on
 * the core bus, and a view with no page tag cannot be attached. Each view takes its page from its
 * tag, which must be set before addView. A small Otto subscriber records posted CoreEvents; it is
 * registered only around the clicks and unregistered in finally so it does not stay on the shared
 * bus.
 */
package com.belrazo.binder.ui.page.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.PageTestData;
import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaPageContainerTest {
    public static class Events {
        final List<CoreEvent> received = new ArrayList<>();

        @Subscribe
        public void onEvent(CoreEvent event) {
            received.add(event);
        }
    }

    private FrameLayout mRoot;

    @Before
    public void setUp() throws Exception {
        // Signs in and supplies a root layout inside a set-up Activity, so added views really
        // attach.
        mRoot = PageTestData.window();
    }

    private MediaPageContainer attach(BinderPage page) {
        MediaPageContainer view = new MediaPageContainer(mRoot.getContext());
        view.setTag(page);
        mRoot.addView(view);
        return view;
    }

    @Test
    public void attachDownloadsAndShowsTheBackgroundAndPlayPostsTheVideo() throws Exception {
        BinderPage page = PageTestData.item(new BinderPage(), "P4");
        // Starts at GONE, so reading VISIBLE afterwards proves setProgress ran while the bar was
        // shown.
        int[] shown = {View.GONE};
        // The override records the bar's visibility at each progress update, because the bar is
        // hidden again by the time the test looks.
        MediaPageContainer view = new MediaPageContainer(mRoot.getContext()) {
            @Override
            public void setProgress(int bytes, int totalBytes) {
                super.setProgress(bytes, totalBytes);
                shown[0] = findViewById(R.id.progress).getVisibility();
            }
        };
        view.setTag(page);
        mRoot.addView(view);
        ProgressBar bar = view.findViewById(R.id.progress);
        ImageView background = view.findViewById(R.id.background);

        // The expected total is the byte length of the background file in the test resources; a
        // max and a progress both equal to it show a complete download.
        int size = PageTestData.size(page.getBackgroundPath());
        assertEquals(View.VISIBLE, shown[0]);
        assertEquals(size, bar.getMax());
        assertEquals(size, bar.getProgress());
        assertEquals(View.GONE, bar.getVisibility());
        assertNotNull(background.getDrawable());

        // Attached again: the cached background, no second download.
        mRoot.removeView(view);
        // The image and progress are cleared so the reattach must restore the image itself;
        // progress staying 0 shows no download progress was reported again.
        background.setImageDrawable(null);
        bar.setProgress(0);
        mRoot.addView(view);
        assertNotNull(background.getDrawable());
        assertEquals(0, bar.getProgress());

        Events events = new Events();
        CoreBusProvider.getInstance().register(events);
        try {
            view.findViewById(R.id.btn_play).performClick();
        } finally {
            CoreBusProvider.getInstance().unregister(events);
        }
        assertEquals(1, events.received.size());
        // One click posts exactly one event, with code 502, carrying the page's vector URL.
        assertEquals(502, events.received.get(0).getCode());
        assertEquals(page.getVectorUrl(), events.received.get(0).getObject());
    }

    @Test
    public void audioPlaysAs503AndOtherPagesPostNothing() {
        Events events = new Events();
        CoreBusProvider.getInstance().register(events);
        try {
            // P5 must post code 503 and P3 nothing; the expected URL comes from a fresh entity
            // with the same board and id.
            attach(PageTestData.item(new BinderPage(), "P5")).findViewById(R.id.btn_play).performClick();
            attach(PageTestData.item(new BinderPage(), "P3")).findViewById(R.id.btn_play).performClick();
        } finally {
            CoreBusProvider.getInstance().unregister(events);
        }
        assertEquals(1, events.received.size());
        assertEquals(503, events.received.get(0).getCode());
        assertEquals(PageTestData.item(new BinderPage(), "P5").getVectorUrl(), events.received.get(0).getObject());
    }

    @Test
    public void aFailedDownloadHidesProgressAndIsRetriedOnTheNextAttach() {
        BinderPage page = PageTestData.item(new BinderPage(), "P6");
        MediaPageContainer view = attach(page);
        ProgressBar bar = view.findViewById(R.id.progress);
        ImageView background = view.findViewById(R.id.background);
        // P6's download fails, leaving no progress bar showing and no image.
        assertEquals(View.GONE, bar.getVisibility());
        assertNull(background.getDrawable());

        mRoot.removeView(view);
        // Changes the page's background path as another client would; the next attach tries the
        // download again and now shows an image.
        PageTestData.send("UPDATE_PAGE", page.getId(), "background_path", "files/note.png");
        mRoot.addView(view);
        assertNotNull(background.getDrawable());
    }

    @Test
    public void attachingWithoutAPageThrows() {
        MediaPageContainer view = new MediaPageContainer(mRoot.getContext());
        // With no page in the tag, addView throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> mRoot.addView(view));
    }
}
