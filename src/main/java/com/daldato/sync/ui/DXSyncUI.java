/*
 * Runs the main sync screen, with one row each for contacts, call log and SMS, keyed by the type
 * codes 0, 1 and 2 that also index RequestQueue counts and select SyncWorkerFactory workers.
 * onCreate picks a layout by device model and checks the login; only after a successful check does
 * it bind views and listeners and start the auto-sync and state-check threads. Each onResume
 * reattaches mainHandler to the sync services, builds the rows on first use, shows any held update
 * offer and a summary of pending counts, then starts a refresh thread and the sync monitor task
 * that onPause cancels. Options menu items and numbered managed dialogs start or stop sync per
 * type, take feedback text and handle a missing network.
 */
package com.daldato.sync.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldato.sync.R;
import com.daldato.sync.SyncOperationHandler;
import com.daldato.sync.account.SyncAccountManager;
import com.daldato.sync.autoUpdate.AutoUpdate;
import com.daldato.sync.worker.RequestQueue;
import com.daldato.sync.worker.SyncWorkerFactory;
import com.daldato.sync.push.PushManager;
import com.daldato.sync.utils.MiscUtil;
import com.daldato.sync.widget.CustomAlertBuilder;
import com.daldato.sync.widget.CustomAlertDialog;

import java.text.SimpleDateFormat;

public class DXSyncUI extends Activity {

    RelativeLayout contactLayout;
    RelativeLayout smsLayout;
    RelativeLayout callLogLayout;

	TextView backupTipView;
    int screenWidth;

	SyncModeRow contactRow;
	SyncModeRow callLogRow;
	SyncModeRow smsRow;

	SyncProgressHolder backupHelper;

	Dialog tipDialog;
	Dialog finishDialog;
	private Dialog noNetDialog;
	private Dialog feedbackDialog = null;
	CustomAlertDialog progressDialog;
	EditText feedbackInput = null;

    private boolean[] pendingFlags = { false, false, false };

    Animation fadeAnimation;
    Animation slideAnimation;

    /**
     * resumed is true from onResume until onPause; pendingUpdate with pendingArgs hold an update
     * offer that the next onResume turns into a dialog and then clears.
     */
    boolean resumed = true;
    boolean pendingUpdate = false;
    boolean dialogShown = false;
    Bundle pendingArgs;

    AutoUpdate autoUpdate;

    SyncTask contactStateHolder;
    SyncTask callLogStateHolder;
    SyncTask smsStateHolder;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    SyncOperationHandler syncManager;
    SyncMonitorTask syncTask;

    /**
     * Each handler is bound to this activity; mainHandler is the one given to
     * SyncOperationHandler, PushManager, AutoUpdate and the three sync workers, and rowHandler
     * receives the row status messages that updateRow posts.
     */
    Handler mainHandler = new UiMessageHandler(this);
    Handler syncHandler = new SyncTimeHandler(this);
    Handler finishHandler = new CountHandler(this);
    Handler rowHandler = new SyncStatusHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The model is matched case-insensitively against two names; every other device gets the
        // default layout, and both layouts are read with the same view ids by findViews and
        // SyncModeRow.
        if (android.os.Build.MODEL.toLowerCase().equals("m9") || android.os.Build.MODEL.toLowerCase().equals("meizu m9")) {
            setContentView(R.layout.sync_ui_activity_m9);
        } else {
            setContentView(R.layout.sync_ui_activity);
        }
        // When login fails nothing is set up and the screen finishes; onResume still runs, and
        // leaves the rows unset.
        if (!checkLogin()) {
            finish();
        } else {
            findViews();
            setListeners();
            
            if(autoUpdate == null) {
            	 autoUpdate = AutoUpdate.getInstance(this, mainHandler);
            }
            // Both threads start only here and only after a successful login check, so a later
            // onResume does not restart them.
            new AutoSyncThread(this).start();
            new SyncStateCheckThread(this).start();
        }
    }

    /**
     * Returns true only when the user may stay on this screen. When syncManager.isLoggedIn reports
     * true the account is shut down and the main activity is opened with the current account name;
     * when the name is empty or SyncAccountManager reports no login it is opened with null.
     * Otherwise the SIM state is saved.
     */
    private boolean checkLogin() {
        syncManager = SyncOperationHandler.getInstance(this, mainHandler);
        SyncAccountManager accountManager = SyncAccountManager.getInstance(this);

        // Read before any shutdown so the name can still be handed to openMainActivity.
        String account = syncManager.getAccountName(this, mainHandler);

        Log.w("DXSyncUI", "##############Is Relogin Needed: " + syncManager.isLoggedIn(this));
        if (syncManager.isLoggedIn(this)) {
            Toast.makeText(this, R.string.error_relogin_for_sim_changed, Toast.LENGTH_LONG).show();
            syncManager.shutdownAccount(this);
            syncManager.openMainActivity(this, account);
            return false;
        }

        if (TextUtils.isEmpty(account) || !accountManager.isLoggedIn()) {
            syncManager.openMainActivity(this, null);
            return false;
        }

        accountManager.saveSimState(this);

        return true;
    }

    private void findViews() {
        contactLayout = (RelativeLayout) findViewById(R.id.contact_layout);
        smsLayout = (RelativeLayout) findViewById(R.id.sms_layout);
        callLogLayout = (RelativeLayout) findViewById(R.id.calllog_layout);
        backupTipView = (TextView) findViewById(R.id.sync_tip_suggest_to_backup);

        // Display width in pixels.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        getWindowManager().getDefaultDisplay().getHeight();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density;
    }

    private void setListeners() {
        setRowClickListener(contactLayout);
        setRowClickListener(smsLayout);
        setRowClickListener(callLogLayout);
        findViewById(R.id.visit_our_web).setOnClickListener(
                new OpenWebsiteClickListener(this));
        findViewById(R.id.sync_ui_topbar_backup_button).setOnClickListener(
                new OpenBackupRestoreListener(this));

        // Built here, so it exists only after a successful login check.
        backupHelper = new SyncProgressHolder(this);
    }

    private void setRowClickListener(View row) {
        row.setOnClickListener(new DialogButtonClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFinishing is what stops a screen closed in onCreate from going further; past this
        // point syncManager, the views and the rows are all used.
        if (isFinishing()) {
            return;
        }
        
        syncManager = SyncOperationHandler.getInstance(this, mainHandler);
        
        // Automatic sync is on only while a network is connected or connecting at resume time.
        syncManager.autoSync = isNetworkAvailable();
        syncManager.clearData();
        syncManager.resumeSync();
        syncManager.resetRetries();
        // PushManager, AutoUpdate and, after the rows are built, the three sync workers all get
        // mainHandler again on every resume.
        PushManager.getInstance().attachHandler(mainHandler);
        AutoUpdate.getInstance(this, mainHandler);
        syncManager.ensurePushConnected();
        
        // Each row is built once and reused on later resumes; the second argument is the type
        // code, followed by the ids of the local value, remote value, status and image views.
        if(contactRow == null) {
        	contactRow = new SyncModeRow(this, 0,
        			R.id.contact_local_value,
        			R.id.contact_remote_value, 
        			R.id.contact_sync_status,
        			R.id.contact_sync_image);
        	
        }
        if(callLogRow == null) {
        	 callLogRow = new SyncModeRow(this, 1,
        			 R.id.call_log_local_value,
         			R.id.call_log_remote_value, 
         			R.id.call_log_sync_status,
         			R.id.call_log_sync_image);
        }
       
        if(smsRow == null) {
        	smsRow = new SyncModeRow(this, 2,
        			R.id.sms_local_value, 
        			R.id.sms_remote_value, 
        			R.id.sms_sync_status,
        			R.id.sms_sync_image);
        }
        
        (SyncWorkerFactory.create(0,
        		this, null)).setHandler(mainHandler);
        (SyncWorkerFactory.create(2, this,
                null)).setHandler(mainHandler);
        (SyncWorkerFactory.create(1,
        		this, null)).setHandler(mainHandler);

        resumed = true;

        // A held update offer is shown once here; a bad bundle or failing dialog is swallowed, and
        // both flags are cleared either way so the offer is not repeated.
        if (pendingUpdate && (pendingArgs != null)) {
            try {
                int priority = pendingArgs.getInt("priority");
                int newVersionCode = pendingArgs.getInt("newVersionCode");
                String newVersionName = pendingArgs.getString("newVersionName");
                String description = pendingArgs.getString("description");

                Dialog dialog = createUpdateDialog(priority, newVersionCode, newVersionName, description);
                if(dialog != null) {
                	dialog.show();
                }
                
            } catch (Exception e) {
            }
            pendingUpdate = false;
            pendingArgs = null;
        }

        // Indexed by type: 0 contacts, 1 call log, 2 SMS; at least three entries are read below.
        int[] opResult = RequestQueue.getInstance(this).pendingCounts();

        boolean is_notify = false;
        try {
            // The summary appears only when some count is above zero and setting_notify_deleting,
            // true when unset, is on; a summary still showing is dismissed so the new one replaces
            // it.
            if ((opResult[0] > 0)
                    || (opResult[1] > 0)
                    || (opResult[2] > 0)) {
                if (syncManager.loadSetting(
                                    "setting_notify_deleting", true)) {
                    if (finishDialog != null && finishDialog.isShowing()) {
                        finishDialog.dismiss();
                    }
                    is_notify = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (is_notify == true) {
                LayoutInflater factory = (LayoutInflater) this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                CustomAlertBuilder cdlg = new CustomAlertBuilder(this);
                cdlg.setHappyTitle(R.string.dlg_finish_sync_title);
                View contentLayout = factory.inflate(R.layout.dlg_finish_sync,
                        null);
                int iItemCountEndl = opResult.length;
                TextView itemCon = (TextView) contentLayout
                        .findViewById(R.id.dlg_finish_sync_item_con);
                TextView itemValueCon = (TextView) contentLayout
                        .findViewById(R.id.dlg_finish_sync_item_value_con);
                // Each type's label and value are shown only for a count above zero. Example:
                // counts {3, 0, 5} show contacts 3 and SMS 5 and hide the call log line.
                if (opResult[0] > 0) {
                    itemCon.setText(getTypeName(0));
                    itemValueCon
                            .setText(String
                                    .valueOf(opResult[0]));
                    itemCon.setVisibility(View.VISIBLE);
                    itemValueCon.setVisibility(View.VISIBLE);
                } else {
                    itemCon.setVisibility(View.GONE);
                    itemValueCon.setVisibility(View.GONE);
                }

                TextView itemSms = (TextView) contentLayout
                        .findViewById(R.id.dlg_finish_sync_item_sms);
                TextView itemValueSms = (TextView) contentLayout
                        .findViewById(R.id.dlg_finish_sync_item_value_sms);
                if (opResult[2] > 0) {
                    itemSms.setText(getTypeName(2));
                    itemValueSms.setText(String
                            .valueOf(opResult[2]));
                    itemSms.setVisibility(View.VISIBLE);
                    itemValueSms.setVisibility(View.VISIBLE);
                } else {
                    itemSms.setVisibility(View.GONE);
                    itemValueSms.setVisibility(View.GONE);
                }

                TextView itemCall = (TextView) contentLayout
                        .findViewById(R.id.dlg_finish_sync_item_call);
                TextView itemValueCall = (TextView) contentLayout
                        .findViewById(R.id.dlg_finish_sync_item_value_call);
                if (opResult[1] > 0) {
                    itemCall.setText(getTypeName(1));
                    itemValueCall.setText(String
                            .valueOf(opResult[1]));
                    itemCall.setVisibility(View.VISIBLE);
                    itemValueCall.setVisibility(View.VISIBLE);
                } else {
                    itemCall.setVisibility(View.GONE);
                    itemValueCall.setVisibility(View.GONE);
                }

                for (int iOpResult = 0; iOpResult < iItemCountEndl; iOpResult++) {
                    opResult[iOpResult] = 0;
                }

                RelativeLayout neverShowClickArea = (RelativeLayout) contentLayout
                        .findViewById(R.id.dlg_finish_sync_never_show_click_area);
                neverShowClickArea
                        .setOnClickListener(new NeverShowToggleListener(this,
                                neverShowClickArea));
                cdlg.setView(contentLayout);
                cdlg.setPositiveButton(R.string.dlg_ok,
                        new ClearDataClickListener(DXSyncUI.this));
                cdlg.setNegativeButton(R.string.dlg_detail,
                        new RestoreConfirmClickListener(this));
                finishDialog = cdlg.create();
                finishDialog.show();
            }
        } catch (Exception e) {
        }
        // Failures while building the summary are swallowed, so the refresh thread and sync
        // monitor start on every resume that passes the finishing check.
        startRefreshThread();
        startSyncTaskIfNeeded();
    }

    private void startRefreshThread() {
        new Thread(new RefreshAllRunnable(this)).start();
    }

    /**
     * Leaves the row's status as it is and restarts its sync, through updateRow with -1 and -2.
     */
    private void refreshRow(final int type) {
        updateRow(type, -1, -2);
    }

    // status -2 restarts the row's worker and -1 leaves it; itemCount -2 restarts the row's sync
    final void updateRow(final int type, final int status,
            final int itemCount) {
        // Unknown types, and rows not yet built by onResume, end the call with nothing done.
        SyncModeRow row = null;
        switch (type) {
        case 0:
            row = contactRow;
            break;

        case 2:
            row = smsRow;
            break;

        case 1:
            row = callLogRow;
            break;

        default:
            return;

        }

        if (row == null) {
            return;
        }

        if (status == -2) {
            row.startSyncWorker();
        } else if (status != -1) {
            Message msg = new Message();
            msg.arg1 = status;
            msg.what = type;
            rowHandler.sendMessage(msg);
        }

        if (itemCount == -2) {
            row.startSyncWithFlags(true, false);
        } else {
            // Counts of 0 or below, other than -2, leave the row's count untouched.
            if (itemCount > 0) {
                row.setItem2Count(itemCount);
            }
        }

    }

    @Override
    protected void onPause() {
        // The task is dropped on pause so the next onResume can start a new one.
        MiscUtil.cancelTask(syncTask);
        syncTask = null;
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Needs the three rows, which onResume builds before calling this. A type with no pending
     * changes shows as syncing and asks for the monitor; a type with pending changes starts its
     * own row task. One SyncMonitorTask serves all types, kept in syncTask so onPause can cancel
     * it; an exception from starting it is swallowed.
     */
    private void startSyncTaskIfNeeded() {
        boolean needUpdate = false;

        if (!syncManager.hasPendingChanges(1)) {
            callLogRow.showSyncing();
            needUpdate = true;
        } else {
            callLogRow.startSyncTask();
        }

        if (!syncManager.hasPendingChanges(0)) {
            contactRow.showSyncing();
            needUpdate = true;
        } else {
            contactRow.startSyncTask();
        }

        if (!syncManager.hasPendingChanges(2)) {
            smsRow.showSyncing();
            needUpdate = true;
        } else {
            smsRow.startSyncTask();
        }

        if (needUpdate) {
            try {
                syncTask = new SyncMonitorTask(this);
                syncTask.execute();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same type codes as updateRow; null for any other code or before onResume has built the rows.
     */
    final SyncModeRow getRow(final int type) {
        SyncModeRow row = null;

        switch (type) {
        case 0:
            row = contactRow;
            break;

        case 1:
            row = callLogRow;
            break;

        case 2:
            row = smsRow;
            break;

        default:
            break;
        }

        return row;
    }

    /**
     * A connecting network counts as available; with no active network the result is false.
     */
    final boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return ((info != null) && info.isConnectedOrConnecting());
    }

    final void stopSync(final int type) {
        syncManager.cancelSync(type);
    }

    final void onSyncStarted() {
    }

    final void onSyncResumed() {
    }

    final void onSyncPaused() {
    }

    /**
     * The lost-network toast is shown before the system wireless settings screen opens.
     */
    final void openWirelessSettings() {
         Toast.makeText(this, R.string.lose_network, Toast.LENGTH_LONG)
                .show();
        startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
    }

    final void openSyncSettings() {
        startActivity(new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sync_ui_menu, menu);
        return true;
    }

    /**
     * ACTION_SENDTO with a bare smsto: address opens an SMS composer with no recipient and the
     * recommendation text as sms_body.
     */
    private void recommendApp() {
        String recommendContent = getString(R.string.recommend_content);
        Intent intent = new Intent(Intent.ACTION_SENDTO);

        intent.setData(Uri.parse("smsto:"));
        intent.putExtra("sms_body", recommendContent);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_log:
            startActivity(new Intent(this, SyncLogActivity.class));
            return true;

        case R.id.menu_setting:
            startActivity(new Intent(this, SettingActivity.class));
            return true;

        case R.id.feedback:
            // Feedback opens dialog 14 only with a network; without one the no-network dialog, id
            // 1, opens instead.
            if (!isNetworkAvailable()) {
                showDialog(1);
            } else {
                showDialog(14);
            }
            return true;

        case R.id.recommend:
            recommendApp();
            return true;

        case R.id.help:
            startActivity(new Intent(this, HelpActivity.class));
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The message puts the new-version heading with newVersionName, then the updates heading and
     * description, on separate lines.
     */
    final Dialog createUpdateDialog(int priority, int newVersionCode, String newVersionName, String description) {
        CustomAlertBuilder alert = new CustomAlertBuilder(this);
        alert.setTitle(R.string.dlg_update_title);
        alert.setMessage(getString(R.string.dlg_update_got_new) + newVersionName
                + "\n" + getString(R.string.dlg_updates) + "\n"
                + description);
        alert.setPositiveButton(R.string.dlg_update_ok,
                new DisconnectListener(this));
        alert.setNegativeButton(R.string.dlg_update_cancel,
                new StopServiceListener(this));

        return alert.create();
    }

    /**
     * A button is left off when its string id is -1; posMsg and negMsg go to
     * DispatchMessageListener for the matching button. Example: the no-network dialog uses 101 for
     * yes and -1 for no.
     */
    private Dialog createConfirmDialog(int title, int message,
                                   int pos_str, int neg_str, final int posMsg, final int negMsg) {
    	CustomAlertBuilder alert = new CustomAlertBuilder(this);
    	 alert.setTitle(title);
         alert.setMessage(message);

         if (pos_str != -1) {
             alert.setPositiveButton(pos_str, new DispatchMessageListener(this, posMsg));
         }
         if (neg_str != -1) {
             alert.setNegativeButton(neg_str, new DispatchMessageListener(this, negMsg));
         }
         return alert.create();
    }

    /**
     * Ids pair up by type: 10 and 3 start and stop contact sync, 11 and 4 SMS, 12 and 5 call log,
     * each with a no button going to DismissMainDialogListener; 14 is feedback, 1 is no network,
     * and any other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case 14: {
            // Built once and kept, with its EditText in feedbackInput, so later requests reuse the
            // same dialog and text field.
            if (feedbackDialog == null) {
                CustomAlertBuilder alert = new CustomAlertBuilder(this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dlg_feedback,
                        (ViewGroup) findViewById(R.id.dlg_feedback_layout));

                feedbackInput = (EditText) layout
                        .findViewById(R.id.dlg_feedback_edittext);
                alert.setTitle(R.string.dlg_feedback_title);
                alert.setView(layout);
                alert.setPositiveButton(R.string.dlg_yes,
                        new SaveNameListener(this));

                feedbackDialog = alert.create();
            }
            dialog = feedbackDialog;
        }

            break;

        case 12: {
            CustomAlertBuilder alert = new CustomAlertBuilder(this);

            alert.setTitle(R.string.dlg_title_hint);
            alert.setMessage(getString(R.string.dlg_sync_calllog_msg));
            alert.setPositiveButton(R.string.dlg_yes,
                    new StartCallLogSyncListener(DXSyncUI.this));
            alert.setNegativeButton(R.string.dlg_no,
                    new DismissMainDialogListener(DXSyncUI.this));

            dialog = alert.create();
        }

            break;

        case 5: {
            CustomAlertBuilder alert = new CustomAlertBuilder(this);

            alert.setTitle(R.string.dlg_title_hint);
            alert.setMessage(getString(R.string.dlg_stop_sync_calllog_msg));
            alert.setPositiveButton(R.string.dlg_yes,
                    new StopCallLogSyncListener(DXSyncUI.this));
            alert.setNegativeButton(R.string.dlg_no,
                    new DismissMainDialogListener(DXSyncUI.this));

            dialog = alert.create();
        }
            break;

        case 11: {
            CustomAlertBuilder alert = new CustomAlertBuilder(this);

            alert.setTitle(R.string.dlg_title_hint);
            alert.setMessage(getString(R.string.dlg_sync_sms_msg));
            alert.setPositiveButton(R.string.dlg_yes,
                    new StartSmsSyncListener(DXSyncUI.this));
            alert.setNegativeButton(R.string.dlg_no,
                    new DismissMainDialogListener(DXSyncUI.this));

            dialog = alert.create();
        }
            break;

        case 4: {
            CustomAlertBuilder alert = new CustomAlertBuilder(this);
            alert.setTitle(R.string.dlg_title_hint);
            alert.setMessage(getString(R.string.dlg_stop_sync_sms_msg));
            alert.setPositiveButton(R.string.dlg_yes,
                    new StopSmsSyncListener(DXSyncUI.this));
            alert.setNegativeButton(R.string.dlg_no,
                    new DismissMainDialogListener(DXSyncUI.this));
            dialog = alert.create();
        }
            break;

        case 10: {
            CustomAlertBuilder alert = new CustomAlertBuilder(this);
            alert.setTitle(R.string.dlg_title_hint);
            alert.setMessage(getString(R.string.dlg_sync_contact_msg));
            alert.setPositiveButton(R.string.dlg_yes,
                    new StartContactSyncListener(DXSyncUI.this));
            alert.setNegativeButton(R.string.dlg_no,
                    new DismissMainDialogListener(DXSyncUI.this));
            dialog = alert.create();
        }
            break;

        case 3: {
            CustomAlertBuilder alert = new CustomAlertBuilder(this);
            alert.setTitle(R.string.dlg_title_hint);
            alert.setMessage(getString(R.string.dlg_stop_sync_contact_msg));
            alert.setPositiveButton(R.string.dlg_yes,
                    new StopContactSyncListener(DXSyncUI.this));
            alert.setNegativeButton(R.string.dlg_no,
                    new DismissMainDialogListener(DXSyncUI.this));
            dialog = alert.create();
            break;
        }

        case 1:

            // Also cached; null is returned while the dialog is already showing.
            if (noNetDialog == null) {
                noNetDialog = createConfirmDialog(R.string.dlg_no_net_title,
                        R.string.dlg_no_net_msg, R.string.dlg_yes,
                        R.string.dlg_no, 101, -1);
                dialog = noNetDialog;
            } else if (noNetDialog.isShowing()) {
                dialog = null;
            } else {
                dialog = noNetDialog;
            }
            break;

        }

        return dialog;
    }

    /**
     * Returns null for any code other than 0, 1 or 2.
     */
    final String getTypeName(int type) {
        String name = null;

        switch (type) {
        case 0:
            name = getString(R.string.contact);

            break;

        case 2:
            name = getString(R.string.sms);

            break;

        case 1:
            name = getString(R.string.call_log);

            break;

        default:
            break;
        }

        return name;
    }

}
