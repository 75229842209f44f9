package com.daldato.dc2dm.crypto;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

/**
 * The session cipher of the push connection: AES/ECB/PKCS5Padding with the 16-byte session key.
 */
public class AesCodec {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    /**
     * Holds no state, and each call builds its own Cipher, so one instance serves every thread.
     */
    private static final AesCodec instance = new AesCodec();

    public static AesCodec getInstance() {
        return instance;
    }

    public byte[] encrypt(byte[] data, SecretKey key) throws InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        return KeyUtils.cipher(TRANSFORMATION, Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    public byte[] decryptRange(byte[] data, int offset, int length, SecretKey key)
            throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException,
            ShortBufferException {
        // Decrypts only data[offset, offset + length). A wrong key usually throws
        // BadPaddingException, and a length that is not a multiple of 16 throws
        // IllegalBlockSizeException.
        return KeyUtils.cipher(TRANSFORMATION, Cipher.DECRYPT_MODE, key).doFinal(data, offset, length);
    }
}
