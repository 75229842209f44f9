/*
 * ApiException subtype that also stores the same request in its own field.
 */
package com.daldato.sync.net;

public class ParseException extends ApiException {
    final NetRequestBase request5;

    public ParseException(NetRequestBase request) {
        super(request);

        this.request5 = request;
    }

}
