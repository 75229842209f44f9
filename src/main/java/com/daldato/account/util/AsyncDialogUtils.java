/*
 * Null-tolerant helpers. A task counts as running only in the RUNNING state, so pending and
 * finished tasks report false. A dialog is dismissed only if it exists and is showing.
 */
package com.daldato.account.util;

import android.app.Dialog;
import android.os.AsyncTask;

public class AsyncDialogUtils {
    public static final boolean isTaskRunning(AsyncTask<?, ?, ?> task) {
        return task != null && task.getStatus() == AsyncTask.Status.RUNNING;
    }

    public static final void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static final boolean isDialogShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }
}
