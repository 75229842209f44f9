/*
 * Runs one category of two-way sync, chosen by syncType (0 to 3), between a local store and a
 * server, and reports progress to an optional UI Handler. doSync checks preconditions and compares
 * local and server versions. It then pushes local inserts, updates and deletes in batches of at
 * most 100, pulls or recovers server changes, stamps the last-sync time, and always ends in cancel
 * through its finally block. runSync is the pull-only variant. startSync and stopSync form a
 * separate two-step replace: the first collects every server item for one version into
 * pendingItems, and the second wipes local data and replays them only if the first finished with
 * the expected count.
 */
package com.daldato.sync.worker;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.daldato.account.device.DeviceManager;
import com.daldato.sync.R;
import com.daldato.sync.SyncConstants;
import com.daldato.sync.SyncManager;
import com.daldato.sync.SyncOperationHandler;
import com.daldato.sync.account.SyncAccountManager;
import com.daldato.sync.contact.BaseGuard;
import com.daldato.sync.model.SyncItem;
import com.daldato.sync.net.ApiException;
import com.daldato.sync.net.NetRequestBase;
import com.daldato.sync.net.NetworkManager;
import com.daldato.sync.net.ParseException;
import com.daldato.sync.net.ServerException;
import com.daldato.sync.net.TimeoutException;
import com.daldato.sync.response.PageInfo;
import com.daldato.sync.response.PimResponse;
import com.daldato.sync.response.ResponseContent;
import com.daldato.sync.response.ItemSyncResult;
import com.daldato.sync.ui.DXSyncUI;
import com.daldato.sync.utils.NetworkUtil;
import com.daldato.sync.utils.NotificationUtil;
import com.daldato.sync.utils.ReportStatusUtil;
import com.daldato.sync.utils.StatCollector;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base worker for one sync category. The versions, the flags and the queues below are fields
 * shared by all phases. Because pause only raises stopped, every long loop checks that flag and
 * stops early.
 */
public abstract class AbstractSyncWorker implements SyncController {

    private static final String TAG = "AbstractSyncWorker";

    private static final Object LOCK = new Object();

    /**
     * Chooses the category. It indexes SyncConstants.syncTags and drives every switch that picks
     * dataStore calls; values outside 0 to 3 fall through those switches to their defaults.
     */
    protected int syncType;

    protected Context context;

    /**
     * Version stored locally, read through getCategoryState. A value of -1, or one greater than
     * the server's, makes prepareVersions treat the pass as a first sync.
     */
    protected int localVersion;
    /**
     * Latest version reported by the server. fetchServerVersion sets it to -2 when the request
     * fails, and pages and count checks raise it to any newer version they report.
     */
    protected int serverVersion;
    /**
     * Target version of the most recent push response, set in applyResponse.
     */
    protected int currentVersion;

    protected String authToken;

    /**
     * Cap on entries per push request; 250 changes go out as 100, 100 and 50.
     */
    protected final int maxBatchSize = 100;

    /**
     * True from beginSync until cancel finishes its cleanup; setAccountMode uses it to queue
     * requests instead of running them.
     */
    protected boolean syncing = false;
    /**
     * Cooperative abort flag, checked between steps and inside loops; pause sets it without
     * clearing syncing.
     */
    protected boolean stopped = true;
    /**
     * Request received while syncing: 1 asks for runSync, 2 for doSync, and 0 means none.
     */
    protected int pendingRequest = 0;

    protected NetworkManager networkChecker;
    protected NetRequestBase syncServer;
    protected SyncRecordStore dataStore;
    protected BaseGuard changeQueue;

    /**
     * The next three flags are recomputed by prepareVersions at the start of every pass;
     * applyResponse can also raise needRecover.
     */
    protected boolean firstSync = false;
    protected boolean hasData = false;
    protected boolean needRecover = false;

    /**
     * Position returned by changeQueue.sync and handed back to it so the next call continues from
     * there; beginSync resets it to 0.
     */
    protected int cursor = 0;

    /**
     * Set by applyChanges when any update or delete result came back unsuccessful; it blocks the
     * version commit.
     */
    protected boolean hasDeferred = false;

    /**
     * Server ids from the last push response, kept when items were deferred or the version step
     * was not exactly one.
     */
    protected HashSet pendingIds = new HashSet(0);

    /**
     * Receives status and progress messages; while it is null, postStatus and sendProgress send
     * nothing.
     */
    protected Handler uiHandler;
    /**
     * Handler stopSync uses for replay progress; it is assigned on every stopSync call.
     */
    protected Handler progressHandler;

    /**
     * Items gathered by startSync for stopSync to replay. It is null before the first startSync
     * and after a successful stopSync.
     */
    ArrayList pendingItems = null;
    /**
     * Phase value 1 to 5, assigned only through setStateCode.
     */
    public int state;

    public int errorCount;

    /**
     * Becomes 1 only when startSync gathered every page with exactly maxSize items; stopSync
     * refuses to run otherwise.
     */
    private int completed = 0;

    /**
     * Caches the account name as the token and marks the worker stopped, so no loop proceeds until
     * beginSync clears the flag.
     */
    public void loadAuthToken() {
        authToken = SyncAccountManager.getInstance(context).getAccountName();
        stopped = true;
    }

    @Override
    public void setHandler(Handler handler) {
        uiHandler = handler;
    }

    /**
     * Marks a pass as started (state 1), counts it under this category's tag, and resets cursor so
     * changeQueue is scanned from the beginning.
     */
    public final void beginSync() {
        syncing = true;
        stopped = false;
        setStateCode(722);

        ReportStatusUtil.reportCount(context, SyncConstants.syncTags[syncType], 1);

        RequestQueue.getInstance(context).ensureBucket(syncType);

        DeviceManager.getInstance(context);

        cursor = 0;
    }

    @Override
    public void pause() {
        // Only raises the flag; running loops notice it at their next check and return, and
        // syncing stays true so resume can clear it again.
        stopped = true;
        postStatus(732, state, null);
    }

    @Override
    public void resume() {
        // Only a sync still running picks up again; an idle worker stays idle.
        if (syncing) {
            // beginSync only resets the flags, state and cursor; it does not call doSync again.
            beginSync();
        }
    }

    @Override
    public void cancel() {

        // Teardown run at the end of doSync and runSync. It drops queued ids and items, resets
        // changeQueue, flushes two stat counters, clears this type's batch and records the sync
        // time before marking the worker idle.
        Log.d(TAG, " finally , into stopSync");

        setStateCode(730);

        if (pendingIds != null) {
            pendingIds.clear();
        }

        if (pendingItems != null) {
            pendingItems.clear();
        }

        changeQueue.reset();

        // Only category 0 triggers the pending login.
        if (syncType == 0) {
            SyncManager.getInstance(context).performPendingLogin();
        }

        StatCollector.getInstance().flushCounts(syncType
                , 102, context);
        StatCollector.getInstance().flushCounts(syncType
                , 103, context);

        ContactBatcher.getInstance(context).clearType(syncType);

        SyncManager.getInstance(context).markSyncTime();

        // Flags are cleared last, so isRunning still reports true while the cleanup above runs.
        stopped = true;
        syncing = false;

        // Tell the user when requests of this type are still pending.
        int rq = RequestQueue.getInstance(context).countPending(syncType);
        if (rq > 0) {
            // The setting defaults to true, so the user is notified unless the setting was turned
            // off.
            boolean showNotification = SyncOperationHandler.getInstance(
                    context, null).loadSetting("setting_notify_deleting", true);
            if (showNotification) {
                if (uiHandler != null) {
                    // Message 200 carries the category in arg1 and the number of still-pending
                    // requests in arg2.
                    Message m = new Message();
                    m.what = 200;
                    m.arg1 = syncType;
                    m.arg2 = rq;
                    uiHandler.sendMessage(m);
                }

                String reminderTitle = context.getString(R.string.dlg_finish_sync_title);
                Intent intent = new Intent(context, DXSyncUI.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NotificationUtil.showNotification(context, reminderTitle, reminderTitle,
                        context.getString(R.string.dlg_finish_sync_notification_message), intent);
            }
        }

    }

    /**
     * Full two-way pass, synchronized so one instance runs one pass at a time. Order:
     * preconditions, version comparison, a push loop driven by changeQueue.sync, a pull through
     * resyncVersions or recoverData, a time stamp, then queued requests. Every return, early ones
     * included, passes through the finally call to cancel.
     */
    synchronized protected void doSync(Context context, Account account, Bundle extras,
            String authority, ContentProviderClient provider, SyncResult syncResult) {

        try {
            beginSync();

            // Leftovers from an earlier pass are discarded so they are not pushed twice.
            changeQueue.reset();
            pendingIds.clear();

            int preCondition = checkSyncPreconditions(account);

            // A value of -1 (no network, account or login) or -99 (a pending restore) ends the
            // pass; cancel still runs in finally.
            if (preCondition < 0) {
                syncing = false;
                return;
            }

            int v = prepareVersions();

            if (v < 0) {
                syncing = false;
                return;
            }

            // Writing -1 to the store means an interrupted first sync is again treated as a first
            // sync on the next pass.
            if (firstSync) {
                resetLocalVersion();
            }

            if (stopped) {
                return;
            }

            setStateCode(723);

            boolean found = true;
            int i = 0;
            // A positive value from changeQueue.sync is the next cursor and keeps the loop going;
            // any other value sets found to false. For example, 15 moves cursor to 15 and pushes,
            // and a following 0 hits continue with found false, so the loop ends.
            while (found) {
                if (stopped) {
                    break;
                }

                i = changeQueue.sync(cursor);

                if (i > 0) {
                    cursor = i;
                } else {
                    found = false;
                }

                if (stopped) {
                    break;
                }

                // -9 and positive values mark that local changes exist; any other value skips the
                // push.
                if (i == -9 || i > 0) {
                    hasData = true;
                } else {
                    continue;
                }

                // Values below 10, which include -9, advance the state to 3.
                if (i < 10) {
                    setStateCode(724);
                }

                // push local changes to the server.
                pushLocalChanges();
            }

            // found stays true only when a stopped check broke the loop, so the pull phase is
            // skipped.
            if (found) {
                return;
            }

            if (stopped) {
                return;
            }

            setStateCode(725);

            // pull server changes when the versions differ.
            if (needRecover) {
                // Pulls from localVersion when prepareVersions found a mismatch or a push response
                // reported a version gap.
                resyncVersions();
            }

            // if we got matched versions , let's find out whether we got different data size at
            // both sides.
            if (!firstSync && !hasData && !needRecover) {
                // Versions matched and nothing was pushed, so item counts are compared. Any
                // nonzero result, including -1 for a failed info request, triggers a full recovery
                // at serverVersion.
                if (compareRemoteVersion() != 0) {
                    if (stopped) {
                        return;
                    }

                    recoverData(serverVersion);
                }
            }

            // The time is written whenever the pass gets this far, whether or not the pull or
            // recovery succeeded.
            dataStore.setLastSyncTime(syncType, System.currentTimeMillis());

            if (stopped) {
                return;
            }

            // Runs any request that setAccountMode queued during this pass, before the finally
            // cleanup.
            processPendingRequests(context, account);

        } finally {
            cancel();
        }
    }

    /**
     * Sets the pass flags from the stored and server versions and returns 0, or -1 when the server
     * version could not be fetched. Local 5 and server 8 set needRecover. Local 9 and server 8, or
     * local -1, mean a first sync. Equal versions clear needRecover.
     */
    protected int prepareVersions() {

        int result = 0;

        // hasData is cleared here, so the final else branch always clears needRecover.
        firstSync = hasData = false;
        needRecover = true;

        localVersion = dataStore.getCategoryState(syncType);

        serverVersion = fetchServerVersion();

        if (serverVersion == -2) { // -2 means the version request failed.
            ReportStatusUtil.reportCount(context, "server-g-ver-error", 1);
            needRecover = hasData = firstSync = false;
            result -= 1;
        } else if (localVersion == -1 || localVersion > serverVersion) {
            // treated as the first sync.

            ReportStatusUtil.reportCount(context, "first-sync", 1);
            needRecover = firstSync = hasData = true;

            // A server version of -1 leaves nothing to pull, even on a first sync.
            if (serverVersion == -1) {
                needRecover = false;
            }
        } else if (localVersion != serverVersion) {

            needRecover = true;
        } else {

            if (!hasData) {
                needRecover = false;
            }
        }

        return result;
    }

    /**
     * Stores -1 as the category version, which prepareVersions reads as a first sync.
     */
    private void resetLocalVersion() {
        dataStore.setCallVersion(syncType, -1);
    }

    /**
     * Builds the whole change list once through collectChanges, then posts it in slices of
     * maxBatchSize. Each slice is tagged with localVersion and its response goes to applyResponse.
     * After each slice the server total is sent as progress. For 230 changes, three requests carry
     * 100, 100 and 30 entries.
     */
    protected void pushLocalChanges() {

        pendingIds.clear();

        // One request object is reused; "ver" and "datas" are overwritten for each slice.
        JSONObject obj = new JSONObject();
        JSONArray datas = new JSONArray();

        collectChanges(datas);

        int size = datas.length();

        JSONArray currentDatas = new JSONArray();
        int count = 0;

        int t = size;
        int i = 0;

        PimResponse response = null;

        while (i < size) {
            if (stopped) {
                break;
            }

            // Remaining entries, capped at the batch size.
            int t2 = t - i;

            if (t2 > maxBatchSize) {
                t2 = maxBatchSize;
            }

            currentDatas = new JSONArray();

            for (int j = i; j < i + t2; j++) {
                JSONObject entry = datas.optJSONObject(j);

                currentDatas.put(entry);
            }

            i += t2;

            try {
                obj.put("ver", localVersion);
                obj.put("datas", currentDatas);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }

            String res = null;

            try {
                // A server or parse failure ends the whole push, so later slices are not sent in
                // this pass.
                res = syncServer.postJson(obj);
            } catch (ServerException e) {
                Log.e(TAG, e.toString());
                break;
            } catch (ParseException e) {
                Log.e(TAG, e.toString());
                break;
            }

            response = new PimResponse(res, syncType);

            // A -1 from applyResponse (bad result or a base version that no longer matches) does
            // not stop later slices.
            applyResponse(response);

            PageInfo pgInfo;
            try {
                pgInfo = syncServer.fetchInfo();
                if (pgInfo != null) {
                    int total = pgInfo.getTotal();
                    // Progress uses -1 in arg1 and the server total in arg2.
                    sendProgress(-1, total);
                }
            } catch (ApiException e) {
                Log.e(TAG, e.toString());
            }

        }
    }

    /**
     * Empty here, so nothing is pushed unless a subclass fills datas, for example with the collect
     * helpers below.
     */
    protected void collectChanges(JSONArray datas) {

    }

    /**
     * Adds each new item as insert JSON tagged op 1 and skips items whose JSON is null. A
     * JSONException ends the loop and keeps the entries added so far.
     */
    protected void collectInserts(JSONArray datas) {
        ArrayList newItems = changeQueue.getNewContacts();

        int size = newItems.size();

        JSONObject obj;
        SyncItem item;

        try {
            for (int i = 0; i < size; i++) {

                if (stopped) {
                    break;
                }

                item = (SyncItem) newItems.get(i);
                obj = item.toInsertJson();

                if (obj != null) {
                    obj.put("op", 1);
                    datas.put(obj);
                }

            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Adds changed items as update JSON tagged op 2. An item without a server id gets one through
     * clearRecord, and it is skipped when none is found.
     */
    protected void collectUpdates(JSONArray datas) {

        ArrayList changedItems = changeQueue.getChangedContacts();

        int size = changedItems.size();

        JSONObject obj;
        SyncItem item;
        long localId;
        String sid;

        try {
            for (int i = 0; i < size; i++) {

                if (stopped) {
                    break;
                }

                item = (SyncItem) changedItems.get(i);

                // Only category 2 can supply a missing sid; in every other category such items are
                // never sent.
                if (item.getSid() == null) {
                    localId = item.getLocalId();
                    sid = clearRecord(localId);

                    if (sid == null) {
                        continue;
                    }

                    item.setSid(sid);
                }

                obj = item.toUpdateJson();

                if (obj != null) {
                    obj.put("op", 2);
                    datas.put(obj);
                }

            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Looks up the stored server id of a message for category 2 and returns null for all other
     * categories.
     */
    private String clearRecord(long localId) {
        switch (syncType) {
            case 2:
                return dataStore.getMessageSid(localId);
        }

        return null;
    }

    /**
     * Adds one op 3 entry per deleted server id. Unlike the other collectors, it does not check
     * stopped.
     */
    protected void collectDeletes(JSONArray datas) {
        JSONObject obj;

        ArrayList deletedSids = changeQueue.getDeletedSids();
        int size = deletedSids.size();

        Object id = null;

        try {
            for (int i = 0; i < size; i++) {

                obj = new JSONObject();

                id = deletedSids.get(i);
                obj.put("op", 3);
                obj.put("id", id);

                datas.put(obj);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Repeats pull and count check until the local and server data agree. Failed pulls count as
     * attempts, so three failures end the loop. An equal count commits serverVersion. A differing
     * count runs recoverData, and if that fails the next pull starts from -1. A moved server
     * version resets the attempt counter. A failed count check returns at once.
     */
    protected void resyncVersions() {

        boolean rebuilded = false;
        int fromVer = localVersion;

        int executed = 0;
        int syncRet = 0;

        while (needRecover) {

            // needRecover is never cleared inside the loop, so rebuilded, the attempt limit or
            // stopped end it.
            if (rebuilded || executed > 2 || stopped) {
                break;
            }

            // Returns 1 when every page applied, and -1 on stop or failure.
            syncRet = pullChanges(-99, fromVer);

            if (syncRet == -1) {
                executed += 1;
                continue;
            }

            if (syncRet != 1) {
                executed += 1;
                continue;
            }

            // Returns 0 for equal counts, 1 for differing counts, 2 when the server version moved,
            // and -1 when the info request failed.
            int compareRes = compareRemoteVersion();

            switch (compareRes) {
                case 0:
                    // both sides hold the same number of items.
                    dataStore.setCallVersion(syncType, serverVersion);
                    localVersion = serverVersion;
                    rebuilded = true;
                    break;

                case 1:
                    // the item counts differ, recover the missing data.
                    int recovering = recoverData(serverVersion);
                    if (recovering == 0) {
                        dataStore.setCallVersion(syncType, serverVersion);
                        localVersion = serverVersion;
                        rebuilded = true;
                    } else {
                        // The next pull requests everything from version -1 instead of from the
                        // last local version.
                        fromVer = -1;
                    }
                    break;

                case 2:
                    // the server version moved on, retry from scratch.
                    localVersion = serverVersion;
                    executed = 0;
                    // Resetting executed means this case can repeat for as long as the server
                    // version keeps moving.
                    continue;

                default:
                    return;
            }

            executed += 1;
        }

    }

    /**
     * Reconciles by server id. Every local sid goes into a set. Each server page at targetVer is
     * then scanned: ids found locally are removed from the set, and items missing locally go
     * through handleEvent. What is left in the set exists only locally and goes to onRecovered.
     * Returns -1 if the query fails or any page has a nonzero result code, and otherwise 0 after
     * storing targetVer.
     */
    protected int recoverData(int targetVer) {

        ReportStatusUtil.reportCount(this.context, "recover-happend", 1);

        HashSet set = new HashSet();

        Cursor c = null;
        int row = 0;

        // The sid column is fixed at 3 for category 2 and 0 for category 0; categories 1 and 3
        // look it up by the name "sid".
        switch (syncType) {

            case 2:
                c = dataStore.queryMessages();
                row = 3;
                break;

            case 1:
                c = dataStore.queryContacts();
                row = c == null ? 0 : c.getColumnIndex("sid");
                break;

            case 0:
                c = dataStore.queryRecords();
                row = 0;
                break;

            case 3:
                c = dataStore.queryActiveNotes();
                row = c == null ? 0 : c.getColumnIndex("sid");
                break;
        }

        if (c != null) {

            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    set.add(c.getString(row));
                    c.moveToNext();
                }
            }

            c.close();

        } else {
            // An unknown category or a failed query returns before any server request.
            return -1;
        }

        boolean hasNext = true;
        int code = 0;

        String pgCursor = null;

        PimResponse response = null;

        ArrayList urtDatas = new ArrayList();
        int count = 0;
        int size = 0;

        String ret = "";

        // code is never changed in the loop, so paging stops only when nextPageNum is null or a
        // page fails.
        while (hasNext && code > -1) {
            try {
                ret = syncServer.fetchPage(-1, targetVer,
                        pgCursor);
            } catch (ServerException e) {
                Log.e(TAG, e.toString());
            } catch (ParseException e) {
                Log.e(TAG, e.toString());
            }

            response = new PimResponse(ret, syncType);

            if (response.getResultCode() != 0) {
                return -1;
            }

            ResponseContent content = response.getContent();

            count = content.count;

            urtDatas.clear();

            for (int i = 0; i < count; i++) {
                SyncItem item = content.getItem(i);
                String sid = item.getSid();

                if (set.contains(sid)) {
                    set.remove(sid);
                } else {
                    // Indexes are stored rather than items, so the second loop reads the items
                    // again from content.
                    urtDatas.add(i);
                }
            }

            // apply the items that are missing locally.
            size = urtDatas.size();
            for (int i = 0; i < size; i++) {

                int cursor = (Integer) urtDatas.get(i);
                SyncItem item = content.getItem(cursor);

                handleEvent(item);

            }

            // A null page cursor marks the last page.
            pgCursor = content.nextPageNum;
            hasNext = (pgCursor != null);
            ret = null;
        }

        // flush the batched operations.
        ContactBatcher.getInstance(context).flushType(syncType);

        // Called after the batched writes are flushed, with only the sids that no server page
        // contained.
        onRecovered(set);

        set.clear();

        // The stored version moves to targetVer only after every page was applied.
        dataStore.setCallVersion(syncType, targetVer);

        return 0;
    }

    /**
     * Receives sids present locally but missing on the server; empty here, so such records are
     * kept.
     */
    protected void onRecovered(HashSet<String> set) {

    }

    /**
     * Fetches pages from startVersion up to serverVersion and applies each through
     * applyPushResponse. It returns -1 if stopped, if a request fails or if a page fails. On
     * success it moves localVersion to serverVersion and returns 1, for example after two pages
     * whose cursors are a value and then null.
     */
    protected int pullChanges(int batchSize, int startVersion) {
        boolean hasNext = true;
        int ret = 0;

        String pgCursor = null;

        PimResponse response = null;

        String res = null;

        long s = System.currentTimeMillis();

        while (hasNext && ret > -1) {
            if (stopped) {
                return -1;
            }

            try {
                // serverVersion is read on every request, so a newer version that one page reports
                // becomes the target for the following page.
                res = syncServer.fetchPage(startVersion, serverVersion, pgCursor);
            } catch (ServerException e) {
                Log.e(TAG, e.toString());
                return -1;
            } catch (ParseException e) {
                Log.e(TAG, e.toString());
                return -1;
            }

            s = System.currentTimeMillis();

            response = new PimResponse(res, syncType);

            // Returns -1 on a bad result code or a stop in the middle of a page, 0 for an empty
            // page and 1 otherwise.
            ret = applyPushResponse(response);

            if (ret < 0) {
                break;
            }

            ResponseContent content = response.getContent();

            pgCursor = content.nextPageNum;

            hasNext = (pgCursor != null);

            // Per-page progress uses -2 with no count.
            sendProgress(-2, -1);

        }

        if (response != null) {
            response.clear();
        }

        // The flush also happens after a failure, so items handled before it are still written.
        ContactBatcher.getInstance(context).flushType(syncType);

        // A page that failed or was stopped leaves the version where it was.
        if (ret < 0) {
            return -1;
        }

        // Only the field changes here; resyncVersions writes the stored version after the count
        // check.
        localVersion = serverVersion;

        return 1;
    }

    /**
     * Default replay does nothing and returns 0, so stopSync only wipes data unless a subclass
     * overrides this.
     */
    @Override
    public int applyEvent(SyncItem item) {
        return 0;
    }

    /**
     * Handles one push response and returns -1 for a nonzero result code or when its base version
     * differs from localVersion. A step of exactly one, for example 7 to 8, lets applyChanges
     * commit the version. A bigger step, for example 7 to 10, sets needRecover so the pull phase
     * runs.
     */
    protected int applyResponse(PimResponse response) {

        if (response.getResultCode() != 0) {
            return -1;
        }

        ResponseContent content = response.getContent();

        int curVer = content.version;

        if (curVer != localVersion) {
            return -1;
        }

        int toVer = content.toVersion;

        serverVersion = toVer;

        boolean hasAllPendingIds;

        if (toVer != curVer + 1) {
            // The version is out of sync, we'll need an extra check by next
            // data pulling.
            needRecover = true;
            serverVersion = toVer;
            hasAllPendingIds = false;
        } else {
            hasAllPendingIds = true;
        }

        currentVersion = toVer;

        // The version commit and the update of pendingIds both happen inside applyChanges.
        applyChanges(content, hasAllPendingIds);

        if (!hasDeferred && !hasAllPendingIds) {
        }

        return 0;
    }

    /**
     * Applies per-item results in two sweeps. The first handles updates (op 2) and deletes (op 3):
     * successes are saved or removed locally, and failures are collected for re-fetching. The
     * second matches inserts (op 1) to new items by local id, assigns the server id and resolves
     * duplicates. The version is committed only when nothing was deferred and hasSameVersion is
     * true. Always returns 0.
     */
    protected int applyChanges(ResponseContent content, boolean hasSameVersion) {

        ItemSyncResult[] res = content.syncResults;
        int resLength = res.length;
        int operation;
        long localId;
        String sid;
        boolean success;

        int cursor = 0;
        int start = 0;
        int size = 0;

        SyncItem item;

        HashSet set = new HashSet();
        // The changed and new lists come from changeQueue and are trimmed in place as results are
        // matched, so matched items leave the queue.
        ArrayList changedItems = changeQueue.getChangedContacts();
        ArrayList sids = new ArrayList();

        hasDeferred = false;

        RequestQueue q = RequestQueue.getInstance(context);

        HashSet ids = new HashSet(0);

        for (int i = 0; i < resLength; i++) {

            operation = res[i].operation;
            localId = res[i].localId;
            sid = res[i].serverId;
            success = res[i].succeeded;

            // Ids of every result, inserts included, are kept for pendingIds.
            ids.add(sid);

            if (operation == 2) {

                start = 0;
                size = changedItems.size();

                for (cursor = start; cursor < size; cursor++) {
                    item = (SyncItem) changedItems.get(cursor);

                    if (sid.equals(item.getSid())) {
                        if (success) {
                            saveChangedRecord(item);
                        } else {
                            hasDeferred = true;
                            sids.add(sid);
                        }

                        // Removing while iterating works because the loop breaks right after.
                        if (cursor < changedItems.size()) {
                            changedItems.remove(cursor);
                        }

                        break;
                    }
                }

            } else if (operation == 3) {

                if (success) {
                    removeByStringId(sid);

                    // Each successful delete also queues a type 2 request for this category and
                    // sid.
                    q.enqueue(2, syncType, sid);

                } else {
                    hasDeferred = true;
                    sids.add(sid);
                }

            }
        }

        // Items the server refused are fetched again by id so the local copies take the server's
        // state, then the batch is flushed.
        if (sids != null && sids.size() > 0) {
            fetchByIds(sids);
            ContactBatcher.getInstance(context).flushType(syncType);
        }

        ArrayList newItems = changeQueue.getNewContacts();

        int successIndex = 0;

        for (int i = 0; i < resLength; i++) {
            operation = res[i].operation;
            if (operation == 1) {

                successIndex += 1;

                localId = res[i].localId;
                sid = res[i].serverId;

                size = newItems.size();

                for (cursor = 0; cursor < size; cursor++) {
                    item = (SyncItem) newItems.get(cursor);

                    // Inserts are matched by local id because they have no server id until this
                    // result arrives.
                    if (localId == item.getLocalId()) {

                        item.setSid(sid);

                        // Also handles the case where the new server id already maps to another
                        // local record.
                        resolveConflict(item);
                        set.add(sid);

                        if (cursor < newItems.size()) {
                            newItems.remove(cursor);
                        }

                        break;
                    }

                }
            }
        }

        // Deferred items replace pendingIds with every id from this response; a version gap alone
        // adds to it.
        if (hasDeferred) {
            pendingIds.clear();
            pendingIds.addAll(ids);
        } else if (!hasSameVersion) {
            pendingIds.addAll(ids);
        }

        // Only a clean response commits the version, both in memory and in the store.
        if (!hasDeferred && hasSameVersion) {
            localVersion = serverVersion;

            dataStore.setCallVersion(syncType, serverVersion);

            pendingIds.clear();
        }

        set.clear();
        ids.clear();

        return 0;
    }

    /**
     * Fetches the listed items from the server and applies them. Returns -1 for an empty list, -2
     * when the request or parsing fails, and otherwise the applyPushResponse result.
     */
    protected int fetchByIds(ArrayList sids) {

        if (sids == null || sids.size() == 0) {
            return -1;
        }

        int size = sids.size();

        String res = null;

        int ret = 0;

        try {
            res = syncServer.postList(sids);
            PimResponse response = new PimResponse(res, syncType);

            ret = applyPushResponse(response);

            if (response != null) {
                response.clear();
            }
        } catch (ParseException e) {
            Log.e(TAG, e.toString());
            ret = -2;
        } catch (ServerException e) {
            Log.e(TAG, e.toString());
            ret = -2;
        }

        return ret;
    }

    /**
     * Settles a newly inserted item against local data by its server id. An item with an empty sid
     * has its local record deleted. A lookup result of -2 inserts the item and -1 saves it. A
     * different positive local id means two records hold the same sid: matching digests delete the
     * item's own record, and otherwise the record found by sid is deleted and the item is saved. A
     * match with the item's own id, or 0, changes nothing.
     */
    protected void resolveConflict(SyncItem item) {

        if (item == null) {
            return;
        }

        String sid = item.getSid();

        long localId = -1;
        String digest = null;

        // Each deletion logs a distinct code (23, 21, 22) and adds 1 to stat 3 for this category.
        if (sid == null || sid.equals("")) {

            if (item.isModified()) {
            }

            deleteLocalRecord(item.getLocalId());

            dataStore.logDeleteRecord(syncType, 23);

            StatCollector.getInstance().addCountForType(syncType,
                    3, 1);

        }

        localId = getLocalIdByKey(item.getSid());

        if (localId == -2) {
            insertRecord(item);
        } else if (localId == -1) {
            saveNewRecord(item);
        } else if (localId > 0) {
            if (localId != item.getLocalId()) {
                digest = item.getDigest();

                String localDigest;

                SyncItem localItem = changeQueue.findById(item.getLocalId());

                if (localItem != null) {
                    localDigest = localItem.getDigest();
                } else {
                    localDigest = null;
                }

                // The digest comparison uses the queued local copy; when that copy is missing,
                // localDigest is null and the other branch runs.
                if (localDigest != null && localDigest.equals(digest)) {
                    // same content, drop the record under the item's local id.
                    deleteLocalRecord(item.getLocalId());

                    dataStore.logDeleteRecord(syncType, 21);

                    StatCollector.getInstance().addCountForType(syncType,
                            3, 1);

                }

                if (localDigest == null || !localDigest.equals(digest)) {
                    // different content, replace the record found by sid.

                    deleteLocalRecord(localId);

                    dataStore.logDeleteRecord(syncType, 22);

                    StatCollector.getInstance().addCountForType(syncType,
                            3, 1);

                    saveUpdatedRecord(item);
                }
            }
        }
    }

    /**
     * Deletes a local record by server id. Returns 0 for categories 2, 1 and 0. Category 3 deletes
     * too but returns -1, as does any unknown category.
     */
    private int removeByStringId(String id) {

        switch (syncType) {
            case 2:
                dataStore.deleteMessageBySid(id);
                break;

            case 1:
                dataStore.deleteContactBySid(id);
                break;

            case 3:
                dataStore.deleteNoteBySid(id);
                return -1;

            case 0:
                dataStore.deleteRecordBySid(id);
                break;

            default:
                return -1;
        }

        return 0;
    }

    private int saveNewRecord(SyncItem item) {
        return saveRecord(item);
    }

    protected int saveUpdatedRecord(SyncItem item) {
        return saveRecord(item);
    }

    protected int saveChangedRecord(SyncItem item) {
        return saveRecord(item);
    }

    /**
     * Updates the record keyed by the item's server id with its update values for categories 2, 0
     * and 1. Other categories write nothing, and the method always returns 0.
     */
    protected int saveRecord(SyncItem item) {

        ContentValues values = new ContentValues();

        switch (syncType) {
            case 2:
                dataStore.updateMessageBySid(item.getSid(), item.getUpdateValues());
                break;
            case 0:
                dataStore.updateRecordBySid(item.getSid(), item.getUpdateValues());
                break;

            case 1:
                dataStore.updateContactBySid(item.getSid(), item.getUpdateValues());
                break;
        }

        return 0;
    }

    /**
     * Inserts the item's values and returns the store's Uri. The result is null for category 3 and
     * for unknown categories.
     */
    protected Uri insertRecord(SyncItem item) {

        Uri uri = null;

        switch (syncType) {

            case 1:
                ContentValues values = item.getInsertValues();

                uri = dataStore.insertContact(values);
                break;

            case 3:

                break;


            case 0:
                uri = dataStore.insertRecord(item.getInsertValues());
                break;

            case 2:
                uri = dataStore.insertMessage(item.getInsertValues());
                break;

        }
        return uri;
    }

    /**
     * Returns the local id stored under a server id; category 3 and unknown categories keep the
     * initial -1, which resolveConflict treats as absent.
     */
    private long getLocalIdByKey(String sid) {

        long id = -1;

        switch (syncType) {

            case 1:
                id = dataStore.getContactId(sid);
                break;


            case 0:
                id = dataStore.getRawContactIdBySid(sid);
                break;


            case 3:

                break;

            case 2:
                id = dataStore.getMessageId(sid);
                break;

        }

        return id;
    }

    /**
     * Deletes by local id in the store method chosen for the category; unknown categories return
     * -1 without deleting.
     */
    private int deleteLocalRecord(long localId) {

        int deleted = -1;

        switch (syncType) {
            case 2:
                deleted = dataStore.deleteSystemSms(localId);
                break;
            case 0:
                deleted = dataStore.deleteRawContact(localId);
                break;

            case 1:
                deleted = dataStore.deleteSystemCallLog(localId);
                break;

            case 3:
                deleted = dataStore.deleteNote(localId);
                break;
        }

        return deleted;
    }

    /**
     * Applies one page of server items through handleEvent. Returns -1 for a nonzero result code
     * or a stop in the middle of a page, 0 for an empty page and 1 otherwise. The page's target
     * version becomes serverVersion.
     */
    protected int applyPushResponse(PimResponse response) {

        if (response.getResultCode() != 0) {
            return -1;
        }

        ResponseContent content = response.getContent();

        int curVer = content.version;
        int delVer = content.toVersion;
        int count = 0;

        if (curVer != localVersion) {
        }

        if (delVer != serverVersion) {
            serverVersion = delVer;
        }

        // The state moves to 5 only when it is 4; in other phases nothing is posted.
        setStateCode(726);

        SyncItem item;
        count = content.count;

        if (count == 0) {
            return 0;
        }

        HashSet lst = new HashSet();

        String sid = null;

        for (int i = 0; i < count; i++) {

            if (stopped) {
                return -1;
            }

            item = content.getItem(i);

            handleEvent(item);

            sid = item.getSid();

            if (!lst.contains(sid)) {
                lst.add(sid);
            }
        }

        return 1;
    }

    /**
     * Gathers one page into pendingItems for startSync. Returns -1 for a bad result code, -99 when
     * the page's target version differs from clientVersion, 0 for an empty page and 1 otherwise.
     * Duplicates are dropped only within the same page. For 25 items, progress goes out at 0, 10
     * and 20, each carrying the count collected before that item.
     */
    private int collectPage(PimResponse response, int clientVersion, Handler handler) {
        if (response.getResultCode() != 0) {
            return -1;
        }

        ResponseContent content = response.getContent();

        int toVer = content.toVersion;

        if (toVer != clientVersion) {
            return -99;
        }

        int count = content.count;
        if (count == 0) {
            return 0;
        }

        SyncItem item;
        String sid;

        HashSet set = new HashSet();

        for (int i = 0; i < count; i++) {
            if (i % 10 == 0) {
                // send progress once every 10 items.
                Message m = new Message();
                m.what = 200;
                m.arg1 = syncType;
                m.arg2 = pendingItems.size();
                handler.sendMessage(m);
            }
            item = content.getItem(i);
            sid = item.getSid();
            if (!set.contains(sid)) {
                set.add(sid);
                pendingItems.add(item);
            }
        }

        return 1;
    }

    /**
     * Pull-only pass. A stored version of -1 means no earlier sync, so it runs a full doSync
     * through setAccount instead. Otherwise, after preconditions, it prepares versions, pulls
     * through resyncVersions, stamps the time, runs queued requests and cleans up.
     */
    protected synchronized void runSync(Context context, Account account) {
        if (dataStore.getCategoryState(syncType) == -1) {
            setAccount(account);

            return;
        }

        int preCondition = checkSyncPreconditions(account);

        if (preCondition < 0) {

            return;
        }

        beginSync();
        // The return value is not checked here, so the pull runs with whatever versions were set.
        prepareVersions();

        setStateCode(725);

        resyncVersions();

        dataStore.setLastSyncTime(syncType, System.currentTimeMillis());

        processPendingRequests(context, account);
        cancel();
    }

    /**
     * Runs requests queued during a pass. Each is reset to 0 before it runs, so a request arriving
     * meanwhile is kept. Both targets end with cancel, which sets stopped, so the loop ends after
     * one run.
     */
    private void processPendingRequests(Context context, Account account) {
        while (pendingRequest > 0 && !stopped) {
            if (pendingRequest == 1) {
                pendingRequest = 0;
                runSync(context, account);
            } else if ( pendingRequest == 2) {
                pendingRequest = 0;
                doSync(this.context, account, null, null, null, null);
            }
        }
    }

    /**
     * Returns -1 when the network, account or login blocks a sync, -99 when SyncManager reports
     * this category pending, and otherwise 0.
     */
    protected int checkSyncPreconditions(Account account) {

        int networkType = NetworkUtil.getNetworkType(context);

        SyncOperationHandler handler = SyncOperationHandler.getInstance(context, null);

        // In wifi-only mode only network type 1 passes; otherwise any type above -1 does.
        boolean wifiSettings = handler.loadSetting("setting_wifi_only", false);

        if (wifiSettings) {

            if (networkType != 1) {
                return -1;
            }

        } else {
            if (networkType <= -1) {
                return -1;
            }
        }

        if (!networkChecker.isReady()) {
            return -1;
        }

        // An empty account is accepted when an account name can still be loaded as the token.
        if (account == null || TextUtils.isEmpty(account.name)) {
            if (!hasAuthToken()) {
                return -1;
            }
        }

        SyncAccountManager accountMgr = SyncAccountManager.getInstance(context);

        int loginState = accountMgr.getLoginState();

        if (loginState == -2) {
            return -1;
        }

        if (SyncManager.getInstance(context).isPending(syncType)) {
            Log.w(TAG, " restoring , can't sync .");
            return -99;
        }

        return 0;
    }

    /**
     * Compares the local row count for this category with the server total. A failed info request
     * returns -1. If the server version still equals serverVersion, the result is 0 for equal
     * counts and 1 otherwise (local 40 and remote 42 give 1). If the version moved, it adopts the
     * new version and returns 2.
     */
    private int compareRemoteVersion() {

        int count = -1;
        int returnCode = -1;

        // An unknown category keeps the count at -1, so it is compared against the remote total as
        // is.
        switch (syncType) {

            case 1:
                count = dataStore.countActiveContacts();
                break;

            case 0:
                count = dataStore.countRecords();
                break;

            case 3:
                count = dataStore.countActiveNotes();
                break;

            case 2:
                count = dataStore.countMessages();
                break;

        }

        // count of remote..
        int remoteCount;

        PageInfo pgInfo;
        try {
            pgInfo = syncServer.fetchInfo();

            if (pgInfo == null) {
                // error when fetching page count info, just stop.
                return -1;
            }

            if (serverVersion == pgInfo.getVersion()) {
                remoteCount = pgInfo.getTotal();

                if (remoteCount != count) {
                    returnCode = 1;
                } else {
                    returnCode = 0;
                }
            } else {
                // the server version changed.
                serverVersion = pgInfo.getVersion();
                returnCode = 2;
            }

        } catch (ApiException e) {
            Log.e(TAG, e.toString());
            return -1;
        }

        return returnCode;
    }

    /**
     * Creates the request object on first use and returns the server version, or -2 on any
     * ApiException.
     */
    protected int fetchServerVersion() {

        if (syncServer == null) {
            syncServer =  NetRequestBase.create(syncType, context);
        }

        int ver = -1;

        try {
            ver = syncServer.getVersion();

        } catch (ApiException e) {
            // A timeout additionally asks the account manager to start a sync.
            if (e instanceof TimeoutException) {
                SyncAccountManager.getInstance(context).startSync(context);
            }

            Log.e(TAG, e.toString());
            ver = -2;
        }
        return ver;
    }

    /**
     * Sends progress under a message code chosen by category; category 3 has none, so no message
     * is sent.
     */
    private void sendProgress(int code, int count) {
        if (uiHandler != null) {
            Message m = new Message();
            m.what = getMessageCode(syncType);
            if (m.what >= 0) {
                m.arg1 = code;
                m.arg2 = count;
                uiHandler.sendMessage(m);
            }
        }
    }

    /**
     * Maps categories 1, 2 and 0 to message codes; any other category gets -1.
     */
    private int getMessageCode(int type) {
        int code = -1;

        switch (type) {
            case 1:
                code = 109;
                break;

            case 2:
                code = 108;
                break;
            case 0:
                code = 107;
                break;
        }

        return code;
    }

    /**
     * Loads the account name only when no token is cached; returns false only when none exists.
     */
    private boolean hasAuthToken() {

        if (authToken == null) {

            authToken = SyncAccountManager.getInstance(this.context).getAccountName();

            return authToken == null ? false : true;
        }

        return true;
    }

    /**
     * Maps codes 722 to 725 onto states 1 to 4 and posts the code with the state. Code 726 moves
     * state 4 to 5 and is otherwise dropped without posting. Any other code, such as 730 from
     * cancel, posts the current state unchanged.
     */
    private final void setStateCode(int what) {

        switch (what) {

            case 722:
                state = 1;
                break;

            case 723:
                state = 2;
                break;

            case 724:
                state = 3;
                break;

            case 725:
                state = 4;
                break;


            case 726:
                if (state == 4) {
                    state = 5;
                } else {
                    return;
                }
                break;
        }

        postStatus(what, state, null);
    }

    /**
     * Message layout: what is the code, arg1 the category, arg2 the state, obj the payload.
     */
    private void postStatus(int messageCode, int code, Object obj) {
        if (uiHandler != null) {
            Message m = new Message();
            m.what = messageCode;
            m.arg1 = syncType;
            m.arg2 = code;
            m.obj = obj;
            uiHandler.sendMessage(m);
        }
    }

    /**
     * Starts a full doSync on the calling thread.
     */
    @Override
    public void setAccount(Account account) {
        doSync(context, account, null, null, null, null);
    }

    @Override
    public boolean isRunning() {
        return syncing;
    }

    @Override
    public boolean isPaused() {
        return this.stopped;
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * While a pass runs, the request is queued, and a queued full sync (2) is never overwritten.
     * When idle, 2 runs doSync at once and any other value runs runSync.
     */
    @Override
    public void setAccountMode(Account account, int request) {
        if (syncing) {
            if (pendingRequest != 2) {
                pendingRequest = request;
            }
        } else {
            StatCollector.getInstance().setSubType(syncType, 102
                    , context);

            if (request == 2) {
                setAccount(account);
            } else {
                runSync(context, account);
            }
        }

    }

    /**
     * Gather phase of a full replace. Up to three attempts each fetch every page for clientVersion
     * into a fresh pendingItems. Failed requests (-1) and version mismatches (-99) retry. A page
     * result of 1 finishes the gathering, while an empty page (0) stops without success. Returns 1
     * only when the item count equals maxSize.
     */
    @Override
    public final synchronized int startSync(int clientVersion, Handler handler, int maxSize) {

        boolean hasNext = true;
        int ret = 0;
        int boo = 0;

        int executed = 0;

        while (hasNext) {
            pendingItems = new ArrayList();

            completed = 0;

            ret = 0;
            boo = 0;

            executed += 1;

            if (executed > 3) {
                break;
            }

            String pgCursor = null;

            PimResponse response = null;

            String res = null;

            // boo holds the result of the last page only, so an empty final page leaves it at 0
            // and the attempt ends without success.
            while (ret == 0) {
                try {
                    res = syncServer.fetchPage(-1,
                            clientVersion, pgCursor);
                } catch (ServerException e) {
                    Log.e(TAG, e.toString());
                    boo = -1;
                    break;
                } catch (ParseException e) {
                    Log.e(TAG, e.toString());
                    boo = -1;
                    break;
                }

                if (boo < 0) {
                    break;
                }

                response = new PimResponse(res, syncType);

                boo = collectPage(response, clientVersion, handler);

                if (boo < 0) {
                    break;
                }

                ResponseContent content = response.getContent();

                if (content.nextPageNum != null) {
                    ret = 0;
                } else {
                    ret = 1;
                }

                pgCursor = content.nextPageNum;
            }

            if (response != null) {
                response.clear();
            }

            // -1 (request failed) and -99 (version mismatch) retry.
            if (boo == 1) {
                hasNext = false;
            } else if (boo == 0) {
                break;
            }
        }

        // With maxSize 120 and 120 unique items gathered, completed becomes 1 and a final count
        // message is sent.
        if (!hasNext && maxSize == pendingItems.size()) {
            completed = 1;

            Message m = new Message();
            m.what = 200;
            m.arg1 = syncType;
            m.arg2 = pendingItems.size();
            handler.sendMessage(m);

        } else {
            completed = 0;
        }

        return completed;
    }

    /**
     * Apply phase: runs only after a successful startSync with the same maxSize, otherwise returns
     * -1. It clears the batch and wipes local data for categories 0 to 2, replays each item
     * through applyEvent with progress every 10 items and a final message, flushes, then stores
     * toVersion and resets the gathered state.
     */
    @Override
    public final synchronized int stopSync(int toVersion, Handler handler, int maxSize) {
        // The handler must not be null, because progress messages are sent without a null check.
        this.progressHandler = handler;

        if (completed != 1 || maxSize != pendingItems.size()) {
            return -1;
        }

        ContactBatcher.getInstance(context).clearType(syncType);

        // Category 3 has no wipe, so replayed items are added to its existing data.
        switch (syncType) {
            case 0:
                dataStore.deleteAccountRecords();
                dataStore.deleteAllRawContacts();
                break;


            case 1:
                dataStore.deleteAccountContacts();
                dataStore.deleteSystemCallLogs();
                break;

            case 2:
                dataStore.deleteAllMessages();
                dataStore.deleteAllSystemSms();
                break;

        }

        SyncItem item;

        int size = pendingItems.size();

        for (int i = 0; i < size; i++) {
            item = (SyncItem) pendingItems.get(i);

            applyEvent(item);

            if (i % 10 == 0) {
                Message m = new Message();
                m.what = 201;
                m.arg1 = syncType;
                m.arg2 = i;
                progressHandler.sendMessage(m);
            }
        }

        ContactBatcher.getInstance(context).flushType(syncType);

        Message m = new Message();
        m.what = 201;
        m.arg1 = syncType;
        m.arg2 = pendingItems.size();
        progressHandler.sendMessage(m);

        // The version is stored only after the replay has been flushed.
        dataStore.setCallVersion(syncType, toVersion);

        // Clearing the buffer and completed means a second stopSync needs a new startSync first.
        pendingItems = null;

        completed = 0;

        return 0;
    }

}
