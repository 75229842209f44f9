/*
 * Posts form fields or one raw byte payload to a URL fixed at construction, and counts only an
 * HTTP 200 reply as success. A poster keeps a single HttpPost, so headers added through
 * addEncodedHeader travel with every later send. Each send sets the body, picks a proxy from the
 * active network, builds a fresh client through createClient, executes, and shuts that client's
 * connections down before returning. Any exception along the way becomes a false result instead of
 * propagating.
 */
package com.daldato.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpPoster {

    /**
     * Used only for the connectivity lookup in send that decides whether a proxy applies.
     */
    private Context context;

    private String userAgent;
    private String secret;
    /**
     * One request per poster, reused by every send, so its headers and params persist between
     * calls.
     */
    private HttpPost request;

    public HttpPoster(Context context, String url, String userAgent, String secret) {
        this.context = context;
        this.userAgent = userAgent;
        this.secret = secret;
        request = new HttpPost(url);
    }

    public void addEncodedHeader(String key, String value) {
        try {
            // The value is URL-encoded as UTF-8 while the key is left unchanged; for example, "a
            // b&c" becomes "a+b%26c".
            request.addHeader(key, URLEncoder.encode(value, "UTF-8"));
        }
        catch (UnsupportedEncodingException e) {
            // If UTF-8 were unavailable, the raw value is added instead.
            request.addHeader(key, value);
        }
    }

    public boolean send(List<NameValuePair> params) {
        // Sends params as a UTF-8 urlencoded form with no raw payload.
        return send(params, null);
    }

    public boolean send(List<NameValuePair> params, List<Pair<String, byte[]>> content) {

        DefaultHttpClient http = null;

        try {
            request.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            if (content == null) {
                // x-www-form-urlencoded
                request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }
            else {
                // plain stream
                if ((params == null || params.isEmpty()) && content.size() == 1) {
                    // The raw body is chosen only when there are no form fields and exactly one
                    // content pair. For example, empty params with content [("photo", bytes)]
                    // sends the bytes as-is, and the pair's name is never sent.
                    request.setEntity(new ByteArrayEntity(content.get(0).second));
                }
            }

            NetworkInfo info = null;

            String host = null;
            int port = -1;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                info = cm.getActiveNetworkInfo();
            }
            boolean proxyEnabled = false;
            // A proxy is considered only when the active network is not Wi-Fi, and it applies only
            // when a host is set and the port is positive. The starting port of -1 therefore means
            // a direct connection.
            if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
                host = android.net.Proxy.getHost(context);
                port = android.net.Proxy.getPort(context);
                if (host != null && port > 0) {
                    proxyEnabled = true;
                }
            }

            // Set on the request's own params, and cleared when no proxy applies, so a later
            // send through this poster uses only its own network's proxy.
            ConnRouteParams.setDefaultProxy(request.getParams(), proxyEnabled ? new HttpHost(host, port) : null);

            // Each send builds a new client with its own connection manager, so no connection is
            // shared between sends.
            http = createClient(userAgent, null);

            HttpResponse response = http.execute(request);
            if (response.getStatusLine() != null) {
                int statusCode = response.getStatusLine().getStatusCode();
                // Only 200 counts as success. Because createClient turns off redirects, a 302 is
                // not followed and returns false, and so do 201 or 204.
                if (statusCode == HttpStatus.SC_OK) {
                    return true;
                }
            }

        }
        catch (Exception e) {
            // Any failure while building or executing the request returns false, and the finally
            // block still runs.
            return false;
        }
        finally {
            if (http != null) {
                // Runs on every exit path, including both returns, and releases the connections
                // opened by this send's client.
                http.getConnectionManager().shutdown();
            }
        }

        return false;
    }

    public static DefaultHttpClient createClient(String userAgent,
                                                 Context context) {
        final HttpParams params = new BasicHttpParams();
        // Turning off the stale check skips testing a pooled connection before it is reused.
        params.setBooleanParameter(HttpConnectionParams.STALE_CONNECTION_CHECK,
                                   false);

        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        int timeoutConnection = 60 * 1000;

        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 60 * 1000;

        // Both timeouts are 60 * 1000 = 60000 ms, so a server that never connects or stops sending
        // fails after one minute.
        HttpConnectionParams
            .setConnectionTimeout(params, timeoutConnection);
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);

        // Set the buffer size
        int socketBufferSize = 8192;
        HttpConnectionParams.setSocketBufferSize(params, socketBufferSize);

        // Redirects are not followed, and a 3xx reply reaches the caller as is.
        HttpClientParams.setRedirecting(params, false);

        // Set the User-Agent header
        HttpProtocolParams.setUserAgent(params, userAgent);

        // set the scheme registry
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Register the "http" protocol scheme, it is required
        // by the default operator to look up socket factories.
        final SocketFactory sf = PlainSocketFactory
            .getSocketFactory();
        // Only plain http on port 80 is registered, so a URL with another scheme, such as https,
        // finds no socket factory and execute throws.
        schemeRegistry.register(new Scheme("http", sf,
                                           80));

        // The thread-safe manager lets the returned client serve several threads at once.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(
            params, schemeRegistry);

        return new DefaultHttpClient(manager, params);

    }
}
