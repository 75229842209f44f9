/*
 * Handler that drives the restore progress dialog of ConfigRecoverActivity from messages. Code 101
 * opens or reopens the dialog, 102 updates its text and percentage from arg1 and arg2, and 100 or
 * 103 show a completion toast and finish the activity. The dialog lives in
 * activity.progressDialog, which the activity shares. It is built once and then reused. Other what
 * codes are ignored.
 */
package com.daldato.sync.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.daldato.sync.R;
import com.daldato.sync.widget.CustomAlertBuilder;

/**
 * 
 * 恢复中的handler
 * 
 */
class ConfigRecoverHandler extends Handler {

    final ConfigRecoverActivity activity;

    ConfigRecoverHandler(ConfigRecoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        int action = msg.what;
        switch (action) {
            case 102: {
                // arg1 goes before the slash and arg2 after it. The percent is arg1*100/arg2 in
                // integer math, so arg1 3 and arg2 12 give 25. If arg2 is 0 the division throws,
                // and the catch below takes it: the text has already changed but the progress has
                // not.
                int max = msg.arg1;
                int index = msg.arg2;
                try {
                    // Updates that arrive before a 101 has shown the dialog, or after it has
                    // closed, are dropped.
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        String content = activity.getString(R.string.backup_dlg_initializing_restore_performing) + max + "/"
                                + index;
                        activity.progressDialog.setProgressText(content);
                        activity.progressDialog.setProgress((max * 100) / index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
                break;
            case 101: {
                // 显示进度对话框
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                // Built only on first use. Later 101 messages reuse this dialog and keep its last
                // progress until a 102 arrives.
                if (activity.progressDialog == null) {
                    CustomAlertBuilder builder = new CustomAlertBuilder(activity);
                    builder.setTitle(R.string.backup_dlg_restoring);
                    activity.progressDialog = builder.create();
                    // With cancel turned off, the user cannot close the dialog while the restore
                    // runs.
                    activity.progressDialog.setCancelable(false);
                    activity.progressDialog.setDismissOnClick(false);
                    builder.showProgress(R.string.backup_dlg_restoring);
                    activity.progressDialog.setProgress(0);
                    activity.progressDialog.setProgressText(activity.getString(R.string.backup_dlg_initializing_restore_performing));
                    activity.progressDialog.setOnKeyListener(new KeyBlockListener(this));
                }
                try {
                    activity.progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
                break;
            // Both codes end the restore the same way: a long toast, then the activity finishes.
            case 100:
            case 103:
                Toast.makeText(activity, R.string.backup_dlg_restoring_done_title,
                        Toast.LENGTH_LONG).show();
                activity.finish();
                break;
        }

    }

}
