/*
 * ApiException subtype that also stores the same request in its own field.
 */
package com.daldato.sync.net;

public class AuthException extends ApiException {
    final NetRequestBase request2;

    public AuthException(NetRequestBase request) {
        super(request);
        this.request2 = request;
    }
}
