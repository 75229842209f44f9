/*
 * Shows sync history in a list whose adapter is set once in onCreate. Each resume starts a load
 * task unless one is already running, and that task is cancelled only when the activity is
 * finishing.
 */
package com.daldato.sync.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ListView;

import com.daldato.sync.R;
import com.daldato.sync.Providers.uri.HistoryUris;
import com.daldato.sync.utils.MiscUtil;

public class SyncLogActivity extends ListActivity implements HistoryUris {
    SyncLogAdapter logAdapter;
    private SyncLogLoadTask loadTask;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_log_list_activity);
        initListView();
        setupViews();
    }

    private void initListView() {
        listView = getListView();
    }

    private void setupViews() {
        findViewById(R.id.sync_log_back).setOnClickListener(new BackPressListener(this));
        logAdapter = new SyncLogAdapter(this, null);
        listView.setAdapter(logAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A plain pause lets the load run on; only leaving the screen for good cancels it.
        if (isFinishing()) {
            MiscUtil.cancelTask(loadTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadLogs();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void loadLogs() {
        // Stops a repeated resume from starting a second load while the first is still running.
        if (!MiscUtil.isTaskRunning(loadTask)) {
            loadTask = new SyncLogLoadTask(this);
            loadTask.execute();
        }
    }
}
