package com.belrazo.binder.dsjava;

/**
 * Stand-in for the desktop-share engine's definitions: the conference settings the engine is
 * started or joined with, and the monitor and mouse descriptions it reports through its sink.
 */
public class DSDefines {

    public static class MX_DESKTOPSHARINGCONFIG {
        public String DSId;
        public String ServerAddr;
        public int Port;
        public String Token;
        public String RosterId;
        public boolean IsPresenter;
    }

    /** A shared monitor: the captured view's size in pixels. */
    public static class MX_MONITOR {
        public int Width;
        public int Height;
    }

    public static class MX_MOUSEINFO {
    }
}
