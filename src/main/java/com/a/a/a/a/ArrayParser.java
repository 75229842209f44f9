/*
 * Splits a response into comma-separated parts, or null when empty.
 */
package com.a.a.a.a;

class ArrayParser extends ResponseParser {
    @Override
    public Object parse(String resp) {
        if (null == resp || resp.length() == 0) {
            return null;
        }
        return resp.split(",");
    }
}
