package com.daldato.account.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import com.daldato.sync.R;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Activity activity) {
        // Delegates to the sync package's NetworkUtil, so both packages share one connectivity
        // check.
        return com.daldato.sync.utils.NetworkUtil.isNetworkAvailable(activity);
    }

    public static void openNetworkSettings(Activity activity) {
        // Opens the system wireless settings screen. No result is awaited.
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /**
     * No activity builds a dialog for this id, so the dialog is built here: a request that failed
     * for a reason other than the ones the screen shows inline.
     */
    public static void showErrorDialog(Activity activity, int id) {
        // A null listener on the positive button still dismisses the dialog when it is tapped.
        new AlertDialog.Builder(activity).setTitle(R.string.progress_dialog_title_connect_to_server)
                .setMessage(R.string.error_request_failed)
                .setPositiveButton(R.string.button_confirm, null).show();
    }
}
