/*
 * ApiException subtype that also stores the same request in its own field.
 */
package com.daldato.sync.net;

public class ServerException extends ApiException {
    final NetRequestBase request3;

    public ServerException(NetRequestBase request) {
        super(request);
        this.request3 = request;
    }
}
