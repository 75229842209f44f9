/*
 * Builds a request info from the first two comma-separated parts; fewer parts throw.
 */
package com.a.a.a.a;

import com.prilelor.client.api.NebulaRequestInfo;

class PairParser extends ResponseParser {
    @Override
    public Object parse(String resp) {
        String[] pair = resp.split(",");
        return new NebulaRequestInfo(pair[0], pair[1]);
    }
}
