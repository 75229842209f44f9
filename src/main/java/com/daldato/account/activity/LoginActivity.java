/*
 * Login screen. It fills the name field from the "account_name" extra, or else from the stored
 * preference, and moves focus to the password when a name is present. Text watchers on both fields
 * and click listeners for login, forgotten password and register all receive this activity. They
 * can use its validate, show/hide error, checkAccount and loginAccount methods. checkAccount and
 * loginAccount start background tasks whose handles are kept in fields. onCreateDialog supplies
 * two cached progress dialogs: 3000 for verification and 3001 for login. A successful result for
 * request 1000 or 1002 is passed back to this activity's caller before it finishes.
 */
package com.daldato.account.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.daldato.account.AccountClient;
import com.daldato.sync.R;

public class LoginActivity extends Activity {
    EditText nameEdit;
    EditText passwordEdit;

    private TextView nameStatusMessage;

    private TextView passwordStatusMessage;

    private View nameStatusIcon;

    private View passwordStatusIcon;

    /**
     * Set by loginAccount. Each call overwrites the previous handle.
     */
    private AsyncTask loginTask;
    /**
     * Set by checkAccount. Each call overwrites the previous handle.
     */
    private AsyncTask accountCheckTask;

    String accountName;
    String password;

    /**
     * verifyDialog serves dialog id 3000 and loginDialog serves id 3001. Each is built on its
     * first request.
     */
    ProgressDialog verifyDialog;
    ProgressDialog loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_activity);

        nameEdit = (EditText) findViewById(R.id.login_name);
        passwordEdit = (EditText) findViewById(R.id.login_password);

        nameStatusMessage = (TextView) findViewById(R.id.login_name_status_message);
        passwordStatusMessage = (TextView) findViewById(R.id.login_password_status_message);

        nameStatusIcon = (View) findViewById(R.id.login_name_status_icon);
        passwordStatusIcon = (View) findViewById(R.id.login_password_status_icon);

        Intent intent = getIntent();
        // The extra takes precedence over the saved preference, so a caller can prefill a
        // different name than the one last stored.
        if (intent.hasExtra("account_name")) {
            nameEdit.setText(intent.getStringExtra("account_name"));
        } else {
            PreferenceManager.getDefaultSharedPreferences(this);
            // Null is passed as the fallback. A null result leaves the field as the layout set it.
            final String accountUserName = AccountClient.getPref(this,
                    "account_name", null);
            if (accountUserName != null) {
                nameEdit.setText(accountUserName);
            }
        }
        // The name is trimmed, so a name made only of spaces counts as empty and focus stays on
        // the name field.
        String name = nameEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            passwordEdit.requestFocus();
        }

        // The watchers are added after the prefill above, so setting the saved name does not
        // notify them.
        nameEdit.addTextChangedListener(new LoginNameWatcher(this));
        passwordEdit.addTextChangedListener(new LoginPasswordWatcher(this));

        View loginButton = (View) findViewById(R.id.button_login);
        loginButton.setOnClickListener(new LoginSubmitListener(this));
        View forgetButton = (View) findViewById(R.id.retrieve_password);
        forgetButton.setOnClickListener(new ForgotPasswordListener(this));
        View registerButton = (View) findViewById(R.id.button_register);
        registerButton.setOnClickListener(new RegisterNavigationListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns to the foreground, any animation left on the root layout is
        // cleared and the layout is redrawn.
        View mainLayout = (View) findViewById(R.id.parent_view);
        mainLayout.clearAnimation();
        mainLayout.invalidate();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Each id branch caches its own dialog with its own key listener, so the two dialogs never
        // share an instance.
        if (id == 3000) {
            if (verifyDialog == null) {
                verifyDialog = new ProgressDialog(this);

                verifyDialog.setTitle(R.string.progress_dialog_verify_title);
                verifyDialog.setMessage(getText(R.string.progress_dialog_verify_message));
                verifyDialog.setOnKeyListener(new LoginDialogKeyListener(this));
            }

            dialog = verifyDialog;
        } else if (id == 3001) {
            if (loginDialog == null) {
                loginDialog = new ProgressDialog(this);

                loginDialog.setTitle(R.string.progress_dialog_login_title);
                loginDialog.setMessage(getText(R.string.progress_dialog_login_mesaage));
                loginDialog.setOnKeyListener(new LoginSearchKeyListener(this));
            }

            dialog = loginDialog;
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    void checkAccount(String queryName) {
        // The task receives this activity and executes with the queried name as its single
        // argument.
        accountCheckTask = new AccountLookupTask(this).execute(queryName);
    }

    final void loginAccount(String accountName, String password) {
        // Arguments reach the task in order: account name first, then password.
        loginTask = new LoginTask(this).execute(accountName, password);
    }

    void showNameError(int messageId) {
        nameStatusMessage.setText(messageId);
        nameStatusMessage.setVisibility(View.VISIBLE);
        nameStatusIcon.setVisibility(View.VISIBLE);
    }

    final void showPasswordError(int messageId) {
        passwordStatusMessage.setText(messageId);
        passwordStatusMessage.setVisibility(View.VISIBLE);
        passwordStatusIcon.setVisibility(View.VISIBLE);
    }

    final void hideNameError() {
        nameStatusMessage.setVisibility(View.GONE);
        nameStatusIcon.setVisibility(View.GONE);
    }

    final void hidePasswordError() {
        passwordStatusMessage.setVisibility(View.GONE);
        passwordStatusIcon.setVisibility(View.GONE);
    }

    /**
     * The name is trimmed first, so "  " fails with the empty-account message. A valid name never
     * hides an error that is already shown.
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
     * The password is not trimmed, so a password made of spaces passes. Only empty text shows the
     * error.
     */
    final boolean validatePassword() {
        boolean valid = true;
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showPasswordError(R.string.error_password_empty);
            valid = false;
        }
        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is acted on. A cancelled or other result leaves this screen open.
        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    // Requests 1000 and 1002 both forward the child's data unchanged as this
                    // activity's result and close it. Any other request code is ignored.
                    case 1000: {
                        setResult(RESULT_OK, data);
                        finish();
                        break;
                    }
                    case 1002: {
                        setResult(RESULT_OK, data);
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
            }
        }
    }

}
