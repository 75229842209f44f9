/*
 * Reads totalRecNum from a content info block and stores -1 when the key is absent; a value that
 * is not an integer throws JSONException to the caller.
 */
package com.daldato.sync.response;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordInfo {

    private int totalRecNum;

    public RecordInfo(JSONObject object) throws JSONException {
        if (object.has("totalRecNum")) {
            totalRecNum = object.getInt("totalRecNum");
        } else {
            totalRecNum = -1;
        }
    }

    public int getTotalRecNum() {
        return totalRecNum;
    }
}
