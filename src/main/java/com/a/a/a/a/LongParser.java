/*
 * Reads the response as a decimal long; malformed text throws NumberFormatException.
 */
package com.a.a.a.a;

class LongParser extends ResponseParser {
    @Override
    public Object parse(String resp) {
        return Long.parseLong(resp);
    }
}
