/*
 * Declares camera control for local video: the selected camera, the resulting local track, and on
 * and off requests reported through a callback.
 */
package com.belrazo.meetsdk.video;

public interface CameraCapture {

    enum E_AVVideoCaptureSource{
        kAVVideoCaptureSourceBack (0),
        kAVVideoCaptureSourceFront(1);

        private int mValue;

        E_AVVideoCaptureSource(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    E_AVVideoCaptureSource getCaptureSource();

    VideoTrack getLocalVideoTrack();

    void turnOnVideo(final E_AVVideoCaptureSource captureSource, final VideoCallback<Void> result);

    void turnOffVideo(final VideoCallback<Void> result);
}
