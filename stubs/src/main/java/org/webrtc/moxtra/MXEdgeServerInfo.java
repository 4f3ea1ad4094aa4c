package org.webrtc.moxtra;

/** Stand-in for the native WebRTC audio engine's edge server entry (see MXRTCMediaModel). */
public class MXEdgeServerInfo {
    public String avaiabilityZone;
    public String serverAddr;
    public int udpPort;
    public int tcpPort;
}
