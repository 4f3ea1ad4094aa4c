package com.belrazo.meetsdk;

import android.support.annotation.NonNull;

/**
 * This session provider gives access to the providers which are interactive objects
 * with session. We call them as a providers (or delegates), as it includes the roster 
 * list and other necessary APIs for session.
 * 
 * @see com.belrazo.meetsdk.VoipProvider
 * @see com.belrazo.meetsdk.ChatProvider
 * */
public interface SessionProvider {
	
	/**
	 * Clean resource of the session, then quit it.
	 * 
	 * */
	void cleanup();
	
	/**
	 * Join a session.
	 * 
	 * @param config: session config include topic, sessionId etc.
	 * @param callback: the async operation result.you will get session
	 * result here. Not null.
	 * @param sessionListener: the session listener you will get the session
	 * events from the server. Not null.
	 * @param rosterListener: the roster events listener you will get the session
	 * roster events from the server. Not null.
	 * 
	 * @see com.belrazo.meetsdk.SessionProvider.OnSessionEventsListener
	 * @see com.belrazo.meetsdk.SessionProvider.OnRosterEventsListener
	 * */
	void joinSession(SessionConfig config, @NonNull ApiCallback<SessionProvider> callback, @NonNull OnSessionEventsListener sessionListener,  
			@NonNull OnRosterEventsListener rosterListener);
	
	/**
	 * leave a session.
	 * 
	 * @param callback: the leave result.
	 * */
	void leaveSession(@NonNull ApiCallback<Void> callback);
	
	/**
	 * End the session, that will affect all participants.
	 * 
	 * @param callback: the handler for the result of operation.
	 * */
	void endSession(@NonNull ApiCallback<Void> callback);
	
	/**
	 * When user want to record session, call this method, then meeting will get the record started.
	 * */
	void startRecording();
	/**
	 * When you pause a session, the record will be paused.
	 * */
	void pauseRecording();
	/**
	 * When you stop a session. the current record file will be saved, so you can play the record file.
	 * */
	void stopRecording();
	/**
	 * Resume current recorded session. It will continue last paused record.
	 * */
	void resumeRecording();
	
	/**
	 * The current topic of the session.
	 * 
	 * @return Current topic of the session.
	 * */
	String  getSessionTopic();
	
	/**
	 * The current session key of the session.
	 * 
	 * @return Current sessionkey of the session.
	 * */
	String  getSessionKey();
	
	/**
	 * attendee can do audio and telephony conference.
	 * 
	 * @return Yes: attendee can do audio/voip conference.
	 * */
	boolean isAudioConfReady();
	/**
	 * attendee can do video conference.
	 * 
	 * @return Yes: attendee can do video conference.
	 * */
	boolean isVideoConfReady();
	/**
	 * attendee can do screen share conference.
	 * 
	 * @return Yes: attendee can do screen share conference.
	 * */
	boolean isScreenShareConfReady();
	
	/**
	 * Get current recording state of the session.
	 * 
	 * @return Current recording state
	 * */
	RecordingState getRecordingState();
	
	/**
	 * The local user's participant. queryParticipant looks up another participant by the id from
	 * MxParticipant.getParticipantId().
	 */
	MxParticipant getMyRoster();
	
	MxParticipant queryParticipant(String participantId);
	
	/**
	 * Each get...Provider below is paired with a release...Provider; release a provider once it is
	 * no longer used.
	 */
	VoipProvider getVoipProvider();
	
	void releaseVoipProvider();

	TelephonyProvider getTelephonyProvider();

	void releaseTelephonyProvider();

	VideoProvider getVideoProvider();

	void releaseVideoProvider();

	ChatProvider getChatProvider();

	void releaseChatProvider();

	/**
	 * Screen share has no ApiCallback here; all results arrive on the given listener, which must
	 * not be null.
	 */
	void joinScreenShare(@NonNull ScreenShareProvider.OnScreenShareEventListener eventListener);
	
	/**
	 * Each state has a numeric value spaced by 10 (0, 10, 20, 30, 40), which value() returns and
	 * valueof maps back.
	 */
	public enum RecordingState {
		STOPPED(0), STARTED(10), PAUSED(20), RESUMED(30), SAVED(40);
				
		final int state;
		
		RecordingState(int st) {
			state = st;
		}
		
		public int value() {
			return state;
		}
		
		/**
		 * Linear search over the five states. Any int that matches none of them, for example 15,
		 * returns STOPPED rather than throwing.
		 */
		public static RecordingState valueof(int st) {
			RecordingState states[] = RecordingState.values();
			for (RecordingState pos : states) {
				if(pos.value() == st ) {
					return pos;
				}
			}
			
			return STOPPED;
		}	
	}
	
	/**
	 * The configuration for the provider.
	 * */
	class SessionConfig {
		/**
		 * Public mutable fields with Java defaults: the strings start null and isAutoRecord starts
		 * false.
		 */
		public String topic;
		public String sessionId;
		public String originalBinderId;
		public boolean isAutoRecord;
	}
	
	/**
	 * Session roster events listener.
	 * */
	public interface OnRosterEventsListener {
		/**
		 * notify the application when a new participant enters into session.
		 * */
		void onRosterEnter(MxParticipant participant);
		/**
		 * When a participant has updated something like join to voip, he will push this event to application.
		 * */
		void onRosterUpdate(MxParticipant participant);
		/**
		 * When participant leaved, notify this event to application.
		 * */
		void onRosterLeft(MxParticipant participant);
	}
	
	/**
	 * Session events listener.
	 * */
	public interface OnSessionEventsListener {
		/**
		 * notify the app's session has lasted much time.
		 * */
		void onSessionTimeEasped(long mins);
		/**
		 * notify the session has been updated.
		 * */
		void onSessionUpdated();
		/**
		 * notify the session has ended.
		 * */
		void onSessionEnded();
		/**
		 * notify the application the session has expired.
		 * */
		void onSessionExpired();
		/**
		 * notify the application the session will expired in mins.
		 * */
		void onSessionWillExpired(int mins);
		/**
		 * notify application the session has been disconnected.
		 * */
		void onSessionDisconnected();
		/**
		 * notify application the session has been reconnected.
		 * */
		void onSessionReconnected();
	}

}
