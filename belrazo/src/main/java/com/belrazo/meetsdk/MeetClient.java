package com.belrazo.meetsdk;

import com.belrazo.meetsdk.internal.MxClientImpl;

/**
 * SDK entry point. The static factories return an MxClientImpl, and connection state changes are
 * reported through OnClientListener.
 */
public abstract class MeetClient {
	
	/**
	 * Below are the constants which may be used by the binding SDKs.
	 * */
	public static int ERR_NO_ERROR 	= 0x00;
	/**
	 * Client status codes run in one sequence from 0x00 to 0x07, and 0x00 means success. They are
	 * plain static fields, not final.
	 */
	public static int ERR_CLIENT_ISNOT_INIT  = 0x01;
	public static int ERR_CLIENT_OFFLINE = 0x02;
	public static int ERR_CLIENT_NOT_LOGIN   = 0x03;
	public static int ERR_CLIENT_FAIL_CONN_SERVER = 0x04;
	public static int ERR_AUDIO_CONF_ISNOT_READY = 0x05;
	public static int ERR_SCREENSHARE_CONF_ISNOT_READY = 0x06;
	public static int ERR_INTERNAL_SDK_NOT_INIT	= 0x07;

	protected static MeetClient s_meetClient = null;
	
	/**
	 * When connection state has changed, you will get callback
	 * for your operations.
	 * 
	 * */
	public interface OnClientListener {
		/**
		 * Notify the client has already online.
		 * */
		void onClientOnline();
		
		/**
		 * Notify the client has already offline.
		 * @param errorCode: error code which indicates the error type.
		 * @param errorMsg: error lmessage.
		 * */
		void onClientOffline(int errorCode, String errorMsg);
	};
	
	/**
	 * ConnectWithAccessToken will create a client for the application
	 * and try to connect to the server with the access token.
	 * 
	 * @param accessToken: MXAPI access token, it's got from admin.
	 * @param domainUrl : indicate which domain this token belongs to.
	 * @param listener: you will get client status as well as some notification for the application
	 * context.
	 * 
	 * 
	 * */
	public static MeetClient connectWithAccessToken(String accessToken, String domainUrl, OnClientListener listener) {
		// The client is returned right after the connect call is made. Online and offline changes
		// are reported to the listener given here.
		MxClientImpl client = new MxClientImpl(null);
		client.connectWithTokenInternal(accessToken, domainUrl, listener);
		
		return client;
	}
	
	/**
	 * ConnectWithUniqueId creates a client for the application.
	 * 
	 * @param clientId: The client id which you applied.
	 * @param clientSecret: the Id appertains to the applied client Id.
	 * @param orgId: The id of organization which the user belongs to.
	 * @param uniqueId: the unique id is special for the application and user.
	 * @param domainUrl : indicate which domain this token belongs to.
	 * @param listener: you will get client status as well as some notification for the application
	 * context.
	 * 
	 * 
	 * */
	public static MeetClient connectWithUniqueId (String clientId, String clientSecret, String orgId, 
            String uniqueId, String domainUrl, OnClientListener listener)
	{
		MxClientImpl client = new MxClientImpl(null);
		client.connectWithUniqueIdInternal(uniqueId, clientId, clientSecret, orgId, domainUrl, listener);
		return client;
	}
	
	/**
	 * Disconnect from the server, and release all resource including sessions.
	 * 
	 * @param callback: callback field for the operation.
	 * */
	public abstract void disconnect(ApiCallback<Boolean> callback);
	
	/**
	 * Query if you are online or not.
	 * 
	 * @return true means you are online, otherwise not.
	 * */
	public abstract boolean isOnline();
	
	/**
	 * Get version of the client.
	 * 
	 * @return current version number.
	 * */
	public abstract String getVersion();
	
	/**
	 * 
	 * You can join or rejoin to a session.
	 * 
	 * @param config: session config include topic, sessionId etc.
	 * @param callback: <ApiCallback> callback field for the operation. It can be null, if you don't want to know the result.
	 * @param sessionListener: The session listener you will get the session events from the server.
	 * @param rosterListener: The roster events listener you will get the session roster events from the server.
	 * @throws Exception
	 */
	public abstract void joinSession(SessionProvider.SessionConfig config, ApiCallback<SessionProvider> callback, SessionProvider.OnSessionEventsListener sessionListener, SessionProvider.OnRosterEventsListener rosterListener) throws  Exception;

    /**
     * Retrieve the session controller.
     *
     * @return <SessionProvider>
     */
	public abstract SessionProvider getSessionProvider();
}
