/*
 * Parses a server reply JSON string into a ResultInfo status block and a ResponseContent payload,
 * leaving each null when its key is absent or parsing fails. Callers build it with the raw string
 * and a source code, which goes unchanged to ResponseContent to choose how the content is read.
 * They then read getResultCode for the outcome and getContent for the data.
 */
package com.daldato.sync.response;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class for parsing PIM response from PIM server, and carry the parsing
 * results.
 */
public class PimResponse {

    private static final String INTERFACE_RESULT_INFO = "result_info";

    private static final String RESULT_STATUS = "status";

    private static final String RESULT_ERROR_CODE = "errcode";

    private static final String RESULT_MESSAGE = "message";

    private static final String RESULT_DESC = "desc";

    private static final String INTERFACE_CONTENT = "content";

    public ResultInfo resultInfo;

    private ResponseContent content;

    /**
     * A null string gives a response with no result info and no content, so getResultCode returns
     * -1 and getContent returns null.
     */
    public PimResponse(String jsonString, int source) {
        final String LOGTAG = "PIMResponse";
        JSONObject subObject;
        if (null == jsonString) {
            resultInfo = null;
            content = null;
            return;
        }
        try {
            JSONObject object = new JSONObject(jsonString);
            // parse the result info, if it has
            if (object.has(INTERFACE_RESULT_INFO)) {
                subObject = object.getJSONObject(INTERFACE_RESULT_INFO);
                // Each of status, errcode, message and desc stays null when result_info lacks that
                // key.
                resultInfo = new ResultInfo();
                if (subObject.has(RESULT_STATUS)) {
                    resultInfo.status = subObject.getString(RESULT_STATUS);
                }
                if (subObject.has(RESULT_ERROR_CODE)) {
                    resultInfo.errorCode = subObject.getString(RESULT_ERROR_CODE);
                }
                if (subObject.has(RESULT_MESSAGE)) {
                    resultInfo.message = subObject.getString(RESULT_MESSAGE);
                }
                if (subObject.has(RESULT_DESC)) {
                    resultInfo.desc = subObject.getString(RESULT_DESC);
                }
            } else {
                resultInfo = null;
            }

            // parse the content, if it has
            if (object.has(INTERFACE_CONTENT)) {
                subObject = object.getJSONObject(INTERFACE_CONTENT);
                content = new ResponseContent(subObject, source);
            } else {
                content = null;
            }
        } catch (JSONException e) {
            resultInfo = null;
            content = null;
            Log.e(LOGTAG, e.toString());
        }
    }

    /**
     * Maps the status text to a code: ok gives 0, deny with errcode 561 gives -2, any other deny
     * gives -9999, retry gives -3, and any other status gives -9999; a missing result info or
     * status gives -1. For example, status deny with errcode 560 returns -9999.
     */
    public int getResultCode() {
        int code = -1;
        if (resultInfo == null || resultInfo.status == null) {
            return code;
        }

        // response is OK
        if ("ok".equals(resultInfo.status)) {
            code = 0;
        }

        // something wrong, denied
        else if ("deny".equals(resultInfo.status)) {
            if ("561".equals(resultInfo.errorCode)) {
                code = -2;
            } else {
                code = -9999;
            }
        }

        // response is retry
        else if ("retry".equals(resultInfo.status)) {
            code = -3;
        }

        else {
            code = -9999;
        }
        return code;
    }
    
    public ResponseContent getContent() {
    	return content;
    }

    /**
     * Reset the internally generated objects, facilitating for GC actions.
     */
    public void clear() {
        resultInfo = null;
        content = null;
    }
}
