/*
 * Password prompt for one fixed account, built on AccountAuthenticatorActivity. The account name
 * comes from the "account_name" extra and is only displayed; the user enters just the password.
 * onOkClicked checks that the password is not empty. If a network is available, it starts a login
 * task with the name and password; otherwise it shows a toast and opens network settings. A cached
 * progress dialog under id 1000 covers the login.
 */
package com.daldato.account.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daldato.account.util.NetworkUtils;
import com.daldato.sync.R;

public class LoginDialogActivity extends AccountAuthenticatorActivity {

    private TextView accountNameView;

    /**
     * Taken from the intent. When the extra is absent, onCreate finishes the activity.
     */
    private String accountName;

    private EditText passwordEdit;

    /**
     * Only this message is toggled; this screen has no status icon for the password.
     */
    TextView passwordStatusMessage;

    ProgressDialog loginDialog;

    private AsyncTask loginTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_dialog_activity);

        accountNameView = (TextView) findViewById(R.id.login_name);
        passwordEdit = (EditText) findViewById(R.id.login_password_edit);

        passwordStatusMessage = (TextView) findViewById(R.id.login_password_status_message);

        // getting account name
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("account_name")) {
            accountName = intent.getStringExtra("account_name");
        }

        if (accountName == null) {
            finish();
        }

        accountNameView.setText(accountName);

        passwordEdit.addTextChangedListener(new DialogPasswordWatcher(this));

        View okButton = (View) findViewById(R.id.ok_button);
        okButton.setOnClickListener(new DialogOkClickListener(this));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // 1000 is the only id handled here. The dialog is built once and reused, along with its
        // key listener.
        if (id == 1000) {
            if (loginDialog == null) {
                loginDialog = new ProgressDialog(this);

                loginDialog.setTitle(R.string.progress_dialog_login_title);
                loginDialog.setMessage(getText(R.string.progress_dialog_login_mesaage));
                loginDialog.setOnKeyListener(new DialogKeyListener(this));
            }

            dialog = loginDialog;
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Reads the password fresh on each click. Validation comes before the connectivity check, so
     * an empty password never leads to the network prompt.
     */
    public void onOkClicked(View v) {
        String password = passwordEdit.getText().toString();
        boolean valid = validatePassword(password);
        if (valid) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                loginTask = new LoginDialogTask(this).execute(accountName, password);
            } else {
                // No task is started in this branch; the toast is followed by the network settings
                // screen.
                Toast.makeText(this, R.string.error_no_connectivity, Toast.LENGTH_SHORT).show();
                NetworkUtils.openNetworkSettings(this);
            }
        }
    }

    private boolean validatePassword(String password) {
        boolean valid = true;
        // Rejects only null or zero-length input; a password of spaces is accepted.
        if (password == null || password.length() <= 0) {
            passwordStatusMessage.setText(R.string.error_password_empty);
            passwordStatusMessage.setVisibility(View.VISIBLE);
            valid = false;
        }
        return valid;
    }

    /**
     * In this class, validatePassword is the only method that shows the message this hides.
     */
    final void hidePasswordError() {
        passwordStatusMessage.setVisibility(View.GONE);
    }
}
