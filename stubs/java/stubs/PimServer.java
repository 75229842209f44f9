package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PIM server stand-in (not part of the app): the sync server of PIM_SERVER_URL on
 * 127.0.0.1:18088. Per account (the account stand-in's session that the `sid` parameter names)
 * and type (contact, calllog, sms, note) it keeps items by server id and a version: -1 while
 * empty, one up for each update.json and each change made through {@link #put}/{@link #delete}.
 * Calls, under /&lt;type&gt;/:
 * getversion.json (ver = to_ver = the version; needInfo=1 adds info.totalRecNum);
 * getchanges.json (ver=-1: the live items, else the items changed after ver, deleted ones as
 * their last copy with "deleted":1 for contacts or "store":1; up to to_ver; rn a page, page from 1,
 * nextPageNum while more follow); update.json (gzip JSON {"ver", "datas"} with op 1 insert (new id
 * for its lid), 2 update (the sent fields over the item's), 3 delete, answered with sync_res and
 * to_ver, the new version); fetch by ids, a form field of comma-joined ids
 * (contact/getcontact.json contactid, calllog/getcalllog.json calllogid, sms/getsms.json smsid,
 * note/getcalllog.json "----").
 * Replies: {"result_info":{"status":"ok"|"deny","errcode":..},"content":{..}}, gzipped when the
 * request accepts gzip; an unknown or expired sid is deny 561, an unknown call deny 404, a body
 * that is no JSON deny 400.
 */
public final class PimServer {
    public static final int PORT = 18088;
    private static final String[] TYPES = {"contact", "calllog", "sms", "note"};
    /** Per type: the fetch-by-ids call and its form field. */
    private static final String[][] FETCH = {{"getcontact.json", "contactid"},
            {"getcalllog.json", "calllogid"}, {"getsms.json", "smsid"}, {"getcalllog.json", "----"}};

    /** One server item; data null once deleted (kept as before, the recycle bin's copy). */
    private static final class Item {
        JSONObject data;
        JSONObject before;
        int version;
    }

    private static final class Store {
        int version = -1;
        final Map<String, Item> items = new LinkedHashMap<>();
    }

    private static final Map<String, Store> stores = new HashMap<>();
    private static final Map<String, String> received = new ConcurrentHashMap<>();
    private static final Map<String, String> queries = new ConcurrentHashMap<>();
    private static long lastId;

    private PimServer() {
    }

    static void start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", PimServer::handle);
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The live items of an account and type (copies). */
    public static synchronized List<JSONObject> items(String account, String type)
            throws JSONException {
        List<JSONObject> live = new ArrayList<>();
        for (Item item : store(account, type).items.values()) {
            if (item.data != null) {
                live.add(new JSONObject(item.data.toString()));
            }
        }
        return live;
    }

    public static synchronized int version(String account, String type) {
        return store(account, type).version;
    }

    /** A change on the server's side: adds the item (no "id": a new one) or replaces it; its id. */
    public static synchronized String put(String account, String type, JSONObject item)
            throws JSONException {
        Store store = store(account, type);
        String id = item.has("id") ? item.getString("id") : String.valueOf(++lastId);
        store.version++;
        set(store, id, new JSONObject(item.toString()).put("id", id));
        return id;
    }

    public static synchronized void delete(String account, String type, String id) {
        Store store = store(account, type);
        store.version++;
        set(store, id, null);
    }

    /** Ends the session (the sid) at the account stand-in, as its expiry would. */
    public static void expire(String sid) {
        AccountServer.endSession(sid);
    }

    /** The last body received at a path (gunzipped), e.g. "/pimlogic/backup/init.json", or null. */
    public static String received(String path) {
        return received.get(path);
    }

    /** The query string of the last request to a path, e.g. "sid=..&devicekey=..&needInfo=1". */
    public static String query(String path) {
        return queries.get(path);
    }

    private static Store store(String account, String type) {
        return stores.computeIfAbsent(account + "/" + type, k -> new Store());
    }

    private static void set(Store store, String id, JSONObject data) {
        Item item = new Item();
        item.data = data;
        item.version = store.version;
        Item old = store.items.put(id, item);
        item.before = data != null || old == null ? null : old.data != null ? old.data : old.before;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String path = exchange.getRequestURI().getPath();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        received.put(path, body);
        queries.put(path, String.valueOf(exchange.getRequestURI().getRawQuery()));
        String reply;
        try {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String account = AccountServer.sessionAccount(query.get("sid"));
            JSONObject content = account == null ? null : call(account, path, query, body);
            JSONObject result = new JSONObject().put("status", content == null ? "deny" : "ok");
            if (content == null) {
                result.put("errcode", account == null ? "561" : "404");
            }
            if (content != null && content.has("errcode")) { // a denial with its code (PimBackup)
                result.put("status", "deny").put("errcode", content.remove("errcode"));
            }
            reply = new JSONObject().put("result_info", result).putOpt("content", content).toString();
        } catch (JSONException e) {
            reply = "{\"result_info\":{\"status\":\"deny\",\"errcode\":\"400\"}}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.ISO_8859_1),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
            }
        }
        return fields;
    }

    /** The content of a call's answer, or null for an unknown call. */
    private static synchronized JSONObject call(String account, String path, Map<String, String> q,
            String body) throws JSONException {
        String[] parts = path.split("/");
        if (path.startsWith("/pimlogic/backup/")) {
            return PimBackup.call(account, parts[parts.length - 1], q, body);
        }
        int t = parts.length == 3 ? List.of(TYPES).indexOf(parts[1]) : -1;
        if (t < 0) {
            return null;
        }
        Store store = store(account, TYPES[t]);
        JSONObject content = new JSONObject();
        switch (parts[2]) {
            case "getversion.json":
                content.put("ver", store.version).put("to_ver", store.version);
                if ("1".equals(q.get("needInfo"))) {
                    content.put("info", new JSONObject().put("totalRecNum", items(account, TYPES[t]).size()));
                }
                return content;
            case "getchanges.json":
                return changes(store, t, q);
            case "update.json":
                return update(store, new JSONObject(body));
            default:
                if (!parts[2].equals(FETCH[t][0])) {
                    return null;
                }
                JSONArray datas = new JSONArray();
                for (String id : form(body).getOrDefault(FETCH[t][1], "").split(",")) {
                    if (store.items.containsKey(id)) {
                        datas.put(json(t, id, store.items.get(id)));
                    }
                }
                return content.put("ver", store.version).put("to_ver", store.version).put("datas", datas);
        }
    }

    private static JSONObject changes(Store store, int t, Map<String, String> q) throws JSONException {
        int from = Integer.parseInt(q.getOrDefault("ver", "-1"));
        int to = q.containsKey("to_ver") ? Integer.parseInt(q.get("to_ver")) : store.version;
        int rows = Integer.parseInt(q.getOrDefault("rn", "1000"));
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        List<JSONObject> found = new ArrayList<>();
        for (Map.Entry<String, Item> e : store.items.entrySet()) {
            Item item = e.getValue();
            if (item.version <= to && (from < 0 ? item.data != null : item.version > from)) {
                found.add(json(t, e.getKey(), item));
            }
        }
        int end = Math.min(found.size(), page * rows);
        JSONObject content = new JSONObject().put("ver", from).put("to_ver", to)
                .put("datas", new JSONArray(found.subList(Math.min(end, (page - 1) * rows), end)));
        return end < found.size() ? content.put("nextPageNum", String.valueOf(page + 1)) : content;
    }

    private static JSONObject update(Store store, JSONObject request) throws JSONException {
        store.version++;
        JSONArray datas = request.optJSONArray("datas");
        JSONArray results = new JSONArray();
        for (int i = 0; datas != null && i < datas.length(); i++) {
            JSONObject data = datas.getJSONObject(i);
            int op = data.optInt("op");
            String id = op == 1 ? String.valueOf(++lastId) : data.optString("id");
            Item item = store.items.get(id);
            boolean done = op == 1 || ((op == 2 || op == 3) && item != null && item.data != null);
            JSONObject result = new JSONObject().put("id", id).put("op", op).put("result", done)
                    .putOpt("lid", data.opt("lid"));
            if (done) {
                data.remove("op");
                data.remove("lid");
                if (op == 2) {
                    JSONObject merged = new JSONObject(item.data.toString());
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        merged.put(key, data.get(key));
                    }
                    data = merged;
                }
                set(store, id, op == 3 ? null : data.put("id", id));
            }
            results.put(result);
        }
        return new JSONObject().put("ver", request.optInt("ver")).put("to_ver", store.version)
                .put("sync_res", results);
    }

    private static JSONObject json(int t, String id, Item item) throws JSONException {
        return item.data != null ? item.data
                : new JSONObject(item.before == null ? "{}" : item.before.toString()).put("id", id)
                        .put(t == 0 ? "deleted" : "store", 1);
    }
}
