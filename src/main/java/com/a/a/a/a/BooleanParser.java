/*
 * Yields true only for the text "true", in any case.
 */
package com.a.a.a.a;

class BooleanParser extends ResponseParser {
    @Override
    public Object parse(String resp) {
        return Boolean.parseBoolean(resp);
    }
}
