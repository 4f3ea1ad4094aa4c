/*
 * Page view contract that adds video and audio playback requests by URI.
 */
package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.ui.page.PageView;

public interface MediaPageView extends PageView {
    void playVideo(String videoUri);
    void playAudio(String audioUri);
}
