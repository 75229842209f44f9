package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the feedback server (FEEDBACK_SERVER_URL, com.daldato.sync.net.FeedbackSender):
 * keeps the form field "question" of every POST to /feedback (the JSON text the app sends) and
 * answers 200.
 */
public final class FeedbackServer {
    public static final int PORT = 18091;

    /** The "question" fields received, in order. */
    public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private FeedbackServer() {
    }

    static void start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/feedback", exchange -> {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                int code = 400;
                for (String field : form.split("&")) {
                    if (field.startsWith("question=")) {
                        received.add(URLDecoder.decode(field.substring(9), "UTF-8"));
                        code = 200;
                    }
                }
                exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? code : 405, -1);
                exchange.close();
            });
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
