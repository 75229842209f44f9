/*
 * Checked exception that keeps the NetRequestBase whose call failed.
 */
package com.daldato.sync.net;

public class ApiException extends Exception {
    final NetRequestBase request;

    public ApiException(NetRequestBase request) {
        super();
        this.request = request;
    }
}
