package com.belrazo.mxvideo;

/** Stand-in for the native video engine's event sink (see MXAVProvider). */
public interface IAVProviderSink {
    void onAVStatusNotification(IMXAVConfig.MXAVVideoStatus status, boolean broadcast);

    void onAVStatusErrorNotification(int code, int type);

    void onAVVideoBroadcasted(boolean broadcastStatus, String rosterId);

    void onAVVideoBlockedStatus(boolean videoBlocked, String rosterId);

    void onAVVideoSizeChanged(int width, int height, String rosterId);

    void onAVVideoActiveSpeakerChanged(String rosterId);

    void onAVVideoSpotlightChanged(String rosterId);

    void onAVVideoSelfVideoEnabled(boolean enableSelfVideo);
}
