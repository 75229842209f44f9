package stubs;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PIM server stand-in, backup part (not part of the app): the calls under /pimlogic/backup/ that
 * {@link PimServer} hands on. Per account: backup slots 1-5 and at most one backup being sent
 * (staged). init.json (slotId, body {hasContact, hasSms, hasCalllog, label}) stages a backup and
 * answers its bakId, or deny 451 while another one is staged; backup.json (bakId, type 1 contacts /
 * 2 SMS / 4 call log, morePage, body {count, datas}) adds a page and answers bakId, type and
 * receivedCount; once every flagged type has had its last page (morePage=false) the backup
 * replaces its slot. del.json (slotId=0, optional backupId) drops the staged backup. list.json:
 * slots[] of {sid, slotId, createAt, lastUpload, type, typeCount{CONTACT, SMS, CALLLOG}, label,
 * locked, deviceKey, deviceDesc}. setlabel.json (slotId, label). restore.json (slotid, type mask)
 * makes the slot's items of each asked type the account's sync items for that type and answers
 * CONTACT/SMS/CALLLOG = the new version, which the phone then pulls through getversion/getchanges
 * (ver=-1, to_ver = that version); deny 455 for an empty slot.
 */
final class PimBackup {
    /** Backup type bits, their typeCount / restore keys and the sync store of each. */
    private static final int[] BITS = {1, 2, 4};
    private static final String[] KEYS = {"CONTACT", "SMS", "CALLLOG"};
    private static final String[] STORES = {"contact", "sms", "calllog"};
    private static final String[] FLAGS = {"hasContact", "hasSms", "hasCalllog"};

    private static final class Backup {
        int id;
        int slot;
        int type;
        int done;
        long createAt;
        String label;
        String deviceKey;
        final Map<Integer, JSONArray> items = new HashMap<>();
    }

    private static final Map<String, Backup> staged = new HashMap<>();
    private static final Map<String, Map<Integer, Backup>> slots = new HashMap<>();
    private static int lastId;

    private PimBackup() {
    }

    /** The content of the answer (with "errcode" for a denial), or null for an unknown call. */
    static JSONObject call(String account, String name, Map<String, String> q, String body)
            throws JSONException {
        Map<Integer, Backup> mine = slots.computeIfAbsent(account, k -> new TreeMap<>());
        Backup backup = staged.get(account);
        JSONObject content = new JSONObject();
        switch (name) {
            case "init.json":
                if (backup != null) {
                    return content.put("errcode", "451");
                }
                JSONObject init = new JSONObject(body);
                backup = new Backup();
                backup.id = ++lastId;
                backup.slot = Integer.parseInt(q.get("slotId"));
                for (int i = 0; i < BITS.length; i++) {
                    backup.type |= init.optBoolean(FLAGS[i]) ? BITS[i] : 0;
                }
                backup.label = init.optString("label");
                backup.deviceKey = q.getOrDefault("devicekey", "");
                staged.put(account, backup);
                return content.put("bakId", backup.id);
            case "backup.json":
                int type = Integer.parseInt(q.get("type"));
                if (backup == null || backup.id != Integer.parseInt(q.get("bakId"))) {
                    return content.put("errcode", "454");
                }
                JSONArray datas = new JSONObject(body).getJSONArray("datas");
                JSONArray kept = backup.items.computeIfAbsent(type, k -> new JSONArray());
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject item = datas.getJSONObject(i);
                    item.remove("lid");
                    item.remove("op");
                    kept.put(item);
                }
                if ("false".equals(q.get("morePage"))) {
                    backup.done |= type;
                }
                if (backup.done == backup.type) {
                    backup.createAt = System.currentTimeMillis();
                    mine.put(backup.slot, backup);
                }
                return content.put("bakId", backup.id).put("type", type)
                        .put("receivedCount", datas.length());
            case "del.json":
                if (backup != null && (!q.containsKey("backupId")
                        || backup.id == Integer.parseInt(q.get("backupId")))) {
                    staged.remove(account);
                }
                return content;
            case "list.json":
                JSONArray list = new JSONArray();
                for (Backup b : mine.values()) {
                    JSONObject counts = new JSONObject();
                    for (int i = 0; i < BITS.length; i++) {
                        if ((b.type & BITS[i]) != 0) {
                            counts.put(KEYS[i], b.items.get(BITS[i]).length());
                        }
                    }
                    list.put(new JSONObject().put("sid", String.valueOf(b.id)).put("slotId", b.slot)
                            .put("createAt", b.createAt).put("lastUpload", b.createAt)
                            .put("type", b.type).put("typeCount", counts).put("label", b.label)
                            .put("locked", false).put("deviceKey", b.deviceKey)
                            .put("deviceDesc", ""));
                }
                return content.put("slots", list);
            case "setlabel.json":
                backup = mine.get(Integer.parseInt(q.get("slotId")));
                if (backup == null) {
                    return content.put("errcode", "455");
                }
                // the label comes form-encoded in UTF-8; PimServer decodes the query as ISO-8859-1
                backup.label = new String(q.get("label").getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8);
                return content;
            case "restore.json":
                backup = mine.get(Integer.parseInt(q.get("slotid")));
                if (backup == null) {
                    return content.put("errcode", "455");
                }
                int mask = Integer.parseInt(q.get("type"));
                for (int i = 0; i < BITS.length; i++) {
                    if ((mask & BITS[i]) != 0) {
                        content.put(KEYS[i], (backup.type & BITS[i]) == 0 ? -1
                                : restore(account, STORES[i], backup.items.get(BITS[i])));
                    }
                }
                return content;
            default:
                return null;
        }
    }

    /** Replaces the account's sync items of a type with the backed-up ones; the new version. */
    private static int restore(String account, String type, JSONArray items) throws JSONException {
        List<JSONObject> live = PimServer.items(account, type);
        for (JSONObject item : live) {
            PimServer.delete(account, type, item.getString("id"));
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = new JSONObject(items.getJSONObject(i).toString());
            item.remove("id");
            PimServer.put(account, type, item);
        }
        return PimServer.version(account, type);
    }
}
