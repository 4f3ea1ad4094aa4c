/*
 * Tests PdfPageContainer's attach and detach cycle under Robolectric. A container tagged with a
 * page item is added to a test window, and the main looper is idled so the work posted on attach
 * finishes. The tests then check the progress bar's maximum and the size of the bitmap in the
 * annotation ImageView. Removing the view must clear and recycle that bitmap, and adding it back
 * renders a new one. A second test checks that a file that is not a PDF leaves the annotation
 * empty.
 */
package com.belrazo.binder.ui.page.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.PageTestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PdfPageContainerTest {
    private FrameLayout mRoot;

    @Before
    public void setUp() throws Exception {
        mRoot = PageTestData.window();
    }

    @Test
    public void attachDownloadsAndRendersTheFirstPageAtTheViewSizeDetachReleasesItReattachRendersAgain() throws Exception {
        // The item's background path also gives the expected progress maximum below.
        BinderPage page = PageTestData.item(new BinderPage(), "P3");
        PdfPageContainer view = new PdfPageContainer(mRoot.getContext());
        // The container takes its page from the tag, so the tag is set before addView attaches the
        // view.
        view.setTag(page);
        mRoot.addView(view, new FrameLayout.LayoutParams(240, 320));
        // Running the queued main-looper work lets the download and render finish; without it the
        // drawable would still be null.
        shadowOf(Looper.getMainLooper()).idle();

        ProgressBar bar = view.findViewById(R.id.progress);
        // The progress maximum is expected to equal the byte size of the background file, as
        // PageTestData.size reports it.
        assertEquals(PageTestData.size(page.getBackgroundPath()), bar.getMax());
        ImageView annotation = view.findViewById(R.id.annotation);
        Bitmap bitmap = ((BitmapDrawable) annotation.getDrawable()).getBitmap();
        // The page is rendered at the laid-out view size, here 240 by 320, not at the page's own
        // size.
        assertEquals(view.getWidth(), bitmap.getWidth());
        assertEquals(view.getHeight(), bitmap.getHeight());

        // Detaching drops the drawable and recycles the bitmap, so the old bitmap reference must
        // not be drawn again.
        mRoot.removeView(view);
        assertNull(annotation.getDrawable());
        assertTrue(bitmap.isRecycled());

        // addView without parameters reuses the LayoutParams the view still holds, so it is laid
        // out at 240 by 320 again.
        mRoot.addView(view); // paged back: downloaded and rendered again
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(view.getWidth(), ((BitmapDrawable) annotation.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aFileThatIsNotAPdfShowsNoBackground() {
        PdfPageContainer view = new PdfPageContainer(mRoot.getContext());
        // The "P4" item's background file is not a PDF, so no bitmap should be set.
        view.setTag(PageTestData.item(new BinderPage(), "P4"));
        mRoot.addView(view, new FrameLayout.LayoutParams(240, 320));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(((ImageView) view.findViewById(R.id.annotation)).getDrawable());
    }
}
