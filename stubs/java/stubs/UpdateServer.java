package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app-update server (not part of the app), on 127.0.0.1:18090, path /update.
 * It holds one small file as the newer version. The check, GET /update?pkg=..&ver=..&..., answers
 * {"vc","vn","dspt","prt","size","md5","url"} (size and MD5 computed from the file) when the
 * asking app's ver is below versionCode, and {} otherwise; GET on that url serves the file.
 * While down, every request gets 503.
 */
public final class UpdateServer {
    public static final int PORT = 18090;
    public static final String VERSION_NAME = "1.1";
    public static final String DESCRIPTION = "Faster sync of contacts";
    /** The served file's version; the app's manifest says versionCode 1. */
    public static volatile int versionCode = 2;
    public static final byte[] FILE = new byte[40 * 1024];
    private static volatile boolean down;

    private UpdateServer() {
    }

    static {
        new Random(6).nextBytes(FILE);
    }

    static void start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/update", UpdateServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setDown(boolean isDown) {
        down = isDown;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String file = "/update/sync-" + versionCode + ".apk";
        if (down) {
            send(exchange, 503, new byte[0]);
        } else if (path.equals(file)) {
            send(exchange, 200, FILE);
        } else if (path.equals("/update")) {
            Matcher ver = Pattern.compile("(?:^|&)ver=(\\d+)").matcher(String.valueOf(exchange.getRequestURI().getRawQuery()));
            String answer = "{}";
            if (ver.find() && Integer.parseInt(ver.group(1)) < versionCode) {
                answer = "{\"vc\":" + versionCode + ",\"vn\":\"" + VERSION_NAME + "\",\"dspt\":\"" + DESCRIPTION
                        + "\",\"prt\":0,\"size\":" + FILE.length + ",\"md5\":\"" + md5(FILE) + "\",\"url\":\"http://"
                        + exchange.getRequestHeaders().getFirst("Host") + file + "\"}";
            }
            send(exchange, 200, answer.getBytes("UTF-8"));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
