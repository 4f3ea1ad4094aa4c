package com.belrazo.meetsdk;

/**
 * The chat message. You can get it from the chat provider.
 * 
 * @see com.belrazo.meetsdk.ChatProvider
 * 
 * */
public interface ChatMessage {
	/**
	 * Get the sender of the message.
	 * 
	 * @return The sender of this message.
	 * */
	MxParticipant getSender();
	
	/**
	 * Get the sent message.
	 * 
	 * @return The sent message.
	 * */
	String getMessage();
}
