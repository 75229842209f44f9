/*
 * Screen shown after registration that lets the user bind a phone number to the new account. It
 * reads the account name and token from the launching intent and wires the bind-phone button and a
 * callback to a shared BindPhoneManager. It starts the manager in onResume and calls
 * onBindingFinished in onPause, so binding follows the time the screen is visible. Leaving with
 * the back key, or after an OK result from sync settings, returns RESULT_OK with the account name.
 */
package com.daldato.account.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.daldato.account.BindPhoneManager;
import com.daldato.sync.R;

import java.io.File;

/**
 * Shown after registration, lets the user bind a phone number to the account.
 */
public class RegisterCompleteActivity extends Activity {

    private static final File cameraDirectory = new File(Environment.getExternalStorageDirectory()
            + "/DCIM/Camera");

    String accountName = null;

    String accountToken = null;

    /**
     * Request codes checked in onActivityResult; each branch runs only when the result is
     * RESULT_OK.
     */
    private static final int RESULT_LOAD_IMAGE = 3021;

    private static final int RESULT_SYNC_SETTINGS = 3025;

    /**
     * Dialog id for the bind progress dialog built in onCreateDialog.
     */
    private static final int PROGRESS_BIND_PHONE = 1000;

    private ProgressDialog progressDialog;

    private RegisterCompleteCallback accountListener;

    BindPhoneManager accountManager;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent callingIntent = getIntent();
		if (callingIntent != null) {
			accountName = callingIntent.getStringExtra("account_name");
			accountToken = callingIntent.getStringExtra("account_token");
		}

        // finish() only schedules the close; onCreate keeps running, so the layout, listener and
        // manager below are still set up.
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountToken)) {
            finish();
        }

        setContentView(R.layout.register_complete_activity);
        View bindPhoneButton = findViewById(R.id.button_bind_phone);
        bindPhoneButton.setOnClickListener(new RegisterCompleteButtonListener(this));
        accountListener = new RegisterCompleteCallback(this);
        // The same callback is given to getInstance here and again to start on each resume.
        accountManager = BindPhoneManager.getInstance(getApplicationContext(), accountListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        accountManager.start(accountName, accountListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        accountManager.onBindingFinished();
    }

    @Override
    public void onBackPressed() {
    	// Back always reports RESULT_OK with the account name, whether or not a phone was bound,
    	// and plays the fade animation instead of the default one.
    	Intent intent = new Intent();
    	intent.putExtra("account_name", accountName);
        setResult(RESULT_OK, intent);
    	finish();
        overridePendingTransition(0, R.anim.fade);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == PROGRESS_BIND_PHONE) {
            // The progress dialog is built once and reused each time this id is requested again.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(R.string.progress_dialog_bind_title);
                progressDialog.setMessage(getText(R.string.progress_dialog_bind_message));
                progressDialog.setOnKeyListener(new RegisterCompleteKeyListener(this));
            }
            dialog = progressDialog;
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_LOAD_IMAGE:
                    Object photoObject = data.getParcelableExtra("data");
                    Bitmap photo = photoObject == null ? null : (Bitmap) photoObject;
                    if (photo != null) {
                    }
                    break;
                case RESULT_SYNC_SETTINGS:
                    // After sync settings return OK, the screen sends the same name-carrying OK
                    // result as the back key and closes.
                    Intent intent = new Intent();
                    intent.putExtra("account_name", accountName);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    }
}
