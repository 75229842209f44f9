/*
 * Sends count and data reports to one static ReportCore, and queues them while that core does not
 * exist yet. A report call asks getCore for the core; while it is null, getCore broadcasts the
 * init action and the report is stored as a PendingReport in the shared list. When this receiver
 * gets that broadcast, onReceive builds and starts the core, then replays the queue in order
 * through PendingReport.dispatch, which calls back into reportCount or reportData and now reaches
 * the core directly.
 */
package com.daldato.sync.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldato.report.core.ReportCore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportStatusUtil extends BroadcastReceiver {
    /**
     * Shared by all callers; once set it is never reset to null.
     */
    public static ReportCore core = null;

    /**
     * Raw list of PendingReport, created on the first queued report and set back to null after a
     * replay.
     */
    public static ArrayList pendingReports = null;

    public ReportStatusUtil() {

    }

    /**
     * Runs only while the core is null. If start throws after getInstance succeeded, the core
     * stays assigned, so later calls neither retry start nor queue reports again.
     */
    public static void initCore(Context context) {
        if (core == null && context != null) {
            try {
                core = ReportCore.getInstance(context);
                core.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Never blocks: while the core is missing it sends the init broadcast and returns null, so the
     * caller must queue its report. Each call without a core sends another broadcast.
     */
    public static ReportCore getCore(Context context) {
        if (core == null) { 
            try {
                // Ask for the core to be initialized; reports are queued until then
                context.sendBroadcast(new Intent(DX_NEED_CHECK));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return core;
    }

    /**
     * With no core, for example reportCount(ctx, "k", 3) queues PendingReport(0, "k", 3, ctx);
     * with a core it sends {"k":3} under "count-key". Exceptions from the core are printed, not
     * thrown.
     */
    public static void reportCount(Context context, String key, int value) {
        ReportCore core = getCore(context);
        if (core == null) {
            // type 0: count report
            PendingReport pr = new PendingReport(0, key, value, context);
            if (pendingReports == null) {
                pendingReports = new ArrayList();
            }
            pendingReports.add(pr);
        } else {
            JSONObject data = new JSONObject();
            try {
                data.put(key, value);
                core.report("count-key", 1, 1, data);
            } catch (JSONException e) {
                // ignore
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as reportCount, but it queues type 1 and sends under "data-key" with different
     * numeric arguments.
     */
    public static void reportData(Context context, String key, int value) {
        ReportCore core = getCore(context);
        if (core == null) {
            // type 1: data report
            PendingReport pr = new PendingReport(1, key, value, context);
            if (pendingReports == null) {
                pendingReports = new ArrayList();
            }
            pendingReports.add(pr);
        } else {
            JSONObject data = new JSONObject();
            try {
                data.put(key, value);
                core.report("data-key", 0, 1, data);
            } catch (JSONException e) {
                // ignore
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /** A sync type's on/off state, sent as a data report. */
    public static void reportStatus(Context context, String key, int state) {
        reportData(context, key, state);
    }

    private static final String DX_NEED_CHECK = "com.daldato.sync.dx_core_need_init";

    /**
     * Other actions are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DX_NEED_CHECK.equals(intent.getAction())) {
            initCore(context);
            // Replayed only once the core exists, or each dispatch would queue again into
            // this same list while it is being walked; a failed init keeps them for a later try.
            if (core != null && pendingReports != null && pendingReports.size() > 0) {
                for (int i = 0; i < pendingReports.size(); i++) {
                    PendingReport pr = (PendingReport) pendingReports.get(i);
                    pr.dispatch();
                }
                // Cleared only after every queued report has been dispatched; a report queued
                // during the loop is replayed in that same pass because the size is read on each
                // step.
                pendingReports.clear();
                pendingReports = null;
            }
        }
    }
}
