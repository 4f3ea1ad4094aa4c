/*
 * Declares the read side of telephony for a session: a joined flag, the current state, and dial-in
 * numbers with their locations.
 */
package com.belrazo.meetsdk;

import java.util.List;

public interface TelephonyProvider {

	boolean isTelephonyJoined();
	
	TelephonyState getState();
	
	List<PhoneNumberInfo> getNumbersInfo();
	
	public enum TelephonyState {
		None,
		Online, 
		Offline, 
		Mute
	}

	public class PhoneNumberInfo {
		public String number;
		public String location;
	}
}
