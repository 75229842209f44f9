/*
 * Pairs a version with a total record count, built by ResponseContent.getPageInfo from to_ver and
 * the info block's totalRecNum.
 */
package com.daldato.sync.response;

public class PageInfo {

    final ResponseContent response;

    private int version;

    private int total;

    public PageInfo(ResponseContent r, int ver, int tot) {
        response = r;
        version = ver;
        total = tot;
    }

    public int getVersion() {
        return version;
    }

    public int getTotal() {
        return total;
    }
}
