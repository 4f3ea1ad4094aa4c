package com.belrazo.meetsdk;

/**
 * 
 * Here list the supported error code which SDK supports.
 * 
 */
public interface Errors {
	//SDK common error
	//Application error
	int APPLICATION_ERROR	= 0x0a;
	/**
	 * Category codes in steps of 10 (0x0a to 0x32). Several values recur in the detail groups
	 * below; for example, 0x1e is both PROXY_ERROR and APP_ERROR_MODULE_DENIED. A code is only
	 * meaningful together with its group.
	 */
	int NETWORK_ERROR		= 0x14;
	int PROXY_ERROR			= 0x1e;
	int SYSTEM_ERROR		= 0x28;
	int PROTOCOL_ERROR  	= 0x32;

	//MEET SDK
	//MVC Cause Errors
	int APP_ERROR_UNDEFINED			    =0x01;
	int APP_ERROR_INVALID_TOKEN         =0x02;//INVALID TIME SPAN
	int APP_ERROR_NOT_JOIN_CONFERENCE     =0x03;
	int APP_ERROR_WRONG_ATTENDEEID        =0x06;
	int APP_ERROR_WRONG_CLIENT_VERSION    =0x07;

	//MVC Action Errors
	int APP_ERROR_MODULE_DENIED           =0x1e;

	//client side errors
	int APP_ERROR_CAPTURE_DEVICE_NOT_FOUND        = 0x1f;     //can not find camera
	int APP_ERROR_PALYBACK_DEVICE_NOT_FOUND       = 0x20;     //can not find audio device
	int APP_ERROR_TIMEOUT_RESOLVING               = 0x29;     //resolving timout
	int APP_ERROR_TIMEOUT_CONNECTING              = 0x2a;     //couldn't connection to data server
	int APP_ERROR_TIMEOUT_UPGRADE                 = 0x2b;     //couldn't upragde websocket
	int APP_ERROR_TIMEOUT_JOIN                    = 0x2c;     //join conference timedout
	int APP_ERROR_TIMEOUT_KEEPALIVE               = 0x2d;     //ping/pong issue
	int APP_ERROR_TIMEOUT_PROXY_CONNECTING        = 0x2e;     //couldn't connect to proxy




	//PROXY ERROR
	int PROXY_ERROR_PROXY_DENIED			=0x04;
	int PROXY_ERROR_PROXY_FAILED			=0x09;
	int PROXY_ERROR_PROXY_PASSWD			=0x0d;

	//Protocol Error sent by server in ShutDown action.
	int PROTOCOL_ERROR__INVALID_TOKEN		= 0x14;
	int PROTOCOL_ERROR_INVALID_DSID			= 0x1e;
	int PROTOCOL_ERROR_DSID_ALREADY_START	= 0x28;
	int PROTOCOL_ERROR_DSID_NOT_JOIN		= 0x32;
	int PROTOCOL_ERROR_INVALID_DST			= 0x3c;
	int PROTOCOL_ERROR_INVALID_CONFID		= 0x46;
	int PROTOCOL_ERROR_CONF_END				= 0x50;
	int PROTOCOL_ERROR_KICKOFF_BY_NEW_CONNECTION = 0x5A;
}
