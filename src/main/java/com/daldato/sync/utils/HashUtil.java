/*
 * Hashes a string to a signed 32-bit value, returned as decimal text that may start with "-": an
 * FNV-1a loop over the UTF-16 chars, then extra shift-and-mix steps.
 */
package com.daldato.sync.utils;

public class HashUtil {
    public static String hashString(String value) {
        return String.valueOf(computeHash(value));
    }

    private static int computeHash(String value) {
        int fnvBasis = 0x811c9dc5;
        int fnvPrime = 0x01000193;

        int hash = fnvBasis;

        for (int i = 0; i < value.length(); i++) {
            hash = (hash ^ value.charAt(i)) * fnvPrime;
        }

        // Arithmetic right shifts keep the sign bit, so the mixed result can be negative.
        hash += hash << 13;
        hash ^= hash >> 7;
        hash += hash << 3;
        hash ^= hash >> 17;
        hash += hash << 5;

        return hash;
    }
}
