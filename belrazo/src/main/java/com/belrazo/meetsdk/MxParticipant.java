package com.belrazo.meetsdk;

/**
 * The basic information for the session participant.
 * */
public interface MxParticipant {
    /**
     * Values returned by getIdentifyType(). 0 means getIdentifyId() holds a unique id and 1 means
     * it holds an email address.
     */
    int IDENTIFY_UNIQUE_ID = 0;
    int IDENTIFY_TYPE_MAIL = 1;
	/**
	 * Get participant id.
	 * @return participant id.
	 * */
	String getParticipantId();
    /**
     * Check if the roster is myself.
     * @return Yes if roster is myself, otherwise No.
     */
	boolean isMyself();
    /**
     * What the type for identify the roster.
     * @return the type for matching <IDENTIFY_UNIQUE_ID,IDENTIFY_TYPE_MAIL>.
     */
	int getIdentifyType();
    /**
     *
     * @return The identify content.
     */
	String getIdentifyId();//unique id/email
	/**
	 * Get the organization ID.
	 * 
	 * @return The organization ID of the roster.
	 * */
	String getOrgId();
	/**
	 * Get the time zome information.
	 * 
	 * @return Get the time zone information, for example,"+08:00" 
	 * */
	String getTimeZone();
	/**
	 * Check if the roster has joined voip session or not.
	 * 
	 * @return<br>If roster is in VOIP, it will be joined; <br> 
	 * Otherwise, not.
	 * */
	boolean isInVoipSession();
	/**
	 * This is for video session, check if the roster has joined video session or not.
	 *<p> You can check this is the state to 
	 * decide if the roster is do audio and video session.</p>
	 * 
	 * @return<br>If roster is in a video session, it will be joined; <br> 
	 * Otherwise, not.
	 * */
	boolean isInVideoSession();
	/**
	 * This is for telephony session, check if the roster has joined telephone session or not.
	 * <p>You can check this is the state to 
	 * decide if the roster is do audio and video session.</p>
	 * 
	 * @return<br>If roster is in telephony, it will be joined; <br> 
	 * Otherwise, not.
	 * */
	boolean  isInTelephonySession();
	/**
	 * Check if the session roster is a pure telephone roster or not.
	 * 
	 * @return<br>If roster is a pure telephone roster, it will be return yes; <br> 
	 * Otherwise, not.
	 * */
	boolean isPureTelephoneRoster();
	/**
	 * Check if the roster's video data is broadcasting or not.
	 * 
	 * @return<br>If roster is broadcasting its video data, it will return true; <br> 
	 * Otherwise, it will return false.
	 * */
	boolean isVideoBroadcasting();
	/**
	 * Check if the roster is mute or not.
	 * 
	 * @return<br>If roster is a mute state, it will return true; <br> 
	 * Otherwise, it will return false.
	 * */
	boolean isVoipMuted();
	/**
	 * Check if the roster telephony is mute or not.
	 * 
	 * @return<br>If roster telephony is a mute state, it will return true; <br> 
	 * Otherwise, it will return false.
	 * */
	boolean isTelephonyMuted();
	/**
	 * Check if the roster is on line or not. 
	 * 
	 * @return: Yes: means the roster is on line, otherwise No.
	 * */
	boolean isOnline();
	
	/**
	 * An integer the application can attach to a participant and read back; this interface gives
	 * it no meaning.
	 */
	int getTag();
	void setTag(int tag);
}
