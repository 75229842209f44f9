/*
 * Parses a push message JSON into an optional type string, a NewVersion notice and a
 * SendSmsRequest. Each part is created only when its key is present and keeps this response as its
 * owner.
 */
package com.daldato.sync.response;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushResponse {

    private static final String LOGTAG = "PIMPushResponse";
    
    public String type;

    public NewVersion newVersion;

    public SendSmsRequest sendSms;

    /**
     * Parse errors are logged and swallowed, so fields read before the failing key keep their
     * values and later ones stay null or at their defaults.
     */
    public PushResponse(String jsonString) {
        try {
            JSONObject subObject;
            
            JSONObject object = new JSONObject(jsonString);
            if (object.has("type")) {
                type = object.getString("type");
            }

            if (object.has("newVersion")) {
                newVersion = new NewVersion(this);
                subObject = object.getJSONObject("newVersion");
                if (subObject.has("ver")) {
                    newVersion.ver = subObject.getInt("ver");
                }

                if (subObject.has("timestamp")) {
                    newVersion.timestamp = subObject.getLong("timestamp");
                }

                if (subObject.has("name")) {
                    newVersion.name = subObject.getString("name");
                }
                
                // Runs after name is read so the numeric type matches it; with no name the type
                // stays -1.
                newVersion.resolveType();
            }

            if (object.has("sendSms")) {
                subObject = object.getJSONObject("sendSms");
                sendSms = new SendSmsRequest(this);
                if (subObject.has("addresses")) {
                    JSONArray jsonArray = subObject.getJSONArray("addresses");
                    final int count = jsonArray.length();
                    sendSms.addresses = new String[count];
                    for (int i = 0; i < count; i++) {
                        // Each element is turned into text, so a numeric address becomes its
                        // decimal string.
                        sendSms.addresses[i] = jsonArray.get(i)
                                .toString();
                    }
                }

                if (subObject.has("body")) {
                    sendSms.body = subObject.getString("body");
                }

                // simId keeps the -1 set by the SendSmsRequest constructor when the key is absent.
                if (subObject.has("simId")) {
                    sendSms.simId = subObject.getInt("simId");
                }

            }
        } catch (JSONException e) {
            Log.e(LOGTAG, e.toString());
        } catch (NullPointerException e) {
            Log.e(LOGTAG, e.toString());
        }
    }
}
