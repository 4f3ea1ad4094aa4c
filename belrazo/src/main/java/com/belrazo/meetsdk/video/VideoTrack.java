/*
 * Read-side contract for one participant's video stream: its type, last known dimension, blocked
 * state and owner, plus attach and detach to render it into an MXGLView at a chosen quality. The
 * enums carry fixed int values, 0 to 2 for quality and 0 or 1 for type, through getValue.
 * VideoDimension is a mutable holder with public width and height.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.MxParticipant;
import com.belrazo.mxvideo.render.MXGLView;

public interface VideoTrack {

    enum E_AVVideoQuality {
        kAVVideoLowQuality(0),
        kAVVideoStandardQuality(1),
        KAVVideoHighQuality(2);

        private int mValue;

        E_AVVideoQuality(int value)
        {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    enum E_AVVideoTrackType {
        kAVLocalVideoTrack(0),
        kAVRemoveVideoTrack(1);

        private int mValue;

        E_AVVideoTrackType(int value)
        {
            mValue = value;
        }

        public int getValue() {
            return  mValue;
        }

    }

    static class VideoDimension {
        public int width;
        public int height;
    }

    public E_AVVideoTrackType getVideoTrackType();

    public VideoDimension getVideoDimension();

    public boolean isVideoBlocked();

    public MxParticipant getParticipant();

    public void attach(MXGLView view, VideoTrack.E_AVVideoQuality videoQuality);

    public void detach(MXGLView view);
}
