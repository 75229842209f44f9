/*
 * Lists the SyncItems taken from RequestQueue as checkable rows and applies the checked ones
 * through per-type SyncController workers. onCreate builds the ConfigRecoverAdapter only for a
 * launch with the loadnew extra, and startRecover hands the work to ConfigRecoverLoadRunnable on a
 * new thread. recoverItems reports its start, each applied item and its end to
 * ConfigRecoverHandler as messages 101, 102 and 100, with contacts gathered in ContactBatcher
 * between a clear and a flush.
 */
package com.daldato.sync.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.sync.R;
import com.daldato.sync.model.SyncItem;
import com.daldato.sync.model.calllog.CallLogEvent;
import com.daldato.sync.contact.data.RawContactInfo;
import com.daldato.sync.model.message.MmsInfo;
import com.daldato.sync.worker.ContactBatcher;
import com.daldato.sync.worker.RequestQueue;
import com.daldato.sync.worker.SyncController;
import com.daldato.sync.worker.SyncWorkerFactory;
import com.daldato.sync.widget.ConfigRecoverAdapter;
import com.daldato.sync.widget.CustomAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;

public class ConfigRecoverActivity extends Activity {

    ListView listView;
    private Button confirmButton;
    private Button cancelButton;
    CustomAlertDialog progressDialog;
    private Handler handler = new ConfigRecoverHandler(this);
    ConfigRecoverAdapter listAdapter;
    TextView chooseAllView;
    /**
     * Sync ids applied during the current recoverItems run; each run starts with a fresh set, so
     * de-duplication never spans two runs.
     */
    private HashSet seenKeys;
    boolean ready;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.config_recover_activity);
        findViews();
        setListeners();
        initState();

        Intent intent = getIntent();
        // Only a launch with loadnew set to true fills the list; otherwise listAdapter stays null.
        if (intent.getBooleanExtra("loadnew", false)) {
            RequestQueue queue = RequestQueue.getInstance(this);
            java.util.ArrayList requests = queue.drainAll();

            if (requests != null && requests.size() > 0) {
                SyncItem data = (SyncItem) requests.get(0);
                listAdapter = new ConfigRecoverAdapter(this, null, requests);
            }

            // finish() only schedules the close, so the remaining lines of onCreate still run.
            if (listAdapter == null || listAdapter.getCount() < 1) {
                finish();
            }
            listView.setAdapter(listAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.debug_list_view);
        confirmButton = (Button) findViewById(R.id.config_recover_bottom_confirm_btn);
        cancelButton = (Button) findViewById(R.id.config_recover_bottom_cancel_btn);
        chooseAllView = (TextView) findViewById(R.id.config_recover_choose_all_btn);
    }

    private void initState() {
    }

    private void setListeners() {
        ready = true;

        chooseAllView.setOnClickListener(new SelectAllListener(this));

        confirmButton.setOnClickListener(new ConfigRecoverStartListener(this));

        cancelButton.setOnClickListener(new ConfigRecoverBackListener(this));
    }

    /**
     * Returns 0 at once; the caller never waits for the work started on the new thread.
     */
    final int startRecover() {
        Thread thread = new Thread(new ConfigRecoverLoadRunnable(this));
        thread.start();
        return 0;
    }

    /**
     * Returns the number of checked items, nulls and skipped duplicates included, or 0 with no
     * message sent when nothing is checked. Example: three checked items whose second repeats the
     * first's sync id send 101, then 102 with arg1 0 and 2 (arg2 3 both times), then 100, and
     * return 3.
     */
    final int recoverItems() {
        int type = 0;
        ArrayList data = listAdapter.getCheckedItems();
        int size = data.size();
        if (size < 1) {
            return 0;
        }

        handler.sendEmptyMessage(101);

        ContactBatcher.getInstance(this).clearType(0);
        seenKeys = new HashSet();

        SyncItem rawData = null;
        for (int i = 0; i < size; i++) {
            rawData = (SyncItem) data.get(i);
            if (rawData == null) {
                continue;
            } else {
                // Type codes follow SyncWorkerFactory: 0 contact, 1 call log, 2 MMS. An item of
                // any other class keeps the type chosen for the item before it, or 0 for the
                // first.
                if (rawData instanceof RawContactInfo) {
                    type = 0;
                } else if (rawData instanceof MmsInfo) {
                    type = 2;
                } else if (rawData instanceof CallLogEvent) {
                    type = 1;
                }
            }

            SyncController worker = SyncWorkerFactory.create(type, this,
                    null);

            // Skip an item whose key was already restored in this run.
            String key = rawData.getSid();
            if (key != null) {
                if (seenKeys.contains(key)) {
                    continue;
                }
                seenKeys.add(key);
            }

            // A failure on one item is printed and the loop goes on, so its progress message is
            // still sent.
            try {
                rawData.clearSyncState();
                worker.applyEvent(rawData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Message msg = new Message();
            msg.what = 102;
            msg.arg1 = i;
            msg.arg2 = size;
            handler.sendMessage(msg);
        }

        try {
            // Only contacts are batched (type 0, cleared above), whatever type the last item has.
            ContactBatcher.getInstance(this).flushType(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler.sendEmptyMessage(100);

        return size;
    }
}
