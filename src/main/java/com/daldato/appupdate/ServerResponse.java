package com.daldato.appupdate;

/**
 * Class represents response used for communication between client/server
 */
public class ServerResponse {
	
	/**
	 * response status code
	 */
	public int status;
	
	/**
	 * update version for given version;
	 * null if this does not exist.
	 */
	public String version;
	
	/**
	 * download URL
	 */
	public String url;
	
	/**
	 * MD5 checksum for download package
	 */
	public String md5;

	/**
	 * device data sent with an update check
	 */
	public int sdkVersion;
	/**
	 * Like sdkVersion, these carry device data. Unset fields stay null, and unset sdkVersion stays
	 * 0.
	 */
	public String model;
	public String device;
	public String fingerprint;

}
