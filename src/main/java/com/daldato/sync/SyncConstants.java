/*
 * Shared constants for the sync code. The tag arrays are indexed by sync type (0 contacts, 1 call
 * log, 2 messages, 3 notes), and SyncManager passes autoTags entries to ReportStatusUtil. The
 * API-level flag picks the contact column set and the observer delay once, when the class loads.
 */
package com.daldato.sync;

import android.accounts.Account;
import android.os.Build;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

public class SyncConstants {

    /**
     * The values double as indexes into the tag arrays and SyncManager's per-type state arrays.
     */
    public static final int[] syncTypes = {
            0, 1, 2, 3,
    };

    public static final String[] syncTags = {
            "sync-con", "sync-cl", "sync-mms", "sync-nt"
    };

    public static final String[] autoTags = {
            "auto-con", "auto-cl", "auto-mms", "auto-nt"
    };

    private static final Account periodicWifiAccount = new Account(
            "periodic-account-wifi", "default-wifi");
    private static final Account periodicForcedAccount = new Account(
            "periodic-account-forced", "default-needed");
    private static final Account instantForcedAccount = new Account(
            "instant-account-forced", "default-needed");

    /**
     * The model is lowercased and trimmed, and is an empty string when Build.MODEL is null or
     * empty.
     */
    public static final String deviceModel = TextUtils.isEmpty(Build.MODEL)
            ? ""
            : Build.MODEL.toLowerCase().trim();

    public static final String[] contactColumnsFull = {
            RawContacts._ID,
            RawContacts.DELETED,
            RawContacts.ACCOUNT_NAME,
            RawContacts.ACCOUNT_TYPE,
            RawContacts.STARRED,
            RawContacts.TIMES_CONTACTED,
            RawContacts.LAST_TIME_CONTACTED,
            RawContacts.DISPLAY_NAME_PRIMARY,
    };

    /**
     * The same columns as the full set except DISPLAY_NAME_PRIMARY.
     */
    public static final String[] contactColumnsLite = {
            RawContacts._ID,
            RawContacts.DELETED,
            RawContacts.ACCOUNT_NAME,
            RawContacts.ACCOUNT_TYPE,
            RawContacts.STARRED,
            RawContacts.TIMES_CONTACTED,
            RawContacts.LAST_TIME_CONTACTED,
    };

    /**
     * True from API level 8 upward.
     */
    public static final boolean hasModernApi = Build.VERSION.SDK_INT > 7;
    /**
     * Delay in milliseconds: 2000 on newer API levels, 1000 otherwise.
     */
    public static final int observerDelay = hasModernApi ? 2000 : 1000;

    public static final String[] contactColumns =
            hasModernApi ? contactColumnsFull : contactColumnsLite;
}
