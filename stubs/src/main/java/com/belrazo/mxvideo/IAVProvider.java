package com.belrazo.mxvideo;

import com.belrazo.mxvideo.render.MXGLView;
import com.belrazo.util.OnServerLogListener;

/** Stand-in for the native video engine's interface (see MXAVProvider). */
public interface IAVProvider {
    void setOnServerLogListener(OnServerLogListener listener);

    void joinVideo(IMXAVConfig.MXAVVideoConfConfig config, IMXAVConfig.MXNetworkProxy proxy);

    void leaveVideo();

    IMXAVConfig.MXAVVideoStatus getVideoStatus();

    void startMyVideo(int captureSource);

    void stopMyVideo();

    void setSpotlight(String rosterId);

    void requestVideo(String rosterId, IMXAVConfig.MXAVMeetVideoQuality quality, MXGLView view);

    void unRequestVideo(String rosterId, MXGLView view);
}
