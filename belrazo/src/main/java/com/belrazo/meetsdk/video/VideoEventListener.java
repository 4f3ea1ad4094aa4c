/*
 * Receives session status and per-track changes from the video provider; each method gets the
 * provider first, and MxVideoProviderImp calls these only while a non-null listener is set.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.mxvideo.IMXAVConfig;

public interface VideoEventListener {
    void onSessionStatusChanged(VideoProvider videoProvider, IMXAVConfig.MXAVVideoStatus mxavVideoStatus);
    void onVideoTrackAdded(VideoProvider videoProvider, VideoTrack videoTrack);
    void onVideoTrackRemoved(VideoProvider videoProvider, VideoTrack videoTrack);
    void onVideoBlockStatusChanged(VideoProvider videoProvider, VideoTrack videoTrack, boolean bBlocked);
    void onVideoDimensionChanged(VideoProvider videoProvider, VideoTrack videoTrack, VideoTrack.VideoDimension size);
    void onSpotlightTrackChanged(VideoProvider videoProvider, VideoTrack videoTrack);
    void onActiveSpeakerTrackChanged(VideoProvider videoProvider, VideoTrack videoTrack);
}
