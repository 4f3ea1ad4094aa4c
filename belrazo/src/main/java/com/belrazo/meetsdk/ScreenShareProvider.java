package com.belrazo.meetsdk;

import android.view.View;

import java.util.ArrayList;

/**
 * the screen share provider for a sesssion.
 * */
public interface ScreenShareProvider {

	/**
	 * Takes no listener. Share results arrive through the ApiCallback of startShare or joinShare
	 * and through OnScreenShareEventListener.
	 */
	void init();
	/**
	 * The Screen Share which will be broadcasted will be created..
	 * @param audioEnabled: share the audio.
	 * @param callback: the async operation result.
	 * */
	void startShare(View view, boolean audioEnabled, ApiCallback<ScreenShareProvider> callback);
	
	/**
	 * join in screen share.
	 * @param callback: the add screen share result.
	 * */
	void joinShare(ApiCallback<Boolean> callback);
	
	/**
	 * replace view for target.
	 * */
	void updateTargetView(View view);

	/**
	 * stop the screen share which will be broadcasted.
	 * @param callback
	 * */
	void stopShare(ApiCallback<Void> callback);

	/**
	 * start the screen share capture.
	 * */
	void startCapture(View view);

    /**
     * set the ignored views.
     * @param views
     * */
    void setIgnoreViews(ArrayList<View> views);

	/**
	 * pause the screen share.
	 * */
	void pauseShare();

	/**
	 * resume the screen share.
	 * */
	void resumeShare();

	/**
	 * Events for a share joined through SessionProvider.joinScreenShare. A failure arrives here as
	 * a code and message.
	 */
	public interface OnScreenShareEventListener {
		void onScreenShareStarted(ScreenShareProvider provider);
		void onScreenShareFailed(int error, String errMsg);
		void onMonitorShared();
		void onMonitorUnShared();
		void onMouseUpdate();
	}

}
