package org.webrtc.moxtra;

/** Stand-in for the native WebRTC audio engine's proxy settings (see MXRTCMediaModel); none are used here. */
public class MXNetworkProxyInfo {
}
