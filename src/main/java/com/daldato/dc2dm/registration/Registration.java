/*
 * Plain holder of one registration's key, package, extra text, time and validity, valid by
 * default.
 */
package com.daldato.dc2dm.registration;

final public class Registration {
	public String apiKey;
	public String pkgName;
	public String extra;
	public long time;
	public boolean valid = true;
}
