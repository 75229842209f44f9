package com.prilelor.client.api.signing;

import java.math.BigInteger;
import java.security.MessageDigest;

import lombok.SneakyThrows;

/**
 * 哈希工具
 */
public final class HashUtil {

    private HashUtil() {
    }

    /**
     * MD5, 32位小写十六进制
     */
    @SneakyThrows
    public static String hash(String value) {
        byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
