/*
 * Static update settings: a debug flag, a retry cap of 15, and a fixed set of fifteen parameter
 * key names. Classes that copy the flag when they load will not see later changes to it.
 */
package com.daldato.appupdate;

import java.util.HashSet;
import java.util.Set;

public class AppUpdateConfig {

	public static boolean debug = false;
	
	
	public static final Set paramKeys = new HashSet();
	static {
		paramKeys.add("pkg");
		paramKeys.add("ver");
		paramKeys.add("asv");
		paramKeys.add("mod");
		paramKeys.add("dev");
		paramKeys.add("fig");
		paramKeys.add("size");
		paramKeys.add("md5");
		paramKeys.add("vc");
		paramKeys.add("vn");
		paramKeys.add("dspt");
		paramKeys.add("prt");
		paramKeys.add("time");
		paramKeys.add("sig");
		paramKeys.add("loc");
	}
	
	public static int maxRetries = 15;
}
