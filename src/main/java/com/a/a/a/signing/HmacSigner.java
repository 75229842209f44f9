/*
 * Computes an HMAC-SHA1 of a string and returns it as text encoded with the bundled Base64 codec;
 * the class holds no state and cannot be instantiated.
 */
package com.a.a.a.signing;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import codec.base64.Base64;

public final class HmacSigner {

	private HmacSigner() {
	}

	/**
	 * Both key and value are read as UTF-8 bytes, and a new Mac is created on each call, so
	 * concurrent callers share nothing.
	 */
	public static String hmacSha1(String value, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
		byte[] keyBytes = key.getBytes("UTF-8");
		SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(signingKey);
		byte[] rawHmac = mac.doFinal(value.getBytes("UTF-8"));
		return new String(Base64.encode(rawHmac));
	}
}
