package com.belrazo.util;

/** Stand-in for the native video engine's server log listener (see com.belrazo.mxvideo.MXAVProvider). */
public interface OnServerLogListener {
    void onOutputServerLog(int level, String msg);
}
