/*
 * Distinct int constants grouped by name prefix. Values run from 0 to 16, and 2 is not assigned. A
 * new code must avoid every value already in use, because callers compare codes by value.
 */
package com.daldato.dc2dm.packet;

public final class ResponseCode {
	public final static int MSG_NORMAL = 0;
	public final static int MSG_APK_NOT_FOUND = 1;
	
	public final static int REG_NORMAL = 3;
	public final static int REG_INVALID_API_KEY = 4;
	public final static int REG_INVALID_PKG_NAME = 5;
	public final static int REG_INVALID_DEVICE_ID = 6;
	
	public final static int STL_NORMAL = 7;
	public final static int STL_INVALID_PUB_ID = 8;
	public final static int STL_INVALID_SECURE_KEY = 9;
	public final static int STL_CIPHER_ERROR = 10;
	
	public final static int UNREG_SUCCESS = 11;
    public final static int UNREG_FAILED = 12;
    
    public final static int DEVICE_CHECKED = 13;
    public final static int PUB_KEY_NORMAL = 14;
    public final static int SESSION_NORMAL = 15;
    public final static int HEARTBEAT_NORMAL = 16;
}
