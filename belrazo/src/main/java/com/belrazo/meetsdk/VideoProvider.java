/*
 * Declares the video operations for a session: an event listener, camera capture, status and track
 * lookup, and asynchronous join, leave and spotlight calls.
 */
package com.belrazo.meetsdk;

import com.belrazo.meetsdk.video.CameraCapture;
import com.belrazo.meetsdk.video.VideoCallback;
import com.belrazo.meetsdk.video.VideoEventListener;
import com.belrazo.meetsdk.video.VideoTrack;
import com.belrazo.mxvideo.IMXAVConfig;

import java.util.Collection;

public interface VideoProvider {

    void setListener(VideoEventListener listener);

    CameraCapture getCameraCapture();
    
    IMXAVConfig.MXAVVideoStatus getVideoStatus();
    
    VideoTrack getSpotlightVideoTrack();

    Collection<VideoTrack> getVideoTracks();

    /**
     * Join, leave and setSpotlight return nothing directly and take a VideoCallback for their
     * outcome.
     */
    void joinVideo(VideoCallback<Void> callback);

    void leaveVideo(VideoCallback<Void> callback);

    void setSpotlight(VideoTrack track, VideoCallback<Void> callback);

}
