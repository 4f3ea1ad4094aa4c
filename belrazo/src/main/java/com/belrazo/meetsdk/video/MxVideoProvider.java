/*
 * Video provider exposing its AV layer; callers treat null as not yet joined.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.mxvideo.IAVProvider;

public interface MxVideoProvider extends VideoProvider {

    IAVProvider getAvProvider();
}
