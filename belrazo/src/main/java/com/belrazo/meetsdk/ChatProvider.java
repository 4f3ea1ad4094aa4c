package com.belrazo.meetsdk;

import java.util.List;

/**
 * The Chat provider for a session. You can get it from the session.
 * In the provider,it includes methods to get messages, send message,
 * etc.
 * 
 * @see com.belrazo.meetsdk.SessionProvider
 * 
 * */
public interface ChatProvider {
	
	/**
	 * 
	 * Init Chat provider.
	 * 
	 * */
	void init(OnChatEventListener listener);
	
	
	/**
	 * Clean all resource for Chat provider.
	 * 
	 * */
	void cleanup();
	
	/**
	 * send the chat message.
	 * 
	 * @param message: which message needs to be sent out.
	 * @param callback: the send state callback
	 * 
	 * */
	void sendChat(String message, ApiCallback<Boolean> callback);
	
	/**
	 * Delete the chat message from session.
	 * @param message: which message needs to be deleted.
	 * @param callback: the delete state callback.
	 * 
	 * */
	void deleteChat(ChatMessage message, ApiCallback<Boolean> callback);
	
	/**
	 * Get all chat messages in the session.
	 * 
	 * @return The list of chat messages. you can get sender and
	 * message back.
	 * 
	 * @see ChatMessage
	 * */
	List<ChatMessage> getMessages();
	
	/**
	 * 
	 * When there is new message in the session, you will get callback
	 * 
	 * */
	public interface OnChatEventListener {
		
		/**
		 * Notify the callback when a new message arrived.
		 * */
		public void onNewMessage(List<ChatMessage> messageList);

		/**
		 * Notify the application the message has been updated.
		 * */
		public void onMessageUpdated(List<ChatMessage> messageList);
		
		/**
		 * Notify the application the message has been deleted.
		 * */
		public void onMessageDeleted(List<ChatMessage> messageList);
	}
}
