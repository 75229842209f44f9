package com.daldato.report.core;

import android.content.Context;

import com.daldato.core.worker.EventDispatcher;
import com.daldato.core.worker.EventRecord;
import com.daldato.core.worker.StatController;
import com.daldato.core.worker.StatService;

import org.json.JSONObject;

/**
 * The app's door to the usage statistics (com.daldato.core): records go to EventDispatcher's
 * stores, StatController uploads them, StatService tracks the device's ids.
 */
public class ReportCore {

    private static ReportCore instance;

    private final StatService statService;

    private final StatController controller;

    private final EventDispatcher dispatcher;

    /**
     * All three get the application context that getInstance passes in.
     */
    private ReportCore(Context context) {
        statService = new StatService(context);
        controller = new StatController(context);
        dispatcher = new EventDispatcher(context);
    }

    /**
     * One shared instance. Only the first caller's context is used, and only for its application
     * context.
     */
    public static synchronized ReportCore getInstance(Context context) {
        if (instance == null) {
            instance = new ReportCore(context.getApplicationContext());
        }
        return instance;
    }

    /** Must run on a thread with a looper (the phone-state listener needs one). */
    public void start() {
        statService.start();
        controller.start();
    }

    /** Sends the records waiting in store "r", retrying a failed upload. */
    public void prepare() {
        controller.onSessionStart();
    }

    /** Sends the offline store "o" if due: network 0 over Wi-Fi only, 1 over any network. */
    public void report(int network) {
        controller.onSessionEnd(network);
    }

    /** Stores one record: key, kind, level and its data. */
    public void report(String key, int kind, int level, JSONObject data) {
        // Only stores the record. Uploading happens through prepare and report(int).
        dispatcher.post(new EventRecord(kind, level, 0, null, 0, data, key));
    }
}
