/*
 * Subtype of AuthException, so a catch for AuthException also takes timeouts; it keeps the request
 * again in its own field.
 */
package com.daldato.sync.net;

public class TimeoutException extends AuthException {
    final NetRequestBase request4;

    public TimeoutException(NetRequestBase request) {
        super(request);
        this.request4 = request;
    }
}
