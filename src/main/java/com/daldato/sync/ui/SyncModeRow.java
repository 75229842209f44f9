/*
 * Drives one sync category row of DXSyncUI: two value texts, a status text and a status image,
 * each looked up by id from ui. type picks the category in runSync (0 contacts, 1 call log, 2 SMS)
 * and is passed to the stats and backupHelper calls. The start methods each launch a new thread
 * running a task that holds this row. runSync, which SyncTask calls off the UI thread, starts or
 * resumes the sync through ui.syncManager and reports to ui.mainHandler.
 */
package com.daldato.sync.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.sync.R;
import com.daldato.sync.utils.StatCollector;

/**
 * 
 * 
 * One row in default UI.
 * 
 */
public class SyncModeRow {

    final DXSyncUI ui;

    int type;

    private TextView item1Value;

    private TextView item2Value;

    TextView syncStatus;

    ImageView syncImage;

    public boolean syncing;

    public SyncModeRow(DXSyncUI ui, int type, int item1Value, int item2Value,
            int syncStatus, int syncImage) {
        this.ui = ui;
        this.type = type;
        // The setters use these views without null checks, so each id must resolve in ui's view
        // tree.
        this.item1Value = (TextView)ui.findViewById(item1Value);
        this.item2Value = (TextView)ui.findViewById(item2Value);
        setItem1Value("-");
        setItem2Value("-");

        this.syncStatus = (TextView)ui.findViewById(syncStatus);
        this.syncImage = (ImageView)ui.findViewById(syncImage);
    }

    public void setItem1Value(String text) {
        item1Value.setText(text);
    }

    public void setItem2Value(String text) {
        // Text that is already shown is skipped to avoid a needless update; if "5" is shown and
        // "5" comes in, nothing happens. Null is always written because it cannot be compared.
        if (text == null || !text.equals(item2Value.getText().toString())) {
            item2Value.setText(text);
        }
    }

    void showSyncing() {
        // Only showSyncing sets syncing. markInSync changes the same visuals but leaves the flag
        // alone.
        syncing = true;
        syncStatus.setTextColor(ui.getResources().getColorStateList(
                R.color.in_sync_color));
        syncImage.setBackgroundResource(R.drawable.stop_button);
    }

    void startSyncTask() {
        // Each call starts a new thread, and nothing stops two loads for the same row from running
        // at once.
        new Thread(new LoadSyncTimeTask(this)).start();
    }

    public void startSyncWorker() {
        new Thread(new LoadLocalCountTask(this)).start();
    }

    void startSyncWithFlags(boolean local, boolean remote) {
        new Thread(new CountUpdateTask(this, local, remote)).start();
    }

    public void setItem2Count(int count) {
        item2Value.setText(count + "");
    }

    public void markInSync() {
        syncStatus.setTextColor(ui.getResources().getColorStateList(
                R.color.in_sync_color));
        syncStatus.setText(R.string.in_sync);
        syncImage.setBackgroundResource(R.drawable.stop_button);
        // Unlike showSyncing, this also sets the in_sync text and asks backupHelper to show
        // progress for this row's type.
        ui.backupHelper.showProgress(type);
    }

    public boolean runSync() {
        boolean ret = false;
        try {
            // 记录数据
            StatCollector.getInstance().setSubType(type, 103, ui);

            if (type == 0) {
                // If the category is already syncing, startTypeSync is used instead of a fresh
                // start.
                if (ui.syncManager.isContactSyncing()) {
                    ret = ui.syncManager.startTypeSync(0, ui.mainHandler);
                }
                else {
                    ret = ui.syncManager.startContactSync(ui.mainHandler);
                }
            }
            else if (type == 2) {
                if (ui.syncManager.isSmsSyncing()) {
                    ret = ui.syncManager.startTypeSync(2, ui.mainHandler);
                }
                else {
                    ret = ui.syncManager.startSmsSync(ui.mainHandler);
                }
            }
            else if (type == 1) {
                if (ui.syncManager.isCallLogSyncing()) {
                    ret = ui.syncManager.startTypeSync(1, ui.mainHandler);
                }
                else {
                    ret = ui.syncManager.startCallLogSync(ui.mainHandler);
                }
            }

        }
        catch (Exception e) {
            // Any exception counts as a failure. A type other than 0, 1 or 2 also returns false.
            ret = false;
        }
        return ret;
    }

    @Override
    public String toString() {
        // Prints the view objects themselves, not the text they show.
        return "SyncMode [type=" + type + ", item1_value=" + item1Value
                + ", item2_value=" + item2Value + ", sync_status=" + syncStatus
                + ", sync_image=" + syncImage + "]";
    }

}
