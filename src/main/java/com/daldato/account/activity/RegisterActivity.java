/*
 * Registration screen with name, password and confirm fields plus an agreement checkbox, prefilled
 * from intent extras. Focus and text listeners on each field and click listeners on the buttons
 * all receive this activity, which offers validate, show/hide error, name-check and registration
 * methods. The name check runs as a cancellable task. When the activity pauses without being left
 * through exitRegistration or a merge result, it posts a notification that carries the entered
 * values so the form can be reopened. onResume cancels that notification and any pending reminder
 * alarm. Two static receivers turn a dismissed notification into an alarm one day later, and that
 * alarm into a new notification, limited by a count kept in shared preferences.
 */
package com.daldato.account.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.daldato.sync.R;

import java.util.regex.Pattern;

public class RegisterActivity extends Activity {
    /**
     * These fields are static. OnTimerReceiver reads their text to fill its notification, and each
     * onCreate replaces them with the newest instance's views.
     */
    static EditText nameEdit;
    static EditText passwordEdit;
    static EditText confirmPasswordEdit;

    private TextView nameStatusMessage;

    private TextView passwordStatusMessage;

    TextView confirmPasswordStatusMessage;

    private View nameStatusIcon;

    private View passwordStatusIcon;

    View confirmPasswordStatusIcon;

    CheckBox agreementCheckBox;

    /**
     * Matches a whole name, possibly empty, made of ideographs in U+4E00–U+9FA5 or U+F900–U+FA2D,
     * ASCII word characters, '@', '.' or '-'. For example, "ab.c@x" matches and "a b" does not.
     */
    private final static Pattern accountNamePattern = Pattern
            .compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w@.-]*$");

    /**
     * Matches exactly one character from those same two ideograph ranges.
     */
    private final static Pattern chinesePattern = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D]$");

    AsyncTask checkTask;
    private AsyncTask registerTask;

    String accountName;

    String sessionKey;

    ProgressDialog progressDialog;

    /**
     * Whenever it differs from 1000, cancelNameCheck resets it to 1000.
     */
    int requestCode = 1000;

    /**
     * Set when this instance was launched with "launch_mode"; it then finishes in onPause.
     */
    private boolean launchModeRequested = false;

    /**
     * Static so the receivers can build their PendingIntents from the same Intent objects. Equal
     * intents produce matching PendingIntents, which lets onResume cancel the alarm
     * OnDeletedReceiver set.
     */
    static Intent notificationDeleteIntent;

    static Intent timerIntent;

    private boolean resultPending = false;

    /**
     * Cleared by exitRegistration and by a successful merge result, so leaving either way posts no
     * reminder.
     */
    boolean showNotificationOnPause = true;

    Handler handler = new RegisterHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register_activity);

        // Both receivers are declared in the manifest, so they hear these broadcasts after this
        // activity is gone.
        timerIntent = new Intent("com.daldato.account.TIMER_NOTIFICATION");

        // Reassigned on every creation. The new Intent carries the same action, so PendingIntents
        // built from it still match earlier ones.
        notificationDeleteIntent = new Intent(
                "com.daldato.account.NOTIFICATION_DELETED_ACTION");

        nameEdit = (EditText) findViewById(R.id.reg_name);
        passwordEdit = (EditText) findViewById(R.id.reg_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.reg_confirm_password);

        nameStatusMessage = (TextView) findViewById(R.id.reg_name_status_message);
        passwordStatusMessage = (TextView) findViewById(R.id.reg_password_status_message);
        confirmPasswordStatusMessage = (TextView) findViewById(R.id.reg_confirm_password_status_message);

        nameStatusIcon = (View) findViewById(R.id.reg_name_status_icon);
        passwordStatusIcon = (View) findViewById(R.id.reg_password_status_icon);
        confirmPasswordStatusIcon = (View) findViewById(R.id.reg_confirm_password_status_icon);

        agreementCheckBox = (CheckBox) findViewById(R.id.user_agreement_checkbox);

        // Restores values carried by a notification's intent. A missing extra leaves that field
        // empty.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("account_name")) {
                nameEdit.setText(intent.getStringExtra("account_name"));
            }
            if (intent.hasExtra("password")) {
                passwordEdit.setText(intent.getStringExtra("password"));
            }
            if (intent.hasExtra("confirm_password")) {
                confirmPasswordEdit.setText(intent.getStringExtra("confirm_password"));
            }
            // Only the presence of this extra matters; the value put by showNotification is not
            // read.
            if (intent.hasExtra("launch_mode")) {
                launchModeRequested = true;
            }
        }

        // The listeners are attached after the prefill, so restoring text from the intent does not
        // notify the watchers.
        nameEdit.addTextChangedListener(new RegisterConfirmWatcher(this));
        nameEdit.setOnFocusChangeListener(new RegisterFocusValidator(this));
        passwordEdit.setOnFocusChangeListener(new RegisterEmailFocusListener(this));
        passwordEdit.addTextChangedListener(new RegisterFormWatcher(this));
        confirmPasswordEdit.setOnFocusChangeListener(new RegisterFocusListener(this));
        confirmPasswordEdit.addTextChangedListener(new RegisterFieldWatcher(this));

        View registerButton = (View) findViewById(R.id.register);
        registerButton.setOnClickListener(new RegisterSubmitListener(this));
        View backButton = (View) findViewById(R.id.back);
        backButton.setOnClickListener(new RegisterVerifyListener(this));
        View agreementButton = (View) findViewById(R.id.user_agreement_title);
        agreementButton.setOnClickListener(new ContractDialogListener(this));
    }

    /**
     * Only a task whose status is RUNNING is cancelled; cancel(true) also allows its worker thread
     * to be interrupted. A pending or finished task is left alone.
     */
    final void cancelNameCheck() {
        if (checkTask != null && checkTask.getStatus() == AsyncTask.Status.RUNNING) {
            checkTask.cancel(true);
        }
        if (requestCode != 1000) {
            requestCode = 1000;
        }
        nameStatusMessage.setVisibility(View.GONE);
        nameStatusIcon.setVisibility(View.GONE);
    }

    final void showNameError(int messageId) {
        nameStatusMessage.setText(messageId);
        nameStatusMessage.setVisibility(View.VISIBLE);
        nameStatusIcon.setVisibility(View.VISIBLE);
    }

    final void showPasswordError(int messageId) {
        passwordStatusMessage.setText(messageId);
        passwordStatusMessage.setVisibility(View.VISIBLE);
        passwordStatusIcon.setVisibility(View.VISIBLE);
    }

    private void showConfirmPasswordError(int messageId) {
        confirmPasswordStatusMessage.setText(messageId);
        confirmPasswordStatusMessage.setVisibility(View.VISIBLE);
        confirmPasswordStatusIcon.setVisibility(View.VISIBLE);
    }

    final void hidePasswordError() {
        passwordStatusMessage.setVisibility(View.GONE);
        passwordStatusIcon.setVisibility(View.GONE);
    }

    final void hideConfirmPasswordError() {
        confirmPasswordStatusMessage.setVisibility(View.GONE);
        confirmPasswordStatusIcon.setVisibility(View.GONE);
    }

    /**
     * A running check for the earlier text is cancelled first. An empty trimmed name shows the
     * error and starts no new check.
     */
    final void onNameEdited() {
        if (checkTask != null && checkTask.getStatus() == AsyncTask.Status.RUNNING) {
            checkTask.cancel(true);
        }
        boolean valid = validateName();
        if (valid) {
            startNameCheck();
        }
    }

    /**
     * Trims before checking and never hides an error itself, so clearing the name error is left to
     * cancelNameCheck.
     */
    final boolean validateName() {
        boolean valid = true;

        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showNameError(R.string.error_account_empty);
            valid = false;
        }

        return valid;
    }

    /**
     * Reads and trims the field again instead of taking the value from validateName. The new task
     * handle replaces checkTask.
     */
    private void startNameCheck() {
        String name = nameEdit.getText().toString().trim();
        checkTask = new NameCheckTask(this).execute(name);
    }

    /**
     * Request code that onActivityResult acts on for the merge step.
     */
    private static final int ACTIVITY_MERGE_ACCOUNT = 3000;

    final boolean validatePassword() {
        boolean valid = true;
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showPasswordError(R.string.error_password_empty);
            valid = false;
        }

        return valid;
    }

    /**
     * Passwords are compared untrimmed. An empty confirmation hides the error but still returns
     * false. For example, "abc" against "abd" shows the mismatch error and returns false; "abc"
     * against "abc" hides it and returns true.
     */
    final boolean validateConfirmPassword() {
        boolean valid = true;
        String confirmPassword = confirmPasswordEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (TextUtils.isEmpty(confirmPassword)) {
            hideConfirmPasswordError();
            valid = false;
        } else if (!password.equals(confirmPassword)) {
            showConfirmPasswordError(R.string.error_passwords_not_equal);
            valid = false;
        } else {
            hideConfirmPasswordError();
        }

        return valid;
    }

    final void startRegistration(String accountName, String password) {
        // This activity is passed as both constructor arguments, and the task runs with name then
        // password.
        registerTask = new RegisterTask(this, this).execute(accountName, password);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A still-running name check is cancelled when the screen is destroyed.
        if (checkTask != null && checkTask.getStatus() == AsyncTask.Status.RUNNING) {
            checkTask.cancel(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause while still registering posts the reminder notification. An instance opened with
        // "launch_mode" is also finished on pause.
        if (showNotificationOnPause) {
            showNotification();
        }
        if (launchModeRequested) {
            finish();
        }
    }

    /**
     * Builds a notification whose tap reopens this activity with the trimmed name, the password,
     * the confirmation and "launch_mode". FLAG_UPDATE_CURRENT replaces the extras of an existing
     * matching PendingIntent with these values. Dismissing the notification broadcasts
     * notificationDeleteIntent.
     */
    public void showNotification() {
        Notification notification = new Notification(R.drawable.icon_signup,
                getText(R.string.notification_register_ticker_text),
                System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.deleteIntent = PendingIntent.getBroadcast(this, 0, notificationDeleteIntent, 0);
        Intent notificationIntent = new Intent(this, RegisterActivity.class);
        notificationIntent.putExtra("launch_mode", 1000);
        notificationIntent.putExtra("account_name", nameEdit.getText().toString().trim());
        notificationIntent.putExtra("password", passwordEdit.getText().toString());
        notificationIntent.putExtra("confirm_password", confirmPasswordEdit.getText().toString());
        PendingIntent contentIntent = PendingIntent
                .getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(this,
                getText(R.string.notification_register_title),
                getText(R.string.notification_register_content), contentIntent);

        notification.flags = Notification.FLAG_AUTO_CANCEL;

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses id 1, the same id onResume cancels and OnTimerReceiver posts, so a new post
        // replaces the earlier notification.
        nm.notify(1, notification);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen removes the reminder notification. The PendingIntent built here
        // from timerIntent matches the one OnDeletedReceiver scheduled, so any pending reminder
        // alarm is cancelled.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1);

        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(this, 0, timerIntent, 0);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pendingIntent);

        // Writes the trimmed name back, so "  bob " becomes "bob". Setting the text notifies the
        // name field's watcher.
        String name = nameEdit.getText().toString().trim();
        nameEdit.setText(name);
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitRegistration, so leaving this way posts no notification.
        exitRegistration();
    }

    final void exitRegistration() {
        // Must be cleared before finish(), because finishing runs onPause, which would otherwise
        // post the reminder.
        showNotificationOnPause = false;
        if (checkTask != null && checkTask.getStatus() == AsyncTask.Status.RUNNING) {
            checkTask.cancel(true);
        }
        finish();
        // Called right after finish() so the closing transition uses these fade animations.
        overridePendingTransition(R.anim.fade_in, R.anim.fade);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK for ACTIVITY_MERGE_ACCOUNT is acted on. It returns accountName and
        // sessionKey to the caller and turns off the pause notification before finishing.
        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    case ACTIVITY_MERGE_ACCOUNT: {
                        Intent result = new Intent();
                        result.putExtra("account_name", accountName);
                        result.putExtra("session_key", sessionKey);
                        setResult(RESULT_OK, result);
                        showNotificationOnPause = false;
                        finish();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // 5000 is the registration progress dialog id. The dialog is built once and reused.
        if (id == 5000) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);

                progressDialog.setTitle(R.string.progress_dialog_register_title);
                progressDialog.setMessage(getText(R.string.progress_dialog_register_message));
                progressDialog.setOnKeyListener(new RegisterKeyListener(this));
            }

            dialog = progressDialog;
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    // -------------Receivers------------------

    public static class OnDeletedReceiver extends BroadcastReceiver {

        /**
         * Runs when the notification is dismissed. While fewer than 5 reminders have been counted,
         * it sets a wake-up alarm that broadcasts timerIntent a day later. For example, a count of
         * 4 schedules one and a count of 5 does not. Setting an alarm with a matching
         * PendingIntent replaces the earlier alarm.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Only read here, defaulting to 0 when unset; OnTimerReceiver is what increments it.
            int timesNotified = preferences.getInt("times_notified", 0);

            if (timesNotified < 5) {
                PendingIntent pendingIntent = PendingIntent
                        .getBroadcast(context, 0, timerIntent, 0);
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // 86400000 ms = 24 × 60 × 60 × 1000, so the trigger is one day from now in
                // wall-clock time.
                long triggerTime = System.currentTimeMillis() + 86400000L;
                alarm.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            }
        }
    }

    /**
     * Runs when the alarm fires. It first increments "times_notified" (0 becomes 1), then posts a
     * notification like showNotification's, but without "launch_mode". The extras are filled from
     * the static fields of the most recently created instance.
     */
    public static class OnTimerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int timesNotified = preferences.getInt("times_notified", 0) + 1;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("times_notified", timesNotified);
            // commit writes synchronously, so the new count is already stored when
            // OnDeletedReceiver later reads it.
            editor.commit();

            Notification notification = new Notification(R.drawable.icon_signup,
                    context.getText(R.string.notification_register_ticker_text),
                    System.currentTimeMillis());
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.deleteIntent = PendingIntent.getBroadcast(context, 0, notificationDeleteIntent,
                    0);
            Intent notificationIntent = new Intent(context, RegisterActivity.class);
            notificationIntent.putExtra("account_name", nameEdit
                    .getText().toString().trim());
            notificationIntent.putExtra("password", passwordEdit
                    .getText().toString());
            notificationIntent.putExtra("confirm_password",
                    confirmPasswordEdit.getText().toString());
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            notification.setLatestEventInfo(context,
                    context.getText(R.string.notification_register_title),
                    context.getText(R.string.notification_register_content), contentIntent);

            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Same id 1 as showNotification, so this replaces any earlier registration reminder.
            nm.notify(1, notification);
        }
    }

}
