/*
 * Static helpers used across the sync code: null-tolerant comparison and array lookup, quiet
 * AsyncTask cancel and dialog dismiss, Handler posting that accepts a null handler, plain SMS
 * sending, connectivity and locale queries. The only shared state is seenState, a cache filled on
 * the first isSeen call; later calls reuse it without touching the SMS provider again.
 */
package com.daldato.sync.utils;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;

import com.daldato.sync.model.message.MmsInfo;

import java.util.Locale;

public class MiscUtil {

    /**
     * Two nulls count as equal; a null first argument never calls equals.
     */
    public final static boolean equalsSafe(Object obj1, Object obj2) {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }

    public final static boolean isEmptyArray(String[] array) {
        return array == null || array.length <= 0;
    }

    /**
     * Returns the first index whose entry equals the string, or -1 when either argument is null or
     * nothing matches; a null string never matches a null entry.
     */
    public static int indexOfString(String string, String[] columns) {
        if (string == null || columns == null)
            return -1;
        for (int i = 0; i < columns.length; i++) {
            if (string.equals(columns[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Throws IllegalArgumentException for a null or zero-length array; indices outside the array
     * still throw ArrayIndexOutOfBoundsException.
     */
    public final static void swapElements(String[] array, int i, int j) {
        if (isEmptyArray(array)) {
            throw new IllegalArgumentException("Empty Array");
        }

        if (i == j)
            return;
        String tmp = array[i];
        array[i] = array[j];
        array[j] = tmp;
    }

    /**
     * Only a task in RUNNING state is cancelled, with interruption; any exception from status or
     * cancel is swallowed.
     */
    public final static void cancelTask(AsyncTask task) {
        try {
            if (task != null && task != null
                    && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true /* interrupt */);
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    public final static void sendMessage(Handler handler, Message msg) {
        if (handler != null)
            handler.sendMessage(msg);
    }

    /**
     * Message.obtain takes a message from the platform pool instead of allocating a new one;
     * nothing is sent when the handler is null.
     */
    public final static void sendWhat(Handler handler, int what, int arg1) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Sends the body as one text message to the address, with no sent or delivery intents, so the
     * caller gets no result.
     */
    public final static void sendSms(MmsInfo smsInfo) {
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(smsInfo.address, null, smsInfo.body, null, null);
    }

    public final static boolean isTaskRunning(AsyncTask task) {
        return task != null && task.getStatus() == AsyncTask.Status.RUNNING;
    }

    public final static void dismissDialog(String tag, Dialog dlg) {
        try {
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    // -1: not checked yet, 1: the "seen" column can be queried, 0: it cannot
    private static int seenState = -1;

    /**
     * The first call probes the provider; later calls return the cached answer, so a changed
     * provider is not noticed until the process restarts.
     */
    public static boolean isSeen(Context context) {
        if (seenState == -1) {
            querySeenFlag(context);
        }
        return seenState == 1;
    }

    /**
     * Queries the SMS provider for the seen column; an SQLiteException marks the column as
     * unusable (0), a normal return marks it usable (1), and any other exception propagates and
     * leaves the state at -1 for a retry.
     */
    private static void querySeenFlag(Context context) {
        try {
            context.getContentResolver().query(android.provider.Telephony.Sms.CONTENT_URI, new String[] {
                "seen"
            }, "seen=0", null, null);
        } catch (SQLiteException e) {
            seenState = 0;
            return;
        }
        seenState = 1;
    }

    /**
     * Requires a non-null context; with no active network it returns false, otherwise true while
     * connected or connecting.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return info.isConnectedOrConnecting();
    }

    /**
     * Returns a two-element array {language, country} from the default locale; the country can be
     * an empty string.
     */
    public static final String[] getLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        return new String[] {
                language, country
        };
    }
}
