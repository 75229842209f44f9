/*
 * Hands back the HTTP entity unread, leaving the caller to consume it.
 */
package com.a.a.a.a;

import org.apache.http.HttpEntity;

class RawParser extends ResponseParser {
    @Override
    public Object parse(String resp) {
        // Never reached through parseEntity.
        throw new RuntimeException("this is not gonna happend, unless you call it directly");
    }

    @Override
    public Object parseEntity(HttpEntity entity) {
        return entity;
    }
}
