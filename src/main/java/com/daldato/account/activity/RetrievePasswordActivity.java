/*
 * Screen for resetting a forgotten password with a recovery code sent to a phone. onCreate reads
 * the account name, phone number and an optional hint flag from the intent, binds the code, new
 * password and confirmation boxes with their message and icon views, and attaches watchers and
 * click listeners from separate classes. Each box has a show and hide error pair, and the three
 * validate methods check the boxes and show an error when a check fails. Progress dialogs for ids
 * 1000, 1003 and 1005 are created on first request in onCreateDialog and are reached by background
 * tasks through package-private fields.
 */
package com.daldato.account.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.daldato.sync.R;

/**
 * Takes user to retrieve password if forgets the old one.
 */

public class RetrievePasswordActivity extends Activity {

    // Name of the account to recover password
    String accountName;

    /**
     * Phone number from the intent. It is used in the hint dialog text and stays null when the
     * extra is absent.
     */
    String phoneNumber;

    // Controls of input box
    EditText recoverCodeBox;

    /**
     * Package-private, like recoverCodeBox, so other classes in this package can read it.
     */
    EditText newPasswordBox;

    private EditText newConfirmBox;

    private TextView recoverCodeMessage;

    private TextView newPasswordMessage;

    private TextView newConfirmMessage;

    private View recoverCodeIcon;

    private View newPasswordIcon;

    private View newConfirmIcon;

    AsyncTask recoverTask;

    AsyncTask codeTask;

    AsyncTask submitTask;

    // Dialogs to show progress UI
    ProgressDialog recoverDialog;

    /**
     * Shown and dismissed under id 1003 by RetrievePasswordSendCodeTask, which checks it for null
     * and for isShowing before dismissing.
     */
    ProgressDialog codeDialog;

    ProgressDialog loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.retrieve_password_activity);
        // The views are looked up once here, and every show, hide and validate method relies on
        // these lookups having succeeded.
        recoverCodeBox = (EditText) this.findViewById(R.id.recover_code_box);
        newPasswordBox = (EditText) findViewById(R.id.new_password);
        newConfirmBox = (EditText) findViewById(R.id.new_confirm_password);

        recoverCodeMessage = (TextView) findViewById(R.id.recover_code_status_message);
        newPasswordMessage = (TextView) findViewById(R.id.new_password_status_message);
        newConfirmMessage = (TextView) findViewById(R.id.new_confirm_password_status_message);

        recoverCodeIcon = findViewById(R.id.recover_code_status_icon);
        newPasswordIcon = findViewById(R.id.new_password_status_icon);
        newConfirmIcon = findViewById(R.id.new_confirm_password_status_icon);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("account_name")) {
                accountName = intent.getStringExtra("account_name");
            }
            if (intent.hasExtra("phone_number")) {
                phoneNumber = intent.getStringExtra("phone_number");
            }
            if (intent.hasExtra("with_hint_dialog")) {
                boolean withDialog = intent.getBooleanExtra("with_hint_dialog", false);
                if (withDialog) {
                    // The phone number extra is read before this point, so the hint text already
                    // has it.
                    showHintDialog();
                }
            }
        }

        recoverCodeBox.addTextChangedListener(new RecoverCodeWatcher(this));
        newPasswordBox.addTextChangedListener(new NewPasswordWatcher(this));
        newConfirmBox.addTextChangedListener(new NewConfirmWatcher(this));

        View finishView = findViewById(R.id.finish_and_login);
        finishView.setOnClickListener(new FinishAndLoginListener(this));

        View backView = findViewById(R.id.back);
        backView.setOnClickListener(new BackClickListener(this));

        View getCodeView = findViewById(R.id.button_get_code);
        getCodeView.setOnClickListener(new GetCodeClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, so the caller gets RESULT_CANCELED; the fade
        // animations replace the default transition.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Each dialog is built once and reused. Ids 1000 and 1003 share a title and message but
        // get different key listeners.
        if (id == 1000) {
            if (recoverDialog == null) {
                recoverDialog = new ProgressDialog(this);
                recoverDialog.setTitle(R.string.progress_dialog_recover_title);
                recoverDialog.setMessage(getText(R.string.progress_dialog_recover_message));
                recoverDialog.setOnKeyListener(new RecoverDialogKeyListener(this));
            }
            dialog = recoverDialog;
        } else if (id == 1003) {
            if (codeDialog == null) {
                codeDialog = new ProgressDialog(this);
                codeDialog.setTitle(R.string.progress_dialog_recover_title);
                codeDialog.setMessage(getText(R.string.progress_dialog_recover_message));
                codeDialog.setOnKeyListener(new CodeDialogKeyListener(this));
            }
            dialog = codeDialog;
        } else if (id == 1005) {
            if (loginDialog == null) {
                loginDialog = new ProgressDialog(this);
                loginDialog.setTitle(R.string.progress_dialog_login_title);
                loginDialog.setMessage(getText(R.string.progress_dialog_login_mesaage));
                loginDialog.setOnKeyListener(new RetrieveLoginDialogKeyListener(this));
            }
            dialog = loginDialog;
        } else {
            // Any other id falls back to Activity's default, which returns null.
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Shows an error upon the recovery code box.
     * 
     * @param id resource ID of the error message
     */
    final void showCodeError(int id) {
        recoverCodeMessage.setVisibility(View.VISIBLE);
        recoverCodeMessage.setText(id);
        recoverCodeIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the error icon and message of recovery code box.
     */
    final void hideCodeError() {
        // GONE rather than INVISIBLE, so the hidden message takes no layout space.
        recoverCodeMessage.setVisibility(View.GONE);
        recoverCodeIcon.setVisibility(View.GONE);
    }

    /**
     * Shows an error upon the new password box.
     * 
     * @param id Resource Id of the error message
     */
    final void showPasswordError(int id) {
        // Same pattern as showCodeError: the message and icon become visible together, and
        // hidePasswordError removes both.
        newPasswordMessage.setVisibility(View.VISIBLE);
        newPasswordMessage.setText(id);
        newPasswordIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Hide password error icon and message.
     */
    final void hidePasswordError() {
        newPasswordMessage.setVisibility(View.GONE);
        newPasswordIcon.setVisibility(View.GONE);
    }

    /**
     * Show an error upon the confirmation password box.
     * 
     * @param id Resource Id of the error message
     */
    private void showConfirmError(int id) {
        // Private, unlike the other show methods, so only validateConfirm sets this error.
        newConfirmMessage.setVisibility(View.VISIBLE);
        newConfirmMessage.setText(id);
        newConfirmIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Hide confirmation error icon and message.
     */
    final void hideConfirmError() {
        newConfirmMessage.setVisibility(View.GONE);
        newConfirmIcon.setVisibility(View.GONE);
    }

    /**
     * Shows a dialog with the recovery code hint for the phone number.
     */
    private void showHintDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.retrieve_password_title);
        // If phoneNumber is null, the formatted message shows "null" in its place.
        String message = getString(R.string.dialog_recover_code_hint, phoneNumber);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_confirm, new RetrievePasswordHintDismissListener(this));
        builder.show();
    }

    /**
     * Returns true if code box content is valid, otherwise false.
     */
    final boolean validateCode() {
        boolean isValid = true;
        String name = this.recoverCodeBox.getText().toString();
        // toString never returns null, so only the length matters: any non-empty code passes, even
        // one made of spaces.
        if (name != null && name.length() > 0) {
            isValid = true;
        } else {
            // If fail, show error
            showCodeError(R.string.error_recover_code_empty);
            isValid = false;
        }
        return isValid;
    }

    /**
     * Returns true if new password box content is valid, otherwise false.
     */
    final boolean validatePassword() {
        boolean isValid = true;
        String name = this.newPasswordBox.getText().toString();
        if (name != null && name.length() > 0) {
            // For example, "abc12" (5 characters) shows the too-short error and "abc123" (6)
            // passes; an empty box shows the empty-password error instead.
            if (name.length() < 6) {
                // If fail, show error
                showPasswordError(R.string.error_new_password_too_short);
                isValid = false;
            }
        } else {
            // If fail, show error
            showPasswordError(R.string.error_new_password_empty);
            isValid = false;
        }
        return isValid;
    }

    /**
     * Returns true if confirmation box content is valid, otherwise false.
     */
    final boolean validateConfirm() {
        boolean isValid = true;
        String name = this.newConfirmBox.getText().toString();
        String password = this.newPasswordBox.getText().toString();
        // The match with the new password box is exact and case-sensitive; two empty boxes count
        // as equal and pass.
        if (name != null && name.equals(password)) {
            isValid = true;
        } else {
            // If fail, show error
            showConfirmError(R.string.error_passwords_not_equal);
            isValid = false;
        }
        return isValid;
    }
}
