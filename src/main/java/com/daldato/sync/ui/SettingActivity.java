/*
 * Runs the settings screen: onCreate binds views, gets the shared sync handler, starts device
 * setup and draws the deleting-notification flag. onResume redraws online status, account name and
 * phone-binding state, then attaches the one handler to the update and push components, which
 * onPause detaches again. Every click first checks for an account and, when none exists, starts
 * account connection instead of the clicked action. Update checks and account checks run as tasks
 * kept in fields, so a new request does nothing while one is running, and onStop and logout cancel
 * both. Update, logout and no-network dialogs are built with the same alert builder, and their
 * buttons are handled by small listener classes that take this activity.
 */
package com.daldato.sync.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.account.BindPhoneCallback;
import com.daldato.account.BindPhoneManager;
import com.daldato.sync.R;
import com.daldato.sync.SyncOperationHandler;
import com.daldato.sync.account.SyncAccountManager;
import com.daldato.sync.autoUpdate.AutoUpdate;
import com.daldato.sync.net.NebulaManager;
import com.daldato.sync.push.PushManager;
import com.daldato.sync.utils.MiscUtil;
import com.daldato.sync.widget.CustomAlertBuilder;

/**
 * The setting UI.
 */
public class SettingActivity extends Activity implements View.OnClickListener {

    /**
     * Shared sync handler, fetched again in each onResume with this activity's handler; used for
     * settings reads and writes, password change, logout and account connection.
     */
    SyncOperationHandler settings;
    Dialog updateDialog;
    /**
     * Set to false each time a new update check task is started.
     */
    boolean updateChecked = false;
    boolean loggingOut = false;
    /**
     * Kept so a click while a check runs is ignored and so onStop and logout can cancel it.
     */
    CheckUpdateTask updateTask;
    /**
     * Kept so checkUpdate starts at most one task at a time and so the task can be cancelled.
     */
    private WaitSyncTask accountCheckTask;

    /**
     * Assigned only in onResume, and onPause calls it, so onPause relies on onResume having run
     * first.
     */
    BindPhoneManager accountManager;
    private BindPhoneCallback accountListener;
    /**
     * Obtained on the first onResume and reused afterwards.
     */
    AutoUpdate autoUpdate;
    private PushManager pushManager;

    TextView account_name;
    TextView online_text;
    ImageView online_image;
    ImageView bind_password_button;

    TextView password_status;
    TextView password_protect;
    RelativeLayout bindPasswordLayout;

    /**
     * One handler is given to sync, device, update and push components; it is attached in onResume
     * and detached in onPause.
     */
    Handler handler = new SettingMessageHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_activity);

        account_name = (TextView) findViewById(R.id.account_name);

        password_status = (TextView) findViewById(R.id.password_status);
        password_protect = (TextView) findViewById(R.id.password_protect);
        bind_password_button = (ImageView) findViewById(R.id.bind_password_button);

        bindPasswordLayout = (RelativeLayout) findViewById(R.id.bind_password_layout);

        // The handler is passed so the shared sync handler reports to this screen; onResume
        // fetches it again the same way.
        settings = SyncOperationHandler.getInstance(this, handler);
        NebulaManager.getInstance(this, handler).initDevice();

        online_text = (TextView) findViewById(R.id.setting_online_text);
        online_image = (ImageView) findViewById(R.id.setting_online_image);

        pushManager = PushManager.getInstance();

        accountListener = new PhoneBindCallback(this);

        // deleting notification.
        ImageView notification_image = (ImageView) findViewById(R.id.notification_deleting_status_image);

        // Counts as on when the key has never been saved.
        boolean notifyDeletingOn = settings.loadSetting("setting_notify_deleting", true);
        if (notifyDeletingOn) {
            notification_image.setBackgroundResource(R.drawable.setting_check);
        } else {
            notification_image.setBackgroundResource(R.drawable.setting_uncheck);
        }

        bindClickListeners();
    }

    /**
     * Every clickable row goes to onClick, which chooses the action by view id.
     */
    private void bindClickListeners() {
        findViewById(R.id.setting_back).setOnClickListener(this);
        findViewById(R.id.change_password_layout).setOnClickListener(this);
        bindPasswordLayout.setOnClickListener(this);
        findViewById(R.id.sync_option_setting).setOnClickListener(this);
        findViewById(R.id.check_update_setting).setOnClickListener(this);
        findViewById(R.id.setting_logout_layout).setOnClickListener(this);
        findViewById(R.id.notification_setting).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on each return to the screen, and its retry counting is reset.
        settings = SyncOperationHandler.getInstance(this, handler);
        settings.resetRetries();

        // Shows online only when both the sync handler and the push manager report a connection;
        // each other case shows offline.
        if (settings.isPushConnected()) {
            if (pushManager.isConnected()) {
                // online text
                online_text.setText(R.string.online);
                online_text.setTextColor(getResources().getColorStateList(R.color.online_color));
                online_image.setBackgroundResource(R.drawable.setting_zaixian);
            } else {
                online_text.setText(R.string.offline);
                online_text.setTextColor(getResources().getColorStateList(R.color.offline_color));
                online_image.setBackgroundResource(R.drawable.setting_lixian);
            }
        } else {
            online_text.setText(R.string.offline);
            online_text.setTextColor(getResources().getColorStateList(R.color.offline_color));
            online_image.setBackgroundResource(R.drawable.setting_lixian);
        }

        // AutoUpdate is created once per activity instance, but its callback handler is set again
        // on every resume because onPause clears it.
        if (autoUpdate == null) {
            autoUpdate = AutoUpdate.getInstance(this, null);
        }
        autoUpdate.setCallbackHandler(handler);
        pushManager.attachHandler(handler);

        refreshAccountName();
        SyncAccountManager am = SyncAccountManager.getInstance(this);
        String userName = am.getAccountName();
        // Binding status is re-queried on each resume; status 1 starts a bind-phone check for the
        // current account, when there is one.
        accountManager = BindPhoneManager.getInstance(getApplicationContext(), null);
        accountManager.start(userName, accountListener);
        if (accountManager.getStatus() == 1 && userName != null) {
            accountManager.startCheckBindPhone(userName);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the binding session that start opened in onResume.
        accountManager.onBindingFinished();
        // Detached here, before the screen below resumes and attaches its own handlers.
        autoUpdate.setCallbackHandler(null);
        pushManager.attachHandler(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Running tasks are cancelled so background results are not delivered to a stopped
        // activity.
        cancelTasks();
    }

    /**
     * Either field is still null if its task was never created, and MiscUtil.cancelTask receives
     * null in that case.
     */
    private void cancelTasks() {
        MiscUtil.cancelTask(accountCheckTask);
        MiscUtil.cancelTask(updateTask);
    }

    /**
     * Can be called from a background thread; the view change itself runs through SettingRunnable
     * on the main thread.
     */
    final void updateOnlineStatus(boolean isOnline) {
        runOnUiThread(new SettingRunnable(this, isOnline));
    }

    /**
     * Styles the password row as enabled: enable colors, the active arrow and a clickable
     * background; also used when there is no account.
     */
    final void showPasswordBound() {
        password_protect.setTextColor(getResources().getColorStateList(
                R.color.bind_enable_color_18sp));
        password_status.setTextColor(getResources().getColorStateList(
                R.color.bind_enable_color_12sp));
        password_status.setText(R.string.no_bind_pwd);
        bind_password_button.setBackgroundResource(R.drawable.setting_more);
        bindPasswordLayout.setBackgroundResource(R.drawable.setting_item_clickable_top);
    }

    /**
     * Styles the row as disabled and removes its background, so the row no longer shows the
     * clickable look.
     */
    final void showPasswordUnbound() {
        password_protect.setTextColor(getResources().getColorStateList(
                R.color.bind_disable_color_18sp));
        password_status.setTextColor(getResources().getColorStateList(
                R.color.bind_disable_color_12sp));
        password_status.setText(R.string.bind_pwd);
        bind_password_button.setBackgroundResource(R.drawable.setting_more_disable);
        bindPasswordLayout.setBackgroundDrawable(null);
    }

    /**
     * With no account the name shows a placeholder and the password row gets the enabled style;
     * with an account only the name is set and the row keeps its current style.
     */
    private void refreshAccountName() {
        SyncAccountManager am = SyncAccountManager.getInstance(this);
        String userName = am.getAccountName();
        if (userName == null) {
            account_name.setText(R.string.no_user_name);
            showPasswordBound();
        } else {
            account_name.setText(userName);
        }
    }

    @Override
    public void onClick(View v) {
        SyncAccountManager am = SyncAccountManager.getInstance(this);
        String userName = am.getAccountName();
        String password = am.getToken();
        // Any click, even back, turns into account connection while no account name is stored.
        if (userName == null) { // no account
            settings.connectAccount(this, handler);
            return;
        }

        switch (v.getId()) {
            case R.id.setting_back:
                super.onBackPressed();
                break;
            case R.id.change_password_layout:
                // A password change is only started with a network; otherwise the no-network
                // dialog is shown.
                if (isNetworkAvailable()) {
                    settings.onPasswordChanged();
                } else {
                    showNoNetworkDialog();
                }
                break;
            case R.id.bind_password_layout:
                // The stored token is passed as the password argument.
                accountManager.resume(userName, password);
                break;
            case R.id.sync_option_setting:
                Intent intent = new Intent(this, SettingSyncActivity.class);
                startActivity(intent);
                break;
            case R.id.check_update_setting:
                // A click during a running check does nothing; otherwise the network is checked
                // before a new task is created and run.
                if (!MiscUtil.isTaskRunning(updateTask)) {
                    if (!isNetworkAvailable()) {
                        showNoNetworkDialog();
                        break;
                    }
                    updateTask = new CheckUpdateTask(this);
                    updateTask.execute();
                    updateChecked = false;
                }
                break;
            case R.id.setting_logout_layout:
                // Logout happens only through the dialog's positive button; the negative button
                // just dismisses it.
                CustomAlertBuilder builder = new CustomAlertBuilder(this);
                builder.setTitle(R.string.dlg_loginout_title);
                builder.setMessage(R.string.dlg_loginout_msg);
                builder.setPositiveButton(R.string.dlg_yes, new LogoutListener(this));
                builder.setNegativeButton(R.string.dlg_no, new DismissSettingDialogListener(this));
                builder.create().show();

                break;
            case R.id.notification_setting:
                toggleDeletingNotify();
                break;
        }
    }

    /**
     * Before the first save the setting counts as on, as in onCreate.
     */
    private void toggleDeletingNotify() {
        // This local instance, fetched with a null handler, only saves; the field it hides is used
        // to read the current value.
        SyncOperationHandler settings = SyncOperationHandler.getInstance(this, null);
        ImageView deletingNotify = (ImageView) findViewById(R.id.notification_deleting_status_image);
        boolean deleteNotifyOn = this.settings.loadSetting("setting_notify_deleting", true);
        // The image shows the new state, so on is drawn unchecked and off is drawn checked, and
        // the inverse value is then saved.
        if (deleteNotifyOn) {
            deletingNotify.setBackgroundResource(R.drawable.setting_uncheck);
        } else {
            deletingNotify.setBackgroundResource(R.drawable.setting_check);
        }
        settings.saveSetting("setting_notify_deleting", !deleteNotifyOn);
    }

    /**
     * Both tasks are cancelled before logout is handed to the sync handler.
     */
    final void logout() {
        cancelTasks();
        settings.logout(this);
    }

    /**
     * A network that is still connecting counts as available; with no active network the info is
     * null and the result is false.
     */
    final boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Builds the dialog without showing it; the message is the new-version text plus newCode, then
     * the updates heading and the description on their own lines.
     */
    final Dialog createUpdateDialog(int type, int existCode, String newCode, String description) {
        Dialog dialog;
        CustomAlertBuilder builder = new CustomAlertBuilder(this);
        builder.setTitle(R.string.dlg_update_title);
        builder.setMessage(getString(R.string.dlg_update_got_new) + newCode + "\n"
                + getString(R.string.dlg_updates) + "\n" + description);
        builder.setPositiveButton(R.string.dlg_update_ok, new SettingOkListener(this));
        builder.setNegativeButton(R.string.dlg_update_cancel, new SettingResetListener(this));
        dialog = builder.create();
        return dialog;
    }

    /**
     * Synchronized so two callers cannot both find no running task and each start one.
     */
    final synchronized void checkUpdate() {
        if (!MiscUtil.isTaskRunning(accountCheckTask)) {
            accountCheckTask = new WaitSyncTask(this);
            accountCheckTask.execute();
        }
    }

    /**
     * Positive button goes to SettingWirelessListener, negative dismisses through the shared
     * dismiss listener.
     */
    public void showNoNetworkDialog() {
        CustomAlertBuilder builder = new CustomAlertBuilder(this);
        builder.setTitle(R.string.dlg_no_net_title);
        builder.setMessage(R.string.dlg_no_net_msg);
        builder.setPositiveButton(R.string.dlg_yes, new SettingWirelessListener(this));
        builder.setNegativeButton(R.string.dlg_no, new DismissSettingDialogListener(this));
        builder.create().show();
    }

}
