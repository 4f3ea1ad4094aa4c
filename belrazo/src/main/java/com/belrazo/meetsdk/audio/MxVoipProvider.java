package com.belrazo.meetsdk.audio;

import com.belrazo.meetsdk.VoipProvider;

/**
 * define module interface
 */
public interface MxVoipProvider extends VoipProvider{

}
