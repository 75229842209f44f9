package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the usage-statistics server (STAT_SERVER_URL, com.daldato.core's ReportUploader):
 * keeps every body POSTed to /report (gunzipped when sent as gzip) and answers 200, or 503 while
 * a test has set {@link #failing}.
 */
public final class StatServer {
    public static final int PORT = 18092;

    /** The bodies received, in order, failed ones included. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public static volatile boolean failing;

    private StatServer() {
    }

    static void start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/report", exchange -> {
                InputStream in = exchange.getRequestBody();
                if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    in = new GZIPInputStream(in);
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                received.add(body.toString(StandardCharsets.UTF_8));
                exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) && !failing ? 200 : 503, -1);
                exchange.close();
            });
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
