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

	public static synchronized String encryptRsa(String paramString1, String paramString2)
	{
		try
		{
			if ((paramString1 == null) || (paramString1.trim().length() == 0))
				return paramString1;
			X509EncodedKeySpec localEncodedKeySpec = new X509EncodedKeySpec(BinaryCodec.decode(paramString2.getBytes()));
			PublicKey localKey = getKeyFactory().generatePublic(localEncodedKeySpec);
			Cipher localCipher = getRsaCipher();
			localCipher.init(1, localKey);
			String str = toBase64(localCipher.doFinal(paramString1.getBytes("utf-8")));
			return str;
		} catch (Exception localException)
		{
		}
		return null;
	}

	public static synchronized String encryptAes(String paramString, byte[] paramArrayOfByte)
	{
		try
		{
			if ((paramString == null) || (paramString.trim().length() == 0))
				return paramString;
			SecretKeySpec localSecretKeySpec = new SecretKeySpec(paramArrayOfByte, "AES");
			Cipher localCipher = getAesCipher();
			localCipher.init(1, localSecretKeySpec);
			String str = toBase64(localCipher.doFinal(paramString.getBytes("utf-8")));
			return str;
		} catch (Exception localException)
		{
		}
		return null;
	}

	public static synchronized String encryptAesWithBase64Key(String paramString1, String paramString2)
	{
		try
		{
			if ((paramString1 == null) || (paramString1.trim().length() == 0))
				return paramString1;
			byte[] arrayOfByte = BinaryCodec.decode(paramString2.getBytes());
			SecretKeySpec localSecretKeySpec = new SecretKeySpec(arrayOfByte, "AES");
			Cipher localCipher = getAesCipher();
			localCipher.init(1, localSecretKeySpec);
			String str = toBase64(localCipher.doFinal(paramString1.getBytes("utf-8")));
			return str;
		} catch (Exception localException)
		{
		}
		return paramString1;
	}

	private static String toBase64(byte[] paramArrayOfByte)
	{
		return String.valueOf(CharCodec.encode(paramArrayOfByte));
	}
}
