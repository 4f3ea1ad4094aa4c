package com.belrazo.meetsdk;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Here includes the voip object for session.
 * 
 * */
public interface VoipProvider {
	
	void setEventListener(@NonNull OnVoipEventsListener listener);
	
	/**
	 * Join in VOIP conference. 
	 * 
	 * @param config: the config data.
	 * @param callback: the result of the operation.
	 * */
	void joinVoip(@NonNull VoipConfig config, @NonNull ApiCallback<Boolean> callback);

	/**
	 * Leave in VOIP conference.
	 * */
	void leaveVoip();
	
	/**
	 * Mute self.
	 * */
	void muteSelf();
	
	/**
	 * Unmute self.
	 * */
	void unmuteSelf();
	
	/**
	 * mute and unmute act on another participant, while muteSelf and unmuteSelf act on the local
	 * user.
	 */
	void mute(@NonNull MxParticipant participant);
	
	void unmute(@NonNull MxParticipant participant);
	
	void muteAllOthers();
	
	VoipChannelState getChannelState();
	/**
	 * Voip state.
	 * */
	public enum VoipChannelState {
		None,
		Joining,
		Joined,
		Left
	}
	
	/**
	 * Values run from 0 (Good) to 3 (Bad), best to worst, and getValue returns them.
	 */
	public enum VoipQuality {
		
		Good(0),
		Medium(1),
		Weak(2),
		Bad(3);
		
		private int quality;
		VoipQuality(int q) {
			quality = q;
		}
		public int getValue() {
			return quality;
		} 
		
		public static VoipQuality valueOf(int val) {
			for (VoipQuality pos : VoipQuality.values()) {
				if(pos.getValue() == val) {
					return pos;
				}
			}
			return Good;
		}
	}
	
	/**
	 * The configuration for the provider.
	 * */
	public class VoipConfig {
		public boolean isMuted;
		
		/**
		 * Produces "isMute=true" or "isMute=false". The label is isMute, not the field name
		 * isMuted.
		 */
		public String toString() {
			return "isMute=" + isMuted;
		}
	}

	/**
	 * One entry per participant in the list passed to onParticipantQoSUpdate.
	 */
	public class ParticipantVoipQoS {
		public MxParticipant participant;
		public int udpLossRate;
		public int tcpLatency;
		public int jitter;
		public VoipQuality quality;
	}
	
	/**
	 * voip events listener.
	 * */
	public interface OnVoipEventsListener {
		/**
		 * notify the application voip has left.
		 * */
		void onVoipLeft();
		/**
		 * notify the application the network state and conference.
		 * @param lossRate: the lossrate of the connection.
		 * @param latency: the latency of the connection.
		 * @param jitter: the jitter of the connection.
		 * */
		void onVoipNetworkIndicator(int lossRate, int latency, int jitter);
		/**
		 * notify the application the voice volume level./
		 * @param inputLevel: the input volume level.
		 * @param outputLevel: the output volume lelve.
		 * */
		void onVoiceDeviceVolumeLevel(long inputLevel, long outputLevel);
		/**
		 * notify the application other participant's QoS change
		 */
		void onParticipantQoSUpdate(List<ParticipantVoipQoS> qosList);

		/**
		 * The participants currently speaking, passed as an array.
		 */
		void onActiveSpeakers(MxParticipant[] speakers);
	}
}
