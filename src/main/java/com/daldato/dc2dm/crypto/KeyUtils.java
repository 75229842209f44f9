package com.daldato.dc2dm.crypto;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Random key bytes, the server's RSA public key from its X.509 encoding, and the ciphers the
 * push connection uses.
 */
public class KeyUtils {
    /**
     * One instance shared by every caller of randomBytes.
     */
    private static final SecureRandom random = new SecureRandom();

    public static byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * Expects the X.509 SubjectPublicKeyInfo encoding. Other bytes throw InvalidKeySpecException.
     */
    public static PublicKey toPublicKey(byte[] encoded) throws InvalidKeySpecException {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns a new initialized Cipher on every call, since Cipher objects are not thread-safe.
     */
    static Cipher cipher(String transformation, int mode, Key key) throws InvalidKeyException {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, key);
            return cipher;
        } catch (InvalidKeyException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            // The transformations are fixed and present on every platform.
            throw new IllegalStateException(e);
        }
    }
}
