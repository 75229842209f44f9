/*
 * Accepts state codes 0, 1, 3 and 4 and rejects every other value, including 2.
 */
package com.daldato.core.worker;

public class StateUtil {
    public static boolean isValidState(int state) {
        return state == 0 || 1 == state || 3 == state || 4 == state;
    }
}
