/*
 * Turns a map into a short fingerprint string; a null map yields null.
 */
package com.daldato.dc2dm.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Calculates a Base64-encoded MD5 digest of a map from its sorted keys and the hash codes
 * of their non-null values.
 *
 */
public class MapDigest {
	private static final Logger logger = Logger.getLogger(MapDigest.class.getName());
	
	public static String digest(Map info) {
		if (info == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		Set keys = info.keySet();
		List keyList = new ArrayList(keys);
		// Sorting makes the result independent of the map's iteration order. Keys must be Strings,
		// since each one is cast below.
		Collections.sort(keyList);
		
		Object value;
		for(int i=0; i<keyList.size(); i++) {
			String key = (String) keyList.get(i);
			value = info.get(key);
			// Null values are skipped entirely, so a map holding only a null value digests the
			// same as an empty map.
			if (value!=null) {
				sb.append(key);
				// Only the value's hash code is appended, so values with equal hash codes give the
				// same digest; for example, key a with value "x" yields the text a120.
				sb.append(value.hashCode());
			}	
		}
		String digest = sb.toString();
		// do md5
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
	        byte[] bytes = md5.digest(digest.getBytes());
	        digest = Base64.encodeToString(bytes);
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, the method returns the unhashed concatenated text instead.
			e.printStackTrace();
		}
        return digest;
	}
	
}
