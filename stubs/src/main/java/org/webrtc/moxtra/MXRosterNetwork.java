package org.webrtc.moxtra;

/** Stand-in for the native WebRTC audio engine's per-participant network report (see MXRTCMediaModel). */
public class MXRosterNetwork {
    /** Values 0 (good) to 3 (bad). */
    public enum Quality {
        Good(0), Medium(1), Weak(2), Bad(3);

        private final int mValue;

        Quality(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public long ssrc;
    public int jitter;
    public int tcpLatency;
    public int udpLossRate;
    public Quality quality;
}
