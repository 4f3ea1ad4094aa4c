/*
 * Turns the local camera on and off through the video provider's AV layer and completes each
 * request later, when setLocalVideoTrack reports the resulting track. Turn-on and turn-off each
 * keep one pending callback, fired and cleared by the matching track change, while onCameraError
 * fails a pending turn-on.
 */
package com.belrazo.meetsdk.video;

import android.util.Log;

public class CameraCaptureImp implements CameraCapture {

    /**
     * Front camera until turnOnVideo selects another.
     */
    private E_AVVideoCaptureSource captureSource = E_AVVideoCaptureSource.kAVVideoCaptureSourceFront;
    private VideoTrack localVideoTrack;
    private VideoCallback<Void> turnOnVideoCallback;
    private VideoCallback<Void> turnOffVideoCallback;
    private static final String TAG = CameraCaptureImp.class.getSimpleName();
    private MxVideoProvider videoComponent;

    public CameraCaptureImp(MxVideoProvider videoComponent) {
        this.videoComponent = videoComponent;
    }


    @Override
    public E_AVVideoCaptureSource getCaptureSource() {
        return captureSource;
    }

    @Override
    public VideoTrack getLocalVideoTrack() {
        return localVideoTrack;
    }

    public void setLocalVideoTrack(VideoTrack vt) {
        localVideoTrack = vt;

        // A non-null track completes a pending turn-on, a null one a pending turn-off; each
        // callback fires once.
        if (null != localVideoTrack && null != turnOnVideoCallback) {
            turnOnVideoCallback.onCompleted(null);
            turnOnVideoCallback = null;
        }

        if (null == localVideoTrack && null != turnOffVideoCallback) {
            turnOffVideoCallback.onCompleted(null);
            turnOffVideoCallback = null;
        }
    }

    @Override
    public void turnOnVideo(final E_AVVideoCaptureSource captureSource, final VideoCallback<Void> callback) {
       // Without an AV provider the request fails at once and no state changes.
       if (null == videoComponent.getAvProvider()) {
            Log.e(TAG, "Has not joined the video conference yet");
            if (null != callback) {
                callback.onError(10, 3);
            }
            return;
       }
       this.captureSource = captureSource;
       // Replaces any earlier pending turn-on callback, which is then never called.
       this.turnOnVideoCallback = callback;
       videoComponent.getAvProvider().startMyVideo(this.captureSource.getValue());
    }

    @Override
    public void turnOffVideo(final VideoCallback<Void> callback) {
        if (null == videoComponent.getAvProvider()) {
            Log.e(TAG, "Has not joined the video conference yet");
            if (null != callback) {
                callback.onError(10, 3);
            }
            return;
        }
        this.turnOffVideoCallback = callback;
        videoComponent.getAvProvider().stopMyVideo();
    }

    public void onCameraError(int error, int errorType) {
        if (null != turnOnVideoCallback) {
            // The callback receives errorType first, then error.
            turnOnVideoCallback.onError(errorType, error);
            turnOnVideoCallback = null;
        }
    }

}
