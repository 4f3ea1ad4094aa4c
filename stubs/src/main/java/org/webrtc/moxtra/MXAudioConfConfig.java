package org.webrtc.moxtra;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the native WebRTC audio engine's conference settings (see MXRTCMediaModel). */
public class MXAudioConfConfig {
    public String meetId;
    public String token;
    public String serverAddr;
    public String rosterId;
    public int udpPort;
    public int tcpPort;
    final List<MXEdgeServerInfo> mEdgeServers = new ArrayList<>();

    public void addEdgeServer(MXEdgeServerInfo info) {
        mEdgeServers.add(info);
    }
}
