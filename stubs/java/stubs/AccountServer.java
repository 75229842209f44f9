package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Account server stand-in (not part of the app): the account server "batman" on 127.0.0.1:18089,
 * its device and user calls under /batman/ and its SMS host paths under /sms/. A plain sign-in
 * service: devices, key pairs, users and sessions live in memory. Form POSTs in, text out; errors
 * are the HTTP status codes the app reads: 404 unknown device, 556 no bound phone, 557 name taken,
 * 559 bad password, 560 wrong recovery code, 561 bad session, 565 wrong password, 566 no account.
 * A user call signed with a device key pair (dx_key, dx_sign) is checked against that pair.
 */
public final class AccountServer {
    public static final int PORT = 18089;
    /** The number the phone texts to bind itself (reply of /sms/mo/imsi/...). */
    public static final String MO_NUMBER = "1069013300";

    private static final class User {
        String password;
        String phone;
        String imsi;
        String code;
    }

    private static final class Status extends RuntimeException {
        final int code;

        Status(int code) {
            super(String.valueOf(code));
            this.code = code;
        }
    }

    private static final Map<String, User> users = new ConcurrentHashMap<>();
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final Map<String, String> devices = new ConcurrentHashMap<>();
    private static final Map<String, String[]> keys = new ConcurrentHashMap<>();
    private static volatile String lastSigner;

    private AccountServer() {
    }

    static void start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/batman/", AccountServer::handle);
            server.createContext("/sms/", AccountServer::handle);
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The device id whose key pair signed the last user call, or null. */
    public static String lastSigner() {
        return lastSigner;
    }

    /** The account whose session key this is (the PIM stand-in's sid), or null. */
    static String sessionAccount(String sessionKey) {
        return sessionKey == null ? null : sessions.get(sessionKey);
    }

    static void endSession(String sessionKey) {
        sessions.remove(sessionKey);
    }

    /** The recovery code that request_recover texted to the user's bound phone, or null. */
    public static String recoveryCode(String name) {
        User user = users.get(name);
        return user == null ? null : user.code;
    }

    /** A text reaching MO_NUMBER from a phone: "133,<device key>,<IMSI>,<session key>" binds it. */
    public static void receiveSms(String fromPhone, String text) {
        String[] fields = text.split(",");
        String name = fields.length == 4 && "133".equals(fields[0]) ? sessions.get(fields[3]) : null;
        if (name != null) {
            users.get(name).phone = fromPhone;
            users.get(name).imsi = fields[2];
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new TreeMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                .split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        int status = 200;
        String body;
        try {
            body = path.startsWith("/sms/") ? sms(path.split("/")) : call(path, params);
        } catch (Status e) {
            status = e.code;
            body = e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** GET /sms/mo/imsi/<imsi>, GET /sms/phone/verify/imsi/<phone>/<imsi> (200 bound, 404 not). */
    private static String sms(String[] parts) {
        if (parts.length == 5 && "mo".equals(parts[2])) {
            return MO_NUMBER;
        }
        if (parts.length == 7 && "verify".equals(parts[3])) {
            for (User user : users.values()) {
                if (parts[5].equals(user.phone) && parts[6].equals(user.imsi)) {
                    return "";
                }
            }
        }
        throw new Status(404);
    }

    private static String call(String path, Map<String, String> p) {
        String action = path.substring("/batman/".length());
        if (action.startsWith("user/") && p.containsKey("dx_key")) {
            checkSign(path, p);
        }
        String name = p.get("name");
        User user;
        switch (action) {
            case "device/id":
                String id = UUID.randomUUID().toString();
                devices.put(id, p.get("imei"));
                return id;
            case "device/key":
                if (!devices.containsKey(p.get("key"))) {
                    throw new Status(404);
                }
                String key = UUID.randomUUID().toString();
                keys.put(key, new String[] {p.get("key"), UUID.randomUUID().toString()});
                return key + "," + keys.get(key)[1];
            case "user/verify_name":
            case "user/reg":
                if (users.containsKey(name)) {
                    throw new Status(557);
                }
                if (action.equals("user/reg")) {
                    users.put(name, new User());
                    users.get(name).password = password(p.get("password"));
                }
                return "";
            case "user/login":
            case "user/app_login":
                if (!user(name).password.equals(p.get("password"))) {
                    throw new Status(565);
                }
                return session(name);
            case "user/app_token":
                user(name);
                return session(name);
            case "user/info":
                return sessionName(p.get("session_key"));
            case "user/verify_session":
                if (!sessionName(p.get("session_key")).equals(name)) {
                    throw new Status(561);
                }
                return "";
            case "user/change_password":
                user = user(sessionName(p.get("session_key")));
                if (!user.password.equals(p.get("password"))) {
                    throw new Status(565);
                }
                user.password = password(p.get("new_password"));
                return "";
            case "user/get_binded_phone":
                return phone(user(name));
            case "user/request_recover":
                user = user(name);
                phone(user);
                user.code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
                return "";
            case "user/reset_password":
                user = user(name);
                if (user.code == null || !user.code.equals(p.get("code"))) {
                    throw new Status(560);
                }
                user.password = password(p.get("password"));
                user.code = null;
                return "";
            case "user/app_list_acc":
                return String.join(",", users.keySet());
            default:
                throw new Status(404);
        }
    }

    /** dx_sign = Base64(HMAC-SHA1(secret, "POST&" + path + "&" + sorted k=v signed before dx_version)). */
    private static void checkSign(String path, Map<String, String> p) {
        String[] pair = keys.get(p.get("dx_key"));
        StringBuilder base = new StringBuilder("POST&").append(path);
        char sep = '&';
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("dx_sign") && !e.getKey().equals("dx_version")) {
                base.append(sep).append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(pair[1].getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String sign = Base64.getEncoder().encodeToString(
                    mac.doFinal(base.toString().getBytes(StandardCharsets.UTF_8)));
            if (sign.equals(p.get("dx_sign"))) {
                lastSigner = pair[0];
                return;
            }
        } catch (Exception e) {
            // an unknown key or a broken sign is refused below
        }
        throw new Status(403);
    }

    private static User user(String name) {
        User user = name == null ? null : users.get(name);
        if (user == null) {
            throw new Status(566);
        }
        return user;
    }

    private static String phone(User user) {
        if (user.phone == null) {
            throw new Status(556);
        }
        return user.phone;
    }

    private static String password(String password) {
        if (password == null || password.length() < 6) {
            throw new Status(559);
        }
        return password;
    }

    private static String session(String name) {
        String key = UUID.randomUUID().toString();
        sessions.put(key, name);
        return key + "," + UUID.randomUUID().toString();
    }

    private static String sessionName(String sessionKey) {
        String name = sessionKey == null ? null : sessions.get(sessionKey);
        if (name == null) {
            throw new Status(561);
        }
        return name;
    }
}
