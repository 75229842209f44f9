/*
 * Entry screen that starts the sync service, loads accounts and sends the user either to login or
 * to the sync UI. onCreate starts the service, builds the SyncOperationHandler with this
 * activity's handler and runs LoadAccountTask. onResume chooses among storing an account passed in
 * the intent, a forced relogin, and the normal login check, which opens DXSyncUI and finishes.
 * onPause clears the account cache and cancels the task. onDestroy dismisses the shared
 * SyncDialogHelper dialog.
 */
package com.daldato.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.daldato.sync.response.ServerConfig;
import com.daldato.sync.ui.DXSyncUI;
import com.daldato.sync.utils.MiscUtil;
import com.daldato.sync.utils.ReportStatusUtil;
import com.daldato.sync.widget.CustomAlertBuilder;
import com.daldato.sync.widget.CustomAlertDialog;

public class mainActivity extends Activity {
    private final String TAG = "mainActivity";
    boolean started = false;
    SyncOperationHandler helper;
    private LoadAccountTask task;
    private CustomAlertDialog dialog = null;
    private View startButton;

    /**
     * Passed to the helper and to account calls so their messages come back to this activity.
     */
    Handler handler = new ActivityHandler(this);

    public mainActivity() {
        super();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boot_activity);

        ServerConfig.getInstance(this);
        // The service is started before the helper is created.
        startService(new Intent(this, SyncServiceT.class));

        helper = SyncOperationHandler.getInstance(this, handler);
        bindStartButton();

        // LoadAccountTask reads helper in onPreExecute, so helper must be set before execute.
        task = new LoadAccountTask(this);
        task.execute();
    }

    private void bindStartButton() {
        startButton = findViewById(R.id.start_button);
        startButton.setOnClickListener(new SyncButtonListener(this));
    }

    /**
     * Synchronized, so overlapping calls run one at a time. When checkAccount returns true, the
     * login count is reported and DXSyncUI opens without finishing this screen; otherwise the
     * account is connected and replies arrive through handler.
     */
    final synchronized void startLoginFlow() {
        final boolean loginRequested = helper.checkAccount();

        if (loginRequested) {
            ReportStatusUtil.reportCount(mainActivity.this, "login", 1);
            startActivity(new Intent(mainActivity.this, DXSyncUI.class));
        } else {
            helper.connectAccount(mainActivity.this, handler);
        }
    }

    @Override
    protected void onPause() {
        // The cache is cleared and the loading task is cancelled each time the screen leaves the
        // foreground.
        helper.clearAccountCache();
        cancelTask();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        final Intent intent = getIntent();
        // An account name passed in the intent takes precedence over the login checks below.
        if (intent.hasExtra("account_name")) {
            final String accountName = intent.getStringExtra("account_name");
            helper.setAccountName(this, accountName);
        } else {
            Log.i(TAG, "Is Login Needed: " + helper.isLoggedIn(mainActivity.this));
            // When isLoggedIn returns true, the SIM-change relogin toast is shown, the account is
            // shut down, and the name fetched without a handler is stored again.
            if (helper.isLoggedIn(mainActivity.this)) {
                Toast.makeText(mainActivity.this, R.string.error_relogin_for_sim_changed,
                        Toast.LENGTH_LONG).show();
                helper.shutdownAccount(mainActivity.this);
                String name = helper.getAccountName(mainActivity.this, null);
                Log.i(TAG, "Login With Account Name : " + name);
                helper.storeAccountName(mainActivity.this, name);
            } else {
                checkLoginState();
                ReportStatusUtil.initCore(this);
                // The core is initialized first and is used only if one is available afterwards.
                if (ReportStatusUtil.getCore(this) != null) {
                    ReportStatusUtil.getCore(this).prepare();
                    ReportStatusUtil.getCore(this).report(0);
                }
            }
        }
    }

    private void checkLoginState() {
        // The sync UI opens only when a name is returned and checkAccount agrees. openSyncUi then
        // finishes this activity.
        final String name = helper.getAccountName(mainActivity.this, handler);
        helper.refreshAccount(mainActivity.this);
        if (name != null && helper.checkAccount()) {
            openSyncUi();
            ReportStatusUtil.reportCount(mainActivity.this, "login", 1);
        }
    }

    private void cancelTask() {
        MiscUtil.cancelTask(task);
    }

    public void showNoNetworkDialog() {
        // At most one no-network dialog is shown at a time; a second call while it is showing does
        // nothing.
        if (dialog == null || !dialog.isShowing()) {
            CustomAlertBuilder builder = new CustomAlertBuilder(this);
            builder.setUnhappyTitle(R.string.dlg_no_net_title);
            builder.setMessage(R.string.dlg_no_net_msg);
            builder.setPositiveButton(R.string.dlg_button_check_network,
                    new WirelessSettingsListener(this));
            builder.setNegativeButton(R.string.dlg_no,
                    new DismissDialogListener(this));
            dialog = builder.create();
            dialog.show();
        }
    }

    final boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that is still connecting also counts as connected.
        return (info != null && info.isConnectedOrConnecting());
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false stops the search UI from opening on this screen.
        return false;
    }

    @Override
    protected void onDestroy() {
        // The static dialog would otherwise outlive this activity.
        SyncDialogHelper.dismissDialog();
        super.onDestroy();
    }

    final void openSyncUi() {
        startActivity(new Intent(mainActivity.this, DXSyncUI.class));
        // Finishing means the back key does not return to this entry screen.
        finish();
    }
}
