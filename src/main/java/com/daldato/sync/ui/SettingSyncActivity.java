/*
 * Lets the user switch automatic sync on or off for each of three categories and set the wifi-only
 * flag. Categories 0, 1 and 2 belong to the contact, call log and SMS rows, and onResume redraws
 * each row from the record store and the wifi image from stored settings. A click on a category
 * row flips that category's stored option and passes the new state to the sync manager, while the
 * wifi row inverts the stored flag and redraws its image.
 */
package com.daldato.sync.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.sync.R;
import com.daldato.sync.SyncConstants;
import com.daldato.sync.SyncManager;
import com.daldato.sync.SyncOperationHandler;
import com.daldato.sync.worker.SyncRecordStore;

public class SettingSyncActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_sync_activity);

        findViewById(R.id.setting_sync_contact_layout).setOnClickListener(this);
        findViewById(R.id.setting_sync_sms_layout).setOnClickListener(this);
        findViewById(R.id.setting_sync_calllog_layout).setOnClickListener(this);
        findViewById(R.id.setting_sync_back).setOnClickListener(this);
        findViewById(R.id.setting_sync_wifi_layout).setOnClickListener(this);
    }

    /**
     * Rows are redrawn from stored state before super.onResume, each time the screen comes back to
     * the front.
     */
    @Override
    protected void onResume() {
        refreshAllSyncItems();
        refreshWifiOnlyStatus();

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reads the current option, draws the opposite state and stores it; a category outside 0 to 2
     * leaves both views null and changes nothing.
     */
    private void toggleSyncItem(int category) {
        ImageView autoSyncImage = null;
        TextView autoSyncText = null;

        SyncRecordStore store = SyncRecordStore.getInstance(this);

        switch (category) {
            case 0:
                autoSyncImage = (ImageView) findViewById(R.id.setting_sync_contact_status_image);
                autoSyncText = (TextView) findViewById(R.id.setting_sync_contact_status_text);
                break;
            case 1:
                autoSyncImage = (ImageView) findViewById(R.id.setting_sync_calllog_status_image);
                autoSyncText = (TextView) findViewById(R.id.setting_sync_calllog_status_text);
                break;
            case 2:
                autoSyncImage = (ImageView) findViewById(R.id.setting_sync_sms_status_image);
                autoSyncText = (TextView) findViewById(R.id.setting_sync_sms_status_text);
                break;
        }

        if (autoSyncImage != null) {
            // An option above 0 is what refreshSyncItem draws as auto sync, so here it is drawn as
            // manual and stored as disabled; 0 or below becomes auto.
            boolean isManual = store.getCategoryOption(category) > 0 ? true : false;
            if (isManual) {
                autoSyncImage.setBackgroundResource(R.drawable.setting_uncheck);
                autoSyncText.setText(R.string.setting_sync_manual_sync);
            } else {
                autoSyncImage.setBackgroundResource(R.drawable.setting_check);
                autoSyncText.setText(R.string.setting_sync_auto_sync);
            }
            // The record store is updated first, then the sync manager gets the same new state.
            store.setAutoSyncEnabled(category, !isManual);
            SyncManager.getInstance(this).setSyncStatus(category, !isManual);
        }
    }

    private void refreshAllSyncItems() {
        // Each type in SyncConstants.syncTypes is redrawn; refreshSyncItem skips any type other
        // than 0, 1 or 2.
        for (int categoryType : SyncConstants.syncTypes) {
            refreshSyncItem(categoryType);
        }
    }

    private void refreshWifiOnlyStatus() {
        SyncOperationHandler settings = SyncOperationHandler.getInstance(this, null);
        // Counts as off when the key has never been saved.
        boolean wifiOnly = settings.loadSetting("setting_wifi_only", false);
        ImageView image = (ImageView) findViewById(R.id.setting_sync_wifi_only_image);
        if (wifiOnly) {
            image.setBackgroundResource(R.drawable.setting_check);
        } else {
            image.setBackgroundResource(R.drawable.setting_uncheck);
        }
    }

    /**
     * Only the wifi-only key is saved and redrawn; a null or any other key is ignored.
     */
    private void saveWifiOnly(String key, boolean value) {
        if (key == null) {
            return;
        }
        SyncOperationHandler settings = SyncOperationHandler.getInstance(this, null);
        if (key.equals("setting_wifi_only")) {
            settings.saveSetting(key, value);
            ImageView image = (ImageView) findViewById(R.id.setting_sync_wifi_only_image);
            if (value) {
                image.setBackgroundResource(R.drawable.setting_check);
            } else {
                image.setBackgroundResource(R.drawable.setting_uncheck);
            }
        }
    }

    /**
     * Unlike toggleSyncItem, an unknown category returns before the store is read.
     */
    private void refreshSyncItem(int category) {
        ImageView autoSyncImage = null;
        TextView autoSyncText = null;

        switch (category) {
            case 0:
                autoSyncImage = (ImageView) findViewById(R.id.setting_sync_contact_status_image);
                autoSyncText = (TextView) findViewById(R.id.setting_sync_contact_status_text);
                break;
            case 1:
                autoSyncImage = (ImageView) findViewById(R.id.setting_sync_calllog_status_image);
                autoSyncText = (TextView) findViewById(R.id.setting_sync_calllog_status_text);
                break;
            case 2:
                autoSyncImage = (ImageView) findViewById(R.id.setting_sync_sms_status_image);
                autoSyncText = (TextView) findViewById(R.id.setting_sync_sms_status_text);
                break;
            default:
                return;
        }

        SyncRecordStore store = SyncRecordStore.getInstance(this);
        // For example an option of 1 draws the checked image with the auto text, and 0 draws
        // unchecked with the manual text.
        boolean isEnabled = store.getCategoryOption(category) > 0 ? true : false;

        if (isEnabled) {
            autoSyncImage.setBackgroundResource(R.drawable.setting_check);
            autoSyncText.setText(R.string.setting_sync_auto_sync);
        } else {
            autoSyncImage.setBackgroundResource(R.drawable.setting_uncheck);
            autoSyncText.setText(R.string.setting_sync_manual_sync);
        }
    }

    @Override
    public void onClick(View v) {
        int category;
        // The SMS row maps to category 2 and the call log row to 1, the same numbering the view
        // switches use.
        switch (v.getId()) {
            case R.id.setting_sync_back:
                super.onBackPressed();
                return;
            case R.id.setting_sync_contact_layout:
                category = 0;
                break;
            case R.id.setting_sync_sms_layout:
                category = 2;
                break;
            case R.id.setting_sync_calllog_layout:
                category = 1;
                break;
            case R.id.setting_sync_wifi_layout:
                // Saves the inverse of the stored flag, so the first click after install turns
                // wifi-only on.
                saveWifiOnly("setting_wifi_only",
                        !SyncOperationHandler.getInstance(this, null).loadSetting("setting_wifi_only", false));
                return;
            default:
                return;
        }

        toggleSyncItem(category);
    }
}
