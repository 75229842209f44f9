/*
 * Returns the response text unchanged; the default parser for requests.
 */
package com.a.a.a.a;

class StringParser extends ResponseParser {
    @Override
    public Object parse(String resp) {
        return resp;
    }
}
