package com.belrazo.meetsdk;

/**
 * The callback for async API in the session.
 * 
 * */
public interface ApiCallback<T> {
	
	/**
	 * Notify the API result.
	 * 
	 * @param t The object after the API operation.
	 * 
	 * */
	void onCompleted(T t);
	
	/**
	 * Notify the errors
	 * 
	 * @param errorCode The error code
	 * @param errorMsg The description for the error.
	 * 
	 * */
	void onFailed(int errorCode, String errorMsg);
}
