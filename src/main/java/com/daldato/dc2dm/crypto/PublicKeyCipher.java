package com.daldato.dc2dm.crypto;

import java.security.InvalidKeyException;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * Wraps the session key with the server's public key: RSA/ECB/PKCS1Padding.
 */
public class PublicKeyCipher {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final PublicKeyCipher instance = new PublicKeyCipher();

    public static PublicKeyCipher getInstance() {
        return instance;
    }

    public byte[] encrypt(byte[] data, PublicKey key) throws InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {
        // PKCS#1 padding limits data to the key size minus 11 bytes, for example 245 bytes with a
        // 2048-bit key. Longer data throws IllegalBlockSizeException.
        return KeyUtils.cipher(TRANSFORMATION, Cipher.ENCRYPT_MODE, key).doFinal(data);
    }
}
