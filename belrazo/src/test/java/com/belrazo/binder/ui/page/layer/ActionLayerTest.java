/*
 * Checks that ActionLayer's progress bar, found by R.id.progress, is shown, filled and hidden
 * through the layer's own methods.
 */
package com.belrazo.binder.ui.page.layer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ProgressBar;

import com.belrazo.binder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionLayerTest {

    @Test
    public void showsHidesAndFillsItsProgressBar() {
        ActionLayer layer = new ActionLayer(RuntimeEnvironment.getApplication());
        ProgressBar bar = layer.findViewById(R.id.progress);

        layer.showProgress();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The first argument becomes the progress and the second the maximum: 512 of 2048.
        layer.setProgress(512, 2048);
        assertEquals(2048, bar.getMax());
        assertEquals(512, bar.getProgress());
        layer.hideProgress();
        assertEquals(View.GONE, bar.getVisibility());
    }
}
