package com.daldato.core.worker;

import android.content.Context;
import android.os.HandlerThread;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues statistics records and writes them, on its own thread, into their store: level 0 into
 * "o" (offline, sent when due), others into "r" (sent at the next session start).
 */
public class EventDispatcher {

    /**
     * Guards pending, which post fills from any thread.
     */
    final Object lock = new Object();

    ArrayList pending = new ArrayList();

    private final StoreCache stores;

    private final QueueHandler handler;

    public EventDispatcher(Context context) {
        stores = new StoreCache(context);
        HandlerThread thread = new HandlerThread("stat.events");
        thread.start();
        handler = new QueueHandler(this, thread.getLooper());
    }

    public void post(EventRecord record) {
        synchronized (lock) {
            pending.add(record);
        }
        // The message only wakes the handler thread. The record itself travels through pending.
        handler.sendEmptyMessage(0);
    }

    void dispatch(EventRecord record) {
        JSONObject json = new JSONObject();
        try {
            json.put("key", record.getKey()).put("kind", record.getKind()).put("level", record.getLevel())
                    .put("time", SystemInfo.toSeconds(record.getTime().getTime())).put("data", record.getPayload());
        } catch (JSONException e) {
            // A record that cannot be turned into JSON is dropped without notice.
            return;
        }
        stores.getOrCreate(record.getLevel() == 0 ? "o" : "r").add(json.toString());
    }
}
