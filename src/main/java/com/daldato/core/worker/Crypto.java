/*
 * Encrypts strings with an RSA public key or an AES key and returns the ciphertext as text from
 * CharCodec. One Cipher per algorithm and one RSA KeyFactory are created lazily and kept in static
 * fields. Every public method is static synchronized, so only one thread at a time initializes and
 * uses those shared objects. Null or blank input is returned as is, and failures are swallowed and
 * shown only through the return value.
 */
package com.daldato.core.worker;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import shared.codec.core.binary.text.base.BinaryCodec;
import shared.codec.core.binary.text.base.CharCodec;

public final class Crypto
{
	/**
	 * Shared by encryptAes and encryptAesWithBase64Key; init is called on each use, so no key
	 * carries over from one call to the next.
	 */
	private static Cipher aesCipher = null;

	private static Cipher rsaCipher = null;

	private static KeyFactory keyFactory = null;

	private static Cipher getAesCipher()
			throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		if (aesCipher == null)
			aesCipher = Cipher.getInstance("AES");
		return aesCipher;
	}

	private static Cipher getRsaCipher()
			throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		if (rsaCipher == null)
			rsaCipher = Cipher.getInstance("RSA");
		return rsaCipher;
	}

	private static KeyFactory getKeyFactory()
			throws NoSuchAlgorithmException
	{
		if (keyFactory == null)
			keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory;
	}

	public static synchronized String encryptRsa(String text, String base64PublicKey)
	{
		try
		{
			// Blank text such as "  " comes back unchanged and is not encrypted.
			if ((text == null) || (text.trim().length() == 0))
				return text;
			// The key string is turned into bytes with the platform default charset, decoded by
			// BinaryCodec and parsed as an X.509 public key.
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(BinaryCodec.decode(base64PublicKey.getBytes()));
			PublicKey key = getKeyFactory().generatePublic(keySpec);
			Cipher cipher = getRsaCipher();
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return toBase64(cipher.doFinal(text.getBytes("utf-8")));
		} catch (Exception e)
		{
		}
		// Reached only when an exception was thrown, so null here means failure.
		return null;
	}

	public static synchronized String encryptAes(String text, byte[] key)
	{
		try
		{
			if ((text == null) || (text.trim().length() == 0))
				return text;
			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
			Cipher cipher = getAesCipher();
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			return toBase64(cipher.doFinal(text.getBytes("utf-8")));
		} catch (Exception e)
		{
		}
		return null;
	}

	public static synchronized String encryptAesWithBase64Key(String text, String base64Key)
	{
		try
		{
			if ((text == null) || (text.trim().length() == 0))
				return text;
			byte[] key = BinaryCodec.decode(base64Key.getBytes());
			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
			Cipher cipher = getAesCipher();
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			return toBase64(cipher.doFinal(text.getBytes("utf-8")));
		} catch (Exception e)
		{
		}
		// Unlike the other two methods, a failure here returns the original plain text instead of
		// null.
		return text;
	}

	private static String toBase64(byte[] data)
	{
		return String.valueOf(CharCodec.encode(data));
	}
}
