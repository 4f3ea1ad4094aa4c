package org.webrtc.moxtra;

/** Stand-in for the native WebRTC audio engine's event callback (see MXRTCMediaModel). */
public interface MXRTCMediaModelCallback {
    void onACStreamActivedSpeakers(long[] ssrcs);

    void onACStreamStatusJoined();

    void onACStreamStatusJoining();

    void onACStreamStatusLeft();

    void onACStreamStatusError(int code, int codeType);

    void onACNetworkIndication(int connType, int latency, int lossRate);

    void onACDeviceVolumeLevel(long speaker, long micphone);

    void onACRostersNetwork(MXRosterNetwork[] rosterNetworks);
}
