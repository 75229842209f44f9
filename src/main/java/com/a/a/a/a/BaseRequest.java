/*
 * Holds one API call's parameters and checks that every required one is set. It builds the request
 * path from the type name and action, sends it through the client, and converts the body with the
 * chosen parser. Callers fill values with putParam and then call execute. Non-200 replies and I/O
 * failures surface as exceptions carrying a numeric code.
 */
package com.a.a.a.a;

import android.util.Log;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import com.prilelor.client.api.ApiRequest;
import com.prilelor.client.api.NebulaClient;
import com.prilelor.client.api.NebulaException;

public class BaseRequest {

    /**
     * Keyed by Param, so iteration follows the enum's declaration order; putting the same param
     * twice keeps only the last value.
     */
    private EnumMap params = new EnumMap<Param, Object>(Param.class);

    /**
     * Only params listed here are copied into the request; when null, nothing is checked and
     * nothing is sent.
     */
    private EnumSet required;

    private String action;

    private ResponseParser parser;

    public String getAction() {
        return action;
    }

    public String getTypeName() {
        // Lower-cased simple class name, so UserRequest would give userrequest; subclasses
        // override it to fix the path prefix.
        return this.getClass().getSimpleName().toLowerCase();
    }

    BaseRequest(String action, EnumSet required, ResponseParser parser) {
        this.required = required;
        this.action = action;
        this.parser = parser;
    }

    BaseRequest(String action, EnumSet required) {
        // Without an explicit parser the body comes back as a plain string.
        this(action, required ,ResponseParser.STRING);
    }

    BaseRequest putParam(Param param, Object value) {
        params.put(param, value);
        return this;
    }

    Object getParam(Param param) {
        return this.params.get(param);
    }

    public Object execute(NebulaClient client) {
        try {
            if (client == null) {
                throw new NebulaException(569,
                        "Not initialize the sdk client properly, you'd better keep a one-synchronized instance Client for all access");
            }
            HttpResponse resp = client.execute(buildRequestWithParams(client));
            // On an error status only the first line of the body becomes the message, so a body of
            // "bad\nmore" yields "bad".
            if (resp.getStatusLine().getStatusCode() != 200) {
                String content = EntityUtils.toString(resp.getEntity());
                final int firstBreak = content.indexOf('\n');
                if (0 <= firstBreak) {
                    content = content.substring(0, firstBreak);
                }
                throw new NebulaException(resp.getStatusLine().getStatusCode(), content);
            }
            return parser.parseEntity(resp.getEntity());
        } catch (SSLException e) {
            Log.w("NebulaAPI", e);
            throw new NebulaException(582, e.getMessage());
        } catch (IOException e) {
            Log.w("NebulaAPI", e);
            throw new NebulaException(569, e.getMessage());
        }
    }

    /**
     * Create empty request associated with this class
     * 
     * @param client Nebula client
     * @return Request builder instance associated with this class name
     */
    protected ApiRequest createRequest(NebulaClient client) {
        return client.newRequest(this.getTypeName() + "/" + this.getAction());
    }

    /**
     * Put parameters from EnumMap to ApiRequest if all required params are
     * available.
     * 
     * @param client Nebula client
     * @return ApiRequest instance with the required parameters
     * @throws NebulaException if required parameter is missing
     */
    protected ApiRequest buildRequestWithParams(NebulaClient client) throws NebulaException {
        ApiRequest builder = createRequest(client);
        if (required != null) {
            // The first missing required param aborts with code 580 and that param's name.
            Iterator it = required.iterator();
            while (it.hasNext()) {
                Param cur = (Param) it.next();
                if (!params.containsKey(cur)) {
                    throw new NebulaException(580, cur.toString());
                }

                builder.addParameter(cur.toString(), params.get(cur));
            }
        }

        return builder;
    }

    protected String sendRequest(NebulaClient client, ApiRequest request) {
        try {
            HttpResponse resp = client.execute(request);

            // Unlike execute, the whole UTF-8 body is read before the status check, so an error
            // carries the full body.
            String content = EntityUtils.toString(resp.getEntity(), "UTF-8");
            int code = resp.getStatusLine().getStatusCode();
            if (code != 200) { throw new NebulaException(code, content); }
            return content;

        } catch (IOException e) {
            Log.w("NebulaAPI", e);
            throw new NebulaException(569, "Network Error");
        }
    }
}
