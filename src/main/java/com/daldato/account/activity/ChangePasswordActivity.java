/*
 * Screen for changing an account password. It needs a non-empty account name and token in the
 * launching intent. It binds three password fields, each with a status message and icon, and
 * attaches a text watcher to each field and a click listener to the OK button. The watchers and
 * the listener are all handed this activity, and the show/hide error methods and hasError give
 * them one shared place to mark fields. Error state lives only in the visibility of the status
 * messages. A progress dialog for the change is created lazily under dialog id 3000.
 */
package com.daldato.account.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.daldato.account.AccountClient;
import com.daldato.sync.R;

public class ChangePasswordActivity extends Activity {
    /**
     * Built in onCreate with this activity as its context. It is package-private, so any class in
     * this package that holds this activity can use it.
     */
    AccountClient accountHelper;

    EditText oldPasswordEdit;
    EditText newPasswordEdit;
    EditText confirmPasswordEdit;

    private TextView oldPasswordStatusMessage;

    private TextView newPasswordStatusMessage;

    private TextView confirmPasswordStatusMessage;

    private View oldPasswordStatusIcon;

    private View newPasswordStatusIcon;

    private View confirmPasswordStatusIcon;

    AsyncTask task;

    /**
     * Read from the "account_name" extra. If it is null or empty, onCreate finishes the activity.
     */
    String accountName = null;

    /**
     * Read from the "account_token" extra under the same rule as accountName.
     */
    String accountToken = null;

    /**
     * Created the first time dialog 3000 is requested and reused after that.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_password_activity);

        Intent intent = getIntent();
        if (intent != null) {
            accountName = intent.getStringExtra("account_name");
            accountToken = intent.getStringExtra("account_token");
        }

        // TextUtils.isEmpty treats null and "" the same, so a missing extra and an empty one both
        // end the screen.
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountToken)) {
            finish();
        }

        accountHelper = new AccountClient(this);

        // Views are looked up only after setContentView has inflated the layout that contains
        // them. Before that, findViewById would find nothing.
        oldPasswordEdit = (EditText) findViewById(R.id.old_password_edit);
        newPasswordEdit = (EditText) findViewById(R.id.new_password_edit);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password_edit);

        oldPasswordStatusMessage = (TextView) findViewById(R.id.old_password_status_message);
        newPasswordStatusMessage = (TextView) findViewById(R.id.new_password_status_message);
        confirmPasswordStatusMessage = (TextView) findViewById(R.id.confirm_password_status_message);

        oldPasswordStatusIcon = findViewById(R.id.old_password_status_icon);
        newPasswordStatusIcon = findViewById(R.id.new_password_status_icon);
        confirmPasswordStatusIcon = findViewById(R.id.confirm_password_status_icon);

        View okButton = (View) findViewById(R.id.ok_button);
        okButton.setOnClickListener(new ChangePasswordButtonListener(this));

        // The watchers receive this activity, and by this point its status views are already
        // bound.
        oldPasswordEdit.addTextChangedListener(new OldPasswordWatcher(this));
        newPasswordEdit.addTextChangedListener(new NewPasswordWatcher(this));
        confirmPasswordEdit.addTextChangedListener(new ConfirmPasswordWatcher(this));
    }

    /**
     * Sets the text, then makes both the message and the icon visible. The visible message is what
     * hasError reads later.
     */
    final void showOldPasswordError(int messageId) {
        oldPasswordStatusMessage.setText(messageId);
        oldPasswordStatusMessage.setVisibility(View.VISIBLE);
        oldPasswordStatusIcon.setVisibility(View.VISIBLE);
    }

    final void showNewPasswordError(int messageId) {
        newPasswordStatusMessage.setText(messageId);
        newPasswordStatusMessage.setVisibility(View.VISIBLE);
        newPasswordStatusIcon.setVisibility(View.VISIBLE);
    }

    final void showConfirmPasswordError(int messageId) {
        confirmPasswordStatusMessage.setText(messageId);
        confirmPasswordStatusMessage.setVisibility(View.VISIBLE);
        confirmPasswordStatusIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the row takes no space and hasError stops counting this
     * field.
     */
    final void hideOldPasswordError() {
        oldPasswordStatusMessage.setVisibility(View.GONE);
        oldPasswordStatusIcon.setVisibility(View.GONE);
    }

    final void hideNewPasswordError() {
        newPasswordStatusMessage.setVisibility(View.GONE);
        newPasswordStatusIcon.setVisibility(View.GONE);
    }

    final void hideConfirmPasswordError() {
        confirmPasswordStatusMessage.setVisibility(View.GONE);
        confirmPasswordStatusIcon.setVisibility(View.GONE);
    }

    /**
     * Only the three messages are checked, not the icons. For example, the old-password message
     * VISIBLE and the other two GONE gives true; all three GONE gives false.
     */
    final boolean hasError() {
        return oldPasswordStatusMessage.getVisibility() == View.VISIBLE
                || newPasswordStatusMessage.getVisibility() == View.VISIBLE
                || confirmPasswordStatusMessage.getVisibility() == View.VISIBLE;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // 3000 is this activity's id for the change-password progress dialog. Any other id goes to
        // the default handling.
        if (id == 3000) {
            // Built once. Later requests for the same id get the cached instance with its title,
            // message and key listener already set.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);

                progressDialog.setTitle(R.string.progress_dialog_change_password_title);
                progressDialog.setMessage(getText(R.string.progress_dialog_change_password_message));
                progressDialog.setOnKeyListener(new ConfirmKeyListener(this));
            }

            dialog = progressDialog;
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }


}
