/*
 * Routes account and login messages to dialogs, toasts and sync starts, and keeps at most one
 * progress dialog in a static field. handleMessage creates that dialog for login messages and
 * dismisses it when accounts finish loading or fail. dismissDialog, called from
 * mainActivity.onDestroy, clears it. isValidProgress and createDialog are standalone helpers.
 */
package com.daldato.sync;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.daldato.sync.account.SyncAccountManager;
import com.daldato.sync.widget.CustomAlertBuilder;
import com.daldato.sync.widget.CustomAlertDialog;

public class SyncDialogHelper {

    /**
     * Progress values from 1 to 99 are accepted only when they appear in this table.
     */
    public static final int[] PROGRESS_STEPS = {
        0, 10, 20, 30, 50, 70, 90
    };
    /**
     * Shared by all callers. handleMessage replaces it without dismissing an earlier one, and only
     * dismissDialog sets it back to null.
     */
    private static Dialog dialog = null;
    public static boolean dialogShown = false;

    public static final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Exceptions thrown by any case are caught and dropped, so a failing case ends handling
     * quietly.
     */
    public static void handleMessage(Message msg, Context context, Handler handler) {
        try {
            switch (msg.what) {
                case SyncAccountManager.MSG_ACCOUNT_LOAD_FAILED: {
                    // The dialog is dismissed but kept in the field, so a later dismissDialog
                    // still reaches it.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, R.string.toast_error_network_timeout,
                            Toast.LENGTH_LONG).show();
                    break;
                }

                case SyncAccountManager.MSG_ACCOUNT_LIST: {
                    // A null payload or a String[] payload starts the sync types; a payload of any
                    // other type is ignored.
                    if (msg.obj == null) {
                        SyncOperationHandler.startSyncTypes(context, handler, null);
                    } else if (msg.obj instanceof String[]) {
                        SyncOperationHandler.startSyncTypes(context, handler, (String[]) msg.obj);
                    }
                    break;
                }

                case SyncAccountManager.MSG_ACCOUNTS_LOADED:
                case SyncAccountManager.MSG_ACCOUNT_LOAD_FINISH:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case 666:
                    // Builds a one-element account list from the current account name of
                    // SyncAccountManager.
                    SyncOperationHandler.startSyncTypes(context, handler, new String[] {
                        SyncAccountManager.getInstance(context, handler).getAccountName()
                    });
                    break;
                case SyncAccountManager.MSG_LOGGING:
                case 344: {
                    // Style 341 is one of the connecting styles in createDialog, so this shows the
                    // connecting-to-server progress circle.
                    dialog = SyncDialogHelper.createDialog(context, 341);
                    dialog.show();
                    break;
                }
                case 932: {
                    // arg1 is used as a string resource id.
                    Toast.makeText(context, msg.arg1, Toast.LENGTH_SHORT).show();
                    break;
                }
                case 950:
                    Toast.makeText(context, R.string.network_instable, Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Values outside 1 to 99 always pass. Inside that range only table entries pass: for example,
     * 50 returns true, 55 returns false, and 0 or 100 returns true through the range check.
     */
    public static final boolean isValidProgress(int progress) {
        final int count = PROGRESS_STEPS.length;
        if (progress > 99 || progress < 1) {
            return true;
        }
        for (int i = 0; i < count; i++) {
            if (progress == PROGRESS_STEPS[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the context is not an Activity or the style is not 341, 344 or 345.
     * Otherwise it builds a titled progress-circle dialog.
     */
    public static final CustomAlertDialog createDialog(final Context ctx, int style) {
        if (!(ctx instanceof Activity)) {
            return null;
        }

        final Resources res = ctx.getResources();
        String title = null;
        String info = null;
        boolean needProgressCircle = false;

        switch (style) {
            case 341:
            case 344:
            case 345:
                title = res.getString(R.string.connecting_to_server);
                info = res.getString(R.string.connecting);
                needProgressCircle = true;
                break;
        }

        // Styles not matched above leave this false, so those styles produce no dialog.
        if (!needProgressCircle) {
            return null;
        }

        final CustomAlertBuilder builder = new CustomAlertBuilder(ctx);
        builder.setTitle(title);
        builder.showProgressCircle(info);

        return builder.create();
    }
}
