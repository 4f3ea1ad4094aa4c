package com.belrazo.mxvideo;

/** Stand-in for the native video engine's settings and enums (see MXAVProvider). */
public interface IMXAVConfig {
    enum MXAVVideoStatus {
        kAVVideoStatusUnspecified, kAVVideoStatusJoined, KAVVideoStatusLeaving, KAVVideoStatusLeft
    }

    enum MXAVMeetVideoQuality {
        Low, Standard, High
    }

    class MXAVVideoConfConfig {
        public String meetId;
        public String serverAddr;
        public String token;
        public String rosterId;
        public int udpPort;
        public int tcpPort;
        public boolean isBroadcast;
        public boolean isPresenter;
        public MXAVMeetVideoQuality quality;
    }

    /** No proxy settings are used here. */
    class MXNetworkProxy {
    }
}
