/*
 * Connects the device to the account service through one lazily created instance. Construction
 * picks the server addresses, builds an HTTP client with HttpUtils' proxy choice, registers the
 * device by IMEI, SIM serial and model, and installs the returned credentials on the shared
 * client. The user operations then run UserRequest builders against that client. queryImsi and
 * verifyPhone instead send plain GETs on the same underlying HttpClient to a separate SMS host,
 * whose URLs are static and are only made absolute when the constructor runs. Checked exceptions
 * from those GETs reach callers unchanged but undeclared.
 */
package com.daldato.account.net;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.daldato.account.device.DeviceManager;
import com.daldato.sync.response.ServerConfig;
import com.prilelor.client.api.NebulaClient;
import com.prilelor.client.api.NebulaException;
import com.prilelor.client.api.NebulaRequestInfo;
import com.a.a.a.a.DeviceRequest;
import com.a.a.a.a.UserRequest;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class CloudConnector
{

    private static String baseUrl;

    /**
     * Relative until the constructor prefixes it with the SMS host; queryImsi formats the suspect
     * IMSI into the %s.
     */
    private static String imsiUrl = "/sms/mo/imsi/%s";

    private static String verifyUrl = "/sms/phone/verify/imsi/%s/%s";

    private static CloudConnector instance;

    private String sessionToken;

    private NebulaClient client;

    private Context context;

    private String imsi;

    private CloudConnector(Context context) throws NebulaException, URISyntaxException
    {
        this.context = context;
        boolean isDebug = isDebugMode(context);
        // In debug mode the account server and its SMS paths are on the host that mode.debug names.
        baseUrl = isDebug ? ServerConfig.getInstance(context).getAccountServerUrl() : "http://api.cloud.example:8088/batman";
        final String smsHostRoot = isDebug ? baseUrl.substring(0, baseUrl.indexOf('/', 8)) : "http://203.0.113.138:8101";
        imsiUrl = smsHostRoot + "/sms/mo/imsi/%s";
        verifyUrl = smsHostRoot + "/sms/phone/verify/imsi/%s/%s";
        HttpHost proxy = HttpUtils.getProxyHost(context);
        if (null != proxy)
        {
            // With a proxy, every "https:" in the base URL becomes "http:".
            client = new NebulaClient(baseUrl.replaceAll("https:", "http:"));
        }
        else
        {
            client = new NebulaClient(baseUrl);
        }
        // The raw GETs in queryImsi and verifyPhone reuse this client, so they also get the proxy
        // and the 15-second timeouts.
        client.setHttpClient(HttpUtils.createHttpClient(context, proxy));

        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        imsi = telMgr.getSubscriberId();
        String imei = telMgr.getDeviceId();

        DeviceManager config = DeviceManager.getInstance(context);
        String platform = config.getSimSerial();
        // Device registration runs before any user request. Its credentials go on the client, and
        // its key is kept as sessionToken. If it throws, the constructor fails and instance stays
        // null.
        NebulaRequestInfo response = DeviceRequest.create().setImei(imei).setSim(platform).setOsid(null)
            .setHardware(Build.MODEL).fetchDeviceKey(context, client);
        client.setCredentials(response);
        sessionToken = response.key;
    }

    public String getSessionToken()
    {
        return sessionToken;
    }

    public final NebulaClient getClient()
    {
        return client;
    }

    /**
     * Synchronized, so at most one instance is built. A null context returns null until an
     * instance exists. Once an instance exists, any context passed in is ignored.
     */
    public static synchronized CloudConnector getInstance(Context context) throws NebulaException, URISyntaxException,
        IOException
    {
        if (null == context && null == instance)
        {
            return null;
        }
        if (null == instance)
        {
            instance = new CloudConnector(context);
        }
        return instance;
    }

    /**
     * Scans only the root of the assets for an entry named exactly "mode.debug". If the listing
     * fails, it logs and reports non-debug.
     */
    public static boolean isDebugMode(Context context)
    {
        boolean isDebug = false;
        try
        {
            String[] files = context.getAssets().list("");
            for (String file : files)
            {
                if ("mode.debug".equals(file))
                {
                    isDebug = true;
                }
            }
        }
        catch (IOException e)
        {
            Log.w("CloudConnector", e);
        }
        return isDebug;
    }

    public String register(String name, String password)
    {
        return (String) UserRequest.register().setName(name)
            .setPassword(password).execute(client);
    }

    public NebulaRequestInfo appLogin(String name, String password, String appName)
    {
        return (NebulaRequestInfo) UserRequest.appLogin().setName(name).setPassword(password).setAppName(appName)
            .setAppCred("").execute(client);
    }

    public String[] fetchAccountNames(String sessionKey)
    {
        // The server answer is split on commas: "a,b" gives ["a","b"], and an empty answer gives a
        // one-element array holding "".
        return ((String) UserRequest.info().setSessionKey(sessionKey).execute(client)).split(",");
    }

    public String verifyName(String name)
    {
        return (String) UserRequest.verifyName().setName(name).execute(client);
    }

    public String getBoundPhone(String name)
    {
        return (String) UserRequest.getBindedPhone().setName(name).execute(client);
    }

    public String requestRecover(String name)
    {
        return (String) UserRequest.requestRecover().setName(name).execute(client);
    }

    public NebulaRequestInfo resetPassword(String name, String password, String code)
    {
        // After the reset, it logs in with the new password and returns that login's result.
        UserRequest.resetPassword().setName(name).setPassword(password)
            .setCode(code).execute(client);
        return (NebulaRequestInfo) UserRequest.login().setName(name).setPassword(password).execute(client);
    }

    public NebulaRequestInfo fetchAppToken(String name, String appName)
    {
        return (NebulaRequestInfo) UserRequest.appToken().setName(name).setAppName(appName)
            .setAppCred("").execute(client);
    }

    public void verifySession(String name, String sessionKey)
    {
        UserRequest.verifySession().setName(name).setSessionKey(sessionKey)
            .execute(client);
    }

    public String changePassword(String sessionKey, String name, String password,
        String newPassword)
    {
        UserRequest.changePassword().setSessionKey(sessionKey)
            .setPassword(password).setNewPassword(newPassword).execute(client);
        // The session key passed in is returned as it was.
        return sessionKey;
    }

    public String[] listAppAccounts(String type)
    {
        return (String[]) UserRequest.appListAcc().setType(type).execute(client);
    }

    public String queryImsi(String masterImsi, String suspectImsi)
    {
        try
        {
            // An empty or all-zero IMSI such as "000" fails with code 571 before any network call.
            // The outer catch passes that exception on unchanged.
            if (TextUtils.isEmpty(suspectImsi) || suspectImsi.matches("[0]+"))
            {
                throw new NebulaException(571);
            }

            String url = String.format(imsiUrl, suspectImsi);
            HttpGet get = new HttpGet(url);
            HttpClient client = this.client.getHttpClient();
            HttpResponse response = client.execute(get);
            // The response body is returned as text whatever the HTTP status.
            return EntityUtils.toString(response.getEntity());
        }
        catch (Throwable t)
        {
            // checked exceptions are passed on undeclared
            throw rethrowUnchecked(t);
        }
    }

    public boolean verifyPhone(String name, String phone)
    {
        try
        {
            final String url = String.format(verifyUrl, name, phone);
            HttpGet get = new HttpGet(url);
            try
            {
                HttpClient client = this.client.getHttpClient();
                HttpResponse response = client.execute(get);
                int statusCode = response.getStatusLine().getStatusCode();
                // 200 means verified and 404 means not verified. Any other status, e.g. 500, fails
                // with code 569 and "Return Code: 500".
                switch (statusCode)
                {
                    case 200:
                        return true;
                    case 404:
                        return false;
                    default:
                        throw new NebulaException(569, "Return Code: " + statusCode);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw new NebulaException(569, e.getMessage());
            }
        }
        catch (Throwable t)
        {
            // checked exceptions are passed on undeclared
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Verify current device's IMSI against name
     * 
     * @return true if the name-IMSI pair is verified.
     */
    public boolean verifyImsi(String name)
    {
        return verifyPhone(name, imsi);
    }

    /**
     * T is inferred as RuntimeException at the call site, and the unchecked cast lets the original
     * Throwable be thrown unchanged. The method never returns, and its return type only lets
     * callers write "throw".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
