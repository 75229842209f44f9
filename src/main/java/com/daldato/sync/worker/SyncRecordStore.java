/*
 * Wraps the app's own sync providers and the Android contacts, SMS and call-log providers behind
 * one object, scoping the app tables to the account name fetched from SyncAccountManager. Many
 * methods on the app tables first call ensureAccount, which loads that name lazily and makes the
 * method return null, -1 or 0 when none is available; resetAccount clears the cached name so the
 * next such call reloads it. Query methods hand back open cursors that the caller must close,
 * while counts and single-value lookups close their own cursors. The three id lookups by sid
 * encode a missing row as -2 and a row flagged deleted as -1. The three bulk deletes of system
 * contacts, SMS and call logs first write a row through logDeleteRecord. Per-category state rows
 * are created on first read by queryCategory.
 */
package com.daldato.sync.worker;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.daldato.sync.Providers.SyncDeleteRecordProvider;
import com.daldato.sync.Providers.SyncRecordProvider;
import com.daldato.sync.Providers.ContactProvider;
import com.daldato.sync.Providers.CategoryProvider;
import com.daldato.sync.Providers.MessageProvider;
import com.daldato.sync.Providers.NoteProvider;
import com.daldato.sync.Providers.uri.ContactUris;
import com.daldato.sync.Providers.uri.MessageUris;
import com.daldato.sync.Providers.uri.StateUris;
import com.daldato.sync.Providers.uri.NoteUris;
import com.daldato.sync.Providers.uri.ClipUris;
import com.daldato.sync.Providers.uri.DeleteRecordUris;
import com.daldato.sync.SyncConstants;
import com.daldato.sync.account.SyncAccountManager;
import com.daldato.sync.contact.data.RawContactInfo;
import com.daldato.sync.model.message.SmsFlags;

import java.util.ArrayList;

/**
 * Usually reached through getInstance; the public constructor builds a separate object that reads
 * the account name at once, independent of the shared one.
 */
public class SyncRecordStore {

    /**
     * Used for every provider lookup and content resolver call; in the shared instance it is the
     * context passed on the very first getInstance call.
     */
    private Context context;

    /**
     * Cached account name, written into the an column on inserts and bound as the an filter in
     * queries; null means ensureAccount must fetch it again.
     */
    private String accountName;

    /**
     * Created lazily by getInstance and never replaced afterwards, so later context arguments have
     * no effect.
     */
    private static SyncRecordStore instance;

    /**
     * The account name may come back null here; that is not an error, because ensureAccount
     * retries the lookup on the next guarded call.
     */
    public SyncRecordStore(Context context) {
        this.context = context;
        this.accountName = SyncAccountManager.getInstance(context).getAccountName();
    }

    /**
     * Creates the object on the first call only; later calls ignore their context argument and
     * return the same object.
     */
    public static SyncRecordStore getInstance(Context context) {
        if (instance == null) {
            instance = new SyncRecordStore(context);
        }
        return instance;
    }

    // if accountName is changed, you must call this
    public void resetAccount() {
        // Only clears the cache; nothing is fetched until the next method that goes through
        // ensureAccount.
        accountName = null;
    }

    /**
     * Fetches the name only when the cache is empty. If the account manager still gives null, this
     * returns false and the cache stays null, so every later call tries the lookup again.
     */
    private boolean ensureAccount() {
        if (accountName == null) {
            this.accountName = SyncAccountManager.getInstance(context).getAccountName();
            return (accountName != null ? true : false);
        }
        return true;
    }

    // Sync Records
    // ================================================================
    public Cursor queryRecords() {
        // Returns an open cursor over this account's rows whose deleted flag is 0, ascending by
        // raw_contact_id, the same ascending order queryAllRawContacts uses on _id; null without
        // an account.
        if (!ensureAccount())
            return null;
        final String[] columns = {
                "sid", "md",
                "raw_contact_id", "_id"
        };
        String selection = "deleted" + "=0 AND " + "an"
                + "=?";
        String[] selectionArgs = new String[] {
                accountName
        };
        final Cursor cursor = SyncRecordProvider.getInstance(context).query(ContactUris.contactUri, columns,
                selection, selectionArgs, "raw_contact_id" + " ASC");
        return cursor;
    }

    /**
     * Same as queryRecords but keeps only raw_contact_id at or above index; for example index 40
     * keeps 40, 41 and up, matching queryRawContactsFrom called with the same index.
     */
    public Cursor queryRecordsFrom(long index) {
        if (!ensureAccount())
            return null;
        final String[] columns = {
                "sid", "md",
                "raw_contact_id", "_id"
        };
        String selection = "deleted" + "=0 AND " + "an"
                + "=? AND " + "raw_contact_id" + " >=?";
        String[] selectionArgs = new String[] {
                accountName, String.valueOf(index)
        };
        final Cursor cursor = SyncRecordProvider.getInstance(context).query(ContactUris.contactUri, columns,
                selection, selectionArgs, "raw_contact_id" + " ASC");
        return cursor;
    }

    /**
     * Matches sid in any account and reads only the first row. Returns -2 when no row matches, -1
     * when that row's deleted column is positive, otherwise the stored raw_contact_id, which is -3
     * after markRawContactInvalid.
     */
    public long getRawContactIdBySid(String sid) {
        final Cursor cursor = SyncRecordProvider.getInstance(context).query(ContactUris.contactUri,
                new String[] {
                        "raw_contact_id", "deleted"
                }, "sid" + "=?", new String[] {
                    String.valueOf(sid)
                }, null);
        long rawContactId = -2;
        // Column 0 is raw_contact_id and column 1 is deleted, in the order of the projection
        // above.
        if (cursor != null && cursor.moveToFirst()) {
            rawContactId = cursor.getLong(0);

            if (cursor.getInt(1) > 0) {
                rawContactId = -1;
                cursor.close();
            } else {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }

        }
        return rawContactId;
    }

    /**
     * -1 covers no account, a null context and a null cursor; otherwise the count equals the rows
     * queryRecords would return.
     */
    public int countRecords() {
        if (!ensureAccount())
            return -1;
        final String[] columns = {
            "_id"
        };
        String selection = "deleted" + "=0 AND " + "an"
                + "=?";
        String[] selectionArgs = new String[] {
            accountName
        };
        if (context != null) {
            final Cursor cursor = SyncRecordProvider.getInstance(context).query(ContactUris.contactUri, columns,
                    selection, selectionArgs, null);
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
        }
        return -1;
    }

    /**
     * The account name is written into the caller's ContentValues before the insert, so the passed
     * object is changed by this call.
     */
    public Uri insertRecord(ContentValues values) {
        if (!ensureAccount())
            return null;
        values.put("an", accountName);
        final Uri uri = SyncRecordProvider.getInstance(context).insert(ContactUris.contactUri, values);
        return uri;
    }

    /**
     * Each element goes through String.valueOf and is matched against _id with no account filter,
     * one update per element. Returns the summed row count, so ids 5, 9 and 42 where 42 has no row
     * give 2; -1 for no account, a null list or an empty list.
     */
    public int markRecordsDeleted(ArrayList syncIds) {
        if (!ensureAccount())
            return -1;
        final Uri uri = ContactUris.contactUri;

        String selection = "_id" + "=?";
        // One argument array is shared by every pass of the loop; its single slot is overwritten
        // before each update.
        String[] selectionArgs = new String[] {
            null
        };
        int nrow = 0;
        if (syncIds == null)
            return -1;
        int count = syncIds.size();
        if (count < 1)
            return -1;

        ContentValues values = new ContentValues();
        values.put("deleted", 1);

        for (int i = 0; i < count; i++) {
            selectionArgs[0] = String.valueOf(syncIds.get(i));
            nrow += SyncRecordProvider.getInstance(context).update(uri, values, selection, selectionArgs);
        }
        return nrow;
    }

    /**
     * Removes this account's rows outright whatever their deleted flag, whereas the mark methods
     * only set deleted to 1 and leave the rows in place.
     */
    public int deleteAccountRecords() {
        if (!ensureAccount())
            return -1;
        final Uri uri = ContactUris.contactUri;
        String selection = "an" + "=?";
        String[] selectionArgs = new String[] {
            accountName
        };
        return SyncRecordProvider.getInstance(context).delete(uri, selection, selectionArgs);
    }

    /**
     * The account check runs before the null check, so with no account a null sid gives -1, not
     * -2.
     */
    public int markRecordDeletedBySid(String sid) {
        if (!ensureAccount())
            return -1;
        if (sid == null) {
            return -2;
        }
        final Uri uri = ContactUris.contactUri;
        final String selection = "sid" + "=?" + " AND "
                + "an" + " =?";
        final String[] selectionArgs = new String[] {
                sid, accountName
        };
        final ContentValues values = new ContentValues();
        values.put("deleted", 1);
        return SyncRecordProvider.getInstance(context).update(uri, values, selection, selectionArgs);
    }

    /**
     * A null sid deletes every row whose sid is null, with no account filter; a non-null sid
     * deletes only this account's rows with that sid.
     */
    public int deleteRecordBySid(String sid) {
        if (!ensureAccount())
            return -1;
        if (sid == null) {
            final Uri uri = ContactUris.contactUri;
            final String selection = "sid" + " is null";
            return SyncRecordProvider.getInstance(context).delete(uri, selection, null);
        }
        final Uri uri = ContactUris.contactUri;
        final String selection = "sid" + "=?" + " AND "
                + "an" + "=?";
        final String[] selectionArgs = new String[] {
                sid, accountName
        };
        return SyncRecordProvider.getInstance(context).delete(uri, selection, selectionArgs);
    }

    /**
     * Here the null check comes first, so a null sid gives -2 even with no account. The -3 written
     * to raw_contact_id is the value getRawContactIdBySid later returns for this sid.
     */
    public int markRawContactInvalid(String sid) {
        if (sid == null) {
            return -2;
        }
        if (!ensureAccount())
            return -1;

        final Uri uri = ContactUris.contactUri;
        final String selection = "sid" + "=?" + " AND "
                + "an" + " =?";
        final String[] selectionArgs = new String[] {
                sid, accountName
        };
        final ContentValues values = new ContentValues();
        values.put("raw_contact_id", -3);
        return SyncRecordProvider.getInstance(context).update(uri, values, selection, selectionArgs);
    }

    /**
     * The provider's row count is discarded: 0 is returned after any update, even one matching
     * nothing, and -1 only when there is no account.
     */
    public int updateRecordBySid(String sid, ContentValues values) {
        if (!ensureAccount())
            return -1;
        final String selection = "sid" + "=?" + " AND "
                + "an" + " =?";
        final String[] selectionArgs = new String[] {sid, accountName};
        SyncRecordProvider.getInstance(context).update(ContactUris.contactUri, values, selection, selectionArgs);
        return 0;
    }

    /**
     * Replaces by delete then insert rather than update. A null md returns -2 before anything is
     * removed; otherwise 0 is returned whatever the insert produced, so 0 means only that both
     * calls were made.
     */
    public int replaceRecord(long rid, String sid, String md) {
        if (!ensureAccount())
            return -1;

        if (md == null) {
            return -2;
        }

        final String selection = "sid" + "=?" + " AND "
                + "an" + "=?";
        final String[] selectionArgs = new String[] {sid, accountName};
        // Removing first keeps this path from leaving an older row for the same sid and account
        // next to the new one.
        SyncRecordProvider.getInstance(context).delete(ContactUris.contactUri, selection, selectionArgs);

        // The deleted column is not set in the new row; only the four values below are written.
        ContentValues valuesToInsert = new ContentValues();
        valuesToInsert.put("raw_contact_id", rid);
        valuesToInsert.put("sid", sid);
        valuesToInsert.put("md", md);
        valuesToInsert.put("an", accountName);

        SyncRecordProvider.getInstance(context).insert(ContactUris.contactUri,
                valuesToInsert);
        return 0;
    }

    // Android Contacts
    // ================================================================
    public Cursor queryAllRawContacts() {
        // Reads the system contacts provider, not the app tables, with no account filter; rows
        // flagged deleted are skipped and the caller closes the cursor.
        String selection = RawContacts.DELETED + "=0";
        String[] projection = SyncConstants.contactColumns;
        return context.getContentResolver().query(RawContacts.CONTENT_URI, projection, selection,
                null, RawContacts._ID + " ASC");
    }

    public Cursor queryRawContactsFrom(long index) {
        // Inclusive lower bound on _id, ascending, so paging from index resumes at that raw
        // contact itself.
        String selection = RawContacts.DELETED + "=0" + " AND " + RawContacts._ID + ">=?";
        String[] selectionArgs = new String[] {
            String.valueOf(index)
        };
        String[] projection = SyncConstants.contactColumns;
        return context.getContentResolver().query(RawContacts.CONTENT_URI, projection, selection,
                selectionArgs, RawContacts._ID + " ASC");
    }

    /**
     * Gives an empty cursor when the raw contact is absent or flagged deleted.
     */
    public Cursor queryRawContact(long rawContactId) {
        String selection = RawContacts.DELETED + "=0" + " AND " + RawContacts._ID + "=?";
        String[] selectionArgs = new String[] {
            String.valueOf(rawContactId)
        };
        String[] projection = SyncConstants.contactColumns;
        return context.getContentResolver().query(RawContacts.CONTENT_URI, projection, selection,
                selectionArgs, null);
    }

    /**
     * Every column of every data row of the raw contact; the id is appended as a number rather
     * than bound as an argument.
     */
    public Cursor queryDataForRawContact(long rawContactId) {
        String selection = ContactsContract.Data.RAW_CONTACT_ID + "=" + rawContactId;
        return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                selection, null, null);
    }

    /**
     * -1 only when the resolver returns no cursor; flagged-deleted rows are not counted.
     */
    public int countRawContacts() {
        String[] projection = {
            RawContacts._ID
        };
        String selection = RawContacts.DELETED + "=0";
        Cursor cursor = context.getContentResolver().query(RawContacts.CONTENT_URI,
                projection,
                selection, null, null);
        if (cursor == null) {
            return -1;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public int deleteAllRawContacts() {
        // deleting as the sync adapter removes the rows instead of only flagging them deleted
        Uri uri = RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
        // The delete record is written before the delete runs and regardless of its outcome.
        logDeleteRecord(0, 1);
        return context.getContentResolver().delete(uri, null, null);
    }

    /**
     * This URI lacks the sync adapter parameter used by deleteAllRawContacts, so the contacts
     * provider flags the row deleted instead of removing it, after which queryAllRawContacts and
     * queryRawContact stop returning it.
     */
    public int deleteRawContact(long rawContactId) {
        Uri uri = RawContacts.CONTENT_URI;
        String selection = RawContacts._ID + "=?";
        String[] selectionArgs = new String[] {
            String.valueOf(rawContactId)
        };
        return context.getContentResolver().delete(uri, selection, selectionArgs);
    }

    /**
     * Returns null when no raw contact row has this id. The raw contact query has no deleted
     * filter, so a row already flagged deleted still loads.
     */
    public RawContactInfo loadContact(long rawContactId) {
        RawContactInfo rawContact = new RawContactInfo();

        // query raw contact
        String[] projection = SyncConstants.contactColumns;
        String selection = RawContacts._ID + "=" + rawContactId;
        Cursor rawContactCursor = context.getContentResolver().query(RawContacts.CONTENT_URI,
                projection, selection, null, null);
        if (rawContactCursor != null && rawContactCursor.moveToFirst()) {
            rawContact.readFromCursor(rawContactCursor);
        } else {
            if (rawContactCursor != null) {
                rawContactCursor.close();
            }
            return null;
        }

        // query data
        String dataSelection = ContactsContract.Data.RAW_CONTACT_ID + "=" + rawContactId;
        Cursor dataCursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI, null, dataSelection, null, null);
        // Data rows are passed to parseDataRow one at a time in cursor order; a null or empty data
        // cursor still yields the contact with only its raw contact fields.
        if (dataCursor != null && dataCursor.moveToFirst()) {
            while (!dataCursor.isAfterLast()) {
                rawContact.parseDataRow(dataCursor);
                dataCursor.moveToNext();
            }
        }
        if (dataCursor != null) {
            dataCursor.close();
        }
        // Closed here on the success path; the not-found branch above closes it before returning
        // null.
        rawContactCursor.close();

        return rawContact;
    }

    // the list must not be null; data rows are deleted in batches of 100 ids
    public ArrayList buildDeleteOperations(ArrayList rawContactIds) {
        // An empty list returns null rather than an empty list, so callers must handle both.
        final int length = rawContactIds.size();
        if (length == 0) {
            return null;
        }
        ArrayList operations = new ArrayList();
        // Ceiling division: 250 ids give 249 / 100 + 1 = 3 pages covering indexes 0 to 99, 100 to
        // 199 and 200 to 249, while exactly 100 ids give 1 page.
        int page = (length - 1) / 100 + 1;

        for (int i = 0; i < page; i++) {
            int from = i * 100;
            // The last page stops at length, so a partial page is neither padded nor overrun.
            int to = (i == page - 1) ? length : ((i + 1) * 100);
            // The first id opens the list and the loop appends the rest, producing a selection
            // such as _id in('7','8','9'); the values are matched against the data table's _id
            // column.
            String strRids = "('" + rawContactIds.get(from) + "'";
            from++;
            for (; from < to; from++) {
                strRids = strRids + ",'" + rawContactIds.get(from) + "'";
            }
            strRids += ")";
            // Each operation carries the sync adapter parameter; nothing is executed here, the
            // caller applies the returned list.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(android.provider.ContactsContract.Data.CONTENT_URI
                    .buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                    .build());
            String selection = android.provider.ContactsContract.Data._ID
                    + " in" + strRids;
            builder.withSelection(selection, null);
            operations.add(builder.build());

        }

        return operations;
    }

    // Message Records

    public Cursor queryMessages() {
        // Newest mid first; null without an account, and the caller closes the cursor.
        if (!ensureAccount())
            return null;
        final String selection = "deleted" + "=0 AND "
                + "an" + "=?";
        final String[] selectionArgs = new String[] {
            accountName
        };
        final String sortOrder = "mid" + " DESC";
        final Uri uri = MessageUris.messageUri;
        final Cursor cursor = MessageProvider.getInstance(context).query(uri, null, selection,
                selectionArgs, sortOrder);
        return cursor;
    }

    /**
     * Keeps rows whose mid is at or below the given value, so 120 keeps 120, 119 and lower, in the
     * same descending order as queryMessages.
     */
    public Cursor queryMessagesUpTo(int mid) {
        if (!ensureAccount())
            return null;
        final String selection = "deleted" + "=0 AND "
                + "an" + "=? AND " + "mid" + "<=?";
        final String[] selectionArgs = new String[] {
                accountName, String.valueOf(mid)
        };
        final String sortOrder = "mid" + " DESC";
        final Uri uri = MessageUris.messageUri;
        final Cursor cursor = MessageProvider.getInstance(context).query(uri, null, selection,
                selectionArgs, sortOrder);
        return cursor;
    }

    /**
     * -1 covers no account, a null context and a null cursor.
     */
    public int countMessages() {
        if (!ensureAccount())
            return -1;
        final String[] columns = {
            "_id"
        };
        final String selection = "deleted" + "=0 AND "
                + "an" + "=?";
        final String[] selectionArgs = new String[] {
            accountName
        };
        if (context != null) {
            final Cursor cursor = MessageProvider.getInstance(context).query(MessageUris.messageUri, columns,
                    selection, selectionArgs, null);
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
        }
        return -1;
    }

    /**
     * Like insertRecord, the account name is written into the caller's ContentValues first.
     */
    public Uri insertMessage(ContentValues values) {
        if (!ensureAccount())
            return null;
        values.put("an", accountName);
        final Uri uri = MessageProvider.getInstance(context).insert(MessageUris.messageUri, values);
        return uri;
    }

    /**
     * No account check or filter: every row with this sid gets mid -3, which getMessageId then
     * returns for that sid.
     */
    public int invalidateMessage(String sid) {
        if (sid == null) {
            return -2;
        }
        final Uri uri = MessageUris.messageUri;
        final String selection = "sid" + "=?";
        final String[] selectionArgs = new String[] {
            sid
        };
        final ContentValues values = new ContentValues();
        values.put("mid", -3);
        return MessageProvider.getInstance(context).update(uri, values, selection, selectionArgs);
    }

    /**
     * A null sid returns 0 here, not -2. Setting mid to -1 alongside deleted 1 hides the row from
     * queryMessages, queryMessagesUpTo and getMessageSid, and makes getMessageId return -1 for it.
     */
    public int markMessageDeleted(String sid) {
        if (sid == null) {
            return 0;
        }
        final Uri uri = MessageUris.messageUri;
        final String selection = "sid" + "=?";
        final String[] selectionArgs = new String[] {
            sid
        };
        final ContentValues values = new ContentValues();
        values.put("deleted", 1);
        values.put("mid", -1);
        return MessageProvider.getInstance(context).update(uri, values, selection, selectionArgs);
    }

    /**
     * Deletes this account's rows outright regardless of their deleted flag.
     */
    public int deleteAllMessages() {
        if (!ensureAccount())
            return -1;
        final Uri uri = MessageUris.messageUri;
        final String selection = "an" + "=?";
        final String[] selectionArgs = new String[] {
            accountName
        };

        return MessageProvider.getInstance(context).delete(uri, selection, selectionArgs);
    }

    /**
     * Neither branch filters by account; a null sid removes every row whose sid is null.
     */
    public int deleteMessageBySid(String sid) {
        if (sid == null) {
            final Uri uri = MessageUris.messageUri;
            final String selection = "sid" + " is null";
            return MessageProvider.getInstance(context).delete(uri, selection, null);
        }
        final Uri uri = MessageUris.messageUri;
        final String selection = "sid" + "=?";
        final String[] selectionArgs = new String[] {
            sid
        };
        return MessageProvider.getInstance(context).delete(uri, selection, selectionArgs);
    }

    /**
     * Matches the table's _id, not the mid column used by the other message lookups.
     */
    public int deleteMessageById(long rid) {
        final Uri uri = MessageUris.messageUri;
        final String selection = "_id" + "=?";
        final String[] selectionArgs = new String[] {
            String.valueOf(rid)
        };
        return MessageProvider.getInstance(context).delete(uri, selection, selectionArgs);
    }

    /**
     * Returns the sid of the non-deleted message with the given mid for the
     * current account, or null if there is none.
     *
     * @param mid
     */
    public String getMessageSid(long mid) {
        // The deleted flag is bound as the string 0; when several rows match, the first row's sid
        // is returned.
        if (!ensureAccount())
            return null;

        final Uri uri = MessageUris.messageUri;
        final String selection = "deleted" + "=?" + " AND "
                + "mid" + "=?" + " AND " + "an" + "=?";
        final String[] selectionArgs = new String[] {
                "0", String.valueOf(mid), accountName
        };
        final String[] columns = {
            "sid"
        };

        final Cursor cursor = MessageProvider.getInstance(context).query(uri, columns, selection,
                selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            String sid = cursor.getString(0);
            cursor.close();
            return sid;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

    }

    /**
     * if cannot find the sid, return -2 if it is marked deleted, return -1
     *
     * @param sid
     */
    public long getMessageId(String sid) {
        // Matches sid in any account and reads only the first row; a non-deleted row returns its
        // stored mid, which is -3 after invalidateMessage.
        final Uri uri = MessageUris.messageUri;
        final String selection = "sid" + "=?";
        final String[] selectionArgs = new String[] {
            sid
        };
        final String[] columns = {
                "mid", "deleted"
        };
        final Cursor cursor = MessageProvider.getInstance(context).query(uri, columns, selection,
                selectionArgs, null);
        long messageId = -2;
        if (cursor != null && cursor.moveToFirst()) {
            messageId = cursor.getLong(0);
            if (cursor.getInt(1) > 0) {
                messageId = -1;
                cursor.close();
                return messageId;
            } else {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }

        }
        return messageId;
    }

    // System SMS
    public Cursor querySystemSms() {
        // Only SMS types 1 and 2 (inbox and sent) are selected, so counts and deletes by id act on that subset,
        // newest first.
        String selection = android.provider.Telephony.Sms.TYPE + "=1 OR "
                + android.provider.Telephony.Sms.TYPE + "=2";
        return context.getContentResolver().query(android.provider.Telephony.Sms.CONTENT_URI, null, selection, null,
                android.provider.Telephony.Sms._ID + " DESC");
    }

    /**
     * The parentheses make the type test bind before the id test; without them the selection would
     * read type=1 OR (type=2 AND _id<=?) and keep every type 1 message whatever its id.
     */
    public Cursor querySystemSmsUpTo(int smsId) {
        String selection = "(" + android.provider.Telephony.Sms.TYPE + "=1 OR "
                + android.provider.Telephony.Sms.TYPE + "=2) AND "
                + android.provider.Telephony.Sms._ID + "<=?";
        String[] selectionArgs = new String[] {
            String.valueOf(smsId)
        };
        return context.getContentResolver().query(android.provider.Telephony.Sms.CONTENT_URI, null, selection, selectionArgs,
                android.provider.Telephony.Sms._ID + " DESC");
    }

    /**
     * Deletes by the system SMS _id with no type filter, so any SMS row with that id is removed.
     */
    public int deleteSystemSms(long smsId) {
        Uri uri = android.provider.Telephony.Sms.CONTENT_URI;
        String selection = android.provider.Telephony.Sms._ID + "=?";
        String[] selectionArgs = new String[] {
            String.valueOf(smsId)
        };
        ContentResolver resolver = context.getContentResolver();
        return resolver.delete(uri, selection, selectionArgs);
    }

    /**
     * The log row is written first; the delete passes no selection, so unlike querySystemSms it is
     * not limited to types 1 and 2.
     */
    public int deleteAllSystemSms() {
        Uri uri = android.provider.Telephony.Sms.CONTENT_URI;
        logDeleteRecord(2, 1);
        return context.getContentResolver().delete(uri, null, null);
    }

    /**
     * The count uses the same type filter as querySystemSms. The local columns array is not passed
     * to the query.
     */
    public int countSystemSms() {
        String[] columns = {
            android.provider.Telephony.Sms._ID
        };
        Cursor cursor = querySystemSms();
        if (cursor == null) {
            return -1;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The flags value is split by SmsFlags into type, status and read, and those are written
     * to the SMS with this id. The context parameter, not the field, supplies the resolver.
     */
    public int updateSystemSms(long smsId, int flags, Context context) {
        // The three derived values go into the raw column names type, status and read.
        SmsFlags smsFlags = new SmsFlags(flags);

        int type = smsFlags.getType();
        int status = smsFlags.getStatus();
        int read = smsFlags.getRead();

        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("status", status);
        values.put("read", read);
        String selection = android.provider.Telephony.Sms._ID + "=?";
        String[] selectionArgs = new String[] {
            String.valueOf(smsId)
        };
        // Uses the resolver of the context argument, so the update can run with a different
        // context than the one held by this instance.
        return context.getContentResolver().update(android.provider.Telephony.Sms.CONTENT_URI, values, selection,
                selectionArgs);
    }

    /**
     * Returns 0 with no account, which looks the same as an update that matched no row.
     */
    public int updateMessageBySid(String sid, ContentValues values) {
        if (!ensureAccount())
            return 0;
        final Uri uri = MessageUris.messageUri;

        final String selection = "sid" + "=?" + " AND "
                + "an" + " =?";
        final String[] selectionArgs = new String[] {
                sid, accountName
        };
        return MessageProvider.getInstance(context).update(uri, values, selection, selectionArgs);
    }

    /**
     * Reads the clip table through ContactProvider, newest cid first; null without an account and
     * the caller closes the cursor.
     */
    public Cursor queryContacts() {
        if (!ensureAccount())
            return null;
        final String selection = "deleted" + "=0 AND " + "an"
                + "=?";
        final String[] selectionArgs = new String[] {
            accountName
        };
        final String sortOrder = "cid" + " DESC";
        final Uri uri = ClipUris.clipUri;
        final Cursor cursor = ContactProvider.getInstance(context).query(uri, null, selection, selectionArgs,
                sortOrder);
        return cursor;
    }

    /**
     * Neither branch filters by account; a null sid removes every row whose sid is null.
     */
    public int deleteContactBySid(String sid) {
        if (sid == null) {
            final Uri uri = ClipUris.clipUri;
            final String selection = "sid" + " is null";
            return ContactProvider.getInstance(context).delete(uri, selection, null);
        }
        final Uri uri = ClipUris.clipUri;
        final String selection = "sid" + "=?";
        final String[] selectionArgs = new String[] {
            sid
        };
        return ContactProvider.getInstance(context).delete(uri, selection, selectionArgs);
    }

        /**
         * Deletes this account's rows outright regardless of their deleted flag.
         */
        public int deleteAccountContacts() {
        if (!ensureAccount())
            return -1;
        final Uri uri = ClipUris.clipUri;
        final String selection = "an" + "=?";
        final String[] selectionArgs = new String[] {
            accountName
        };
        return ContactProvider.getInstance(context).delete(uri, selection, selectionArgs);
    }

    /**
     * No account check or filter: every row with this sid gets cid -3, which getContactId then
     * returns.
     */
    public int invalidateContact(String sid) {
        if (sid == null) {
            return -2;
        }
        final Uri uri = ClipUris.clipUri;
        final String selection = "sid" + "=?";
        final String[] selectionArgs = new String[] {
            sid
        };
        final ContentValues values = new ContentValues();
        values.put("cid", -3);
        return ContactProvider.getInstance(context).update(uri, values, selection, selectionArgs);
    }

    /**
     * Only the deleted flag changes and cid is kept, unlike markMessageDeleted, which also resets
     * mid.
     */
    public int markContactDeleted(String sid) {
        if (sid == null) {
            return -2;
        }
        final Uri uri = ClipUris.clipUri;
        final String selection = "sid" + "=?";
        final String[] selectionArgs = new String[] {
            sid
        };
        final ContentValues values = new ContentValues();
        values.put("deleted", 1);
        return ContactProvider.getInstance(context).update(uri, values, selection, selectionArgs);
    }

    /**
     * Returns 0 with no account, as updateMessageBySid does.
     */
    public int updateContactBySid(String sid, ContentValues values) {
        if (!ensureAccount())
            return 0;
        final Uri uri = ClipUris.clipUri;
        final String selection = "sid" + "=?" + " AND " + "an"
                + " =?";
        final String[] selectionArgs = new String[] {
                sid, accountName
        };
        return ContactProvider.getInstance(context).update(uri, values, selection, selectionArgs);
    }

    /**
     * -1 covers no account and a null cursor.
     */
    public int countActiveContacts() {
        if (!ensureAccount())
            return -1;
        final Uri uri = ClipUris.clipUri;
        final String[] columns = {
            "cid"
        };
        final String selection = "deleted" + "=0 AND " + "an"
                + "=?";
        final String[] selectionArgs = new String[] {
            accountName
        };
        final Cursor cursor = ContactProvider.getInstance(context).query(uri, columns, selection, selectionArgs,
                null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
        return -1;
    }

    /**
     * if cannot find the sid, return -2 if it is marked deleted, return -1
     *
     * @param sid
     */
    public long getContactId(String sid) {
        // Matches sid in any account and reads only the first row; a non-deleted row returns its
        // stored cid as is.
        final Uri uri = ClipUris.clipUri;
        final String selection = "sid" + "=?";
        final String[] selectionArgs = new String[] {
            sid
        };
        final String[] columns = {
                "cid", "deleted"
        };
        final Cursor cursor = ContactProvider.getInstance(context).query(uri, columns, selection, selectionArgs,
                null);
        long contactId = -2;
        if (cursor != null && cursor.moveToFirst()) {
            contactId = cursor.getLong(0);
            if (cursor.getInt(1) > 0) {
                contactId = -1;
                cursor.close();
                return contactId;
            } else {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }

        }
        return contactId;
    }

    public Uri insertContactBySid(String sid) {
        if (!ensureAccount())
            return null;
        final Uri uri = ClipUris.clipUri;
        final ContentValues valuesToInsert = new ContentValues();
        valuesToInsert.put("sid", sid);
        // 0 - 1 is -1, so getContactId returns -1 for this new row, the same value it uses for a
        // row flagged deleted.
        valuesToInsert.put("cid", 0 - 1);
        valuesToInsert.put("md", "");
        valuesToInsert.put("an", accountName);
        Uri newUri = ContactProvider.getInstance(context).insert(uri, valuesToInsert);
        return newUri;
    }

    public Uri insertContact(ContentValues values) {
        if (!ensureAccount())
            return null;
        // The account name is written into the caller's ContentValues before the insert.
        values.put("an", accountName);
        final Uri uri = ContactProvider.getInstance(context).insert(ClipUris.clipUri, values);
        return uri;

    }

    // Notes
    public Cursor queryNoteBySid(String sid) {
        // No account filter, and the caller closes the cursor.
        String selection = "sid" + " =?";
        final String[] selectionArgs = new String[] {
            sid
        };
        final Uri uri = NoteUris.noteUri;
        final Cursor cursor = NoteProvider.getInstance(context).query(uri, null, selection,
                selectionArgs, null);
        return cursor;
    }

    /**
     * No account check or filter; returns the provider's count of updated rows.
     */
    public int updateNoteBySid(String sid, ContentValues values) {
        String selection = "sid" + "=?";
        String[] selectionArgs = new String[] {
            sid
        };
        Uri uri = NoteUris.noteUri;
        int nrow = NoteProvider.getInstance(context).update(uri, values, selection, selectionArgs);
        return nrow;
    }

    /**
     * The account name is written into the caller's ContentValues before the insert.
     */
    public Uri insertNote(ContentValues values) {
        if (!ensureAccount())
            return null;
        values.put("an", accountName);
        Uri insertedNoteUri = NoteProvider.getInstance(context).insert(NoteUris.noteUri, values);
        return insertedNoteUri;
    }

    /**
     * Only notes that already have a sid and whose dirty flag is 1; markNoteSynced resets that
     * flag.
     */
    public Cursor queryDirtyNotes() {
        if (!ensureAccount())
            return null;
        Uri uri = NoteUris.noteUri;
        String selection = "sid" + " is not null AND " + "dirty"
                + "=1 AND " + "an" + "=?";
        String[] selectionArgs = new String[] {
            accountName
        };
        Cursor cursor = NoteProvider.getInstance(context).query(uri, null, selection,
                selectionArgs,
                null);
        return cursor;
    }

    /**
     * Notes with no sid have never been synced for this account.
     */
    public Cursor queryUnsyncedNotes() {
        if (!ensureAccount())
            return null;
        Uri uri = NoteUris.noteUri;
        String selection = "sid" + " is null AND " + "an" + "=?";
        String[] selectionArgs = new String[] {
            accountName
        };
        Cursor cursor = NoteProvider.getInstance(context).query(uri, null, selection,
                selectionArgs,
                null);
        return cursor;
    }

    public int countActiveNotes() {
        // -1 covers both a missing account and a null cursor, since queryActiveNotes returns null
        // for either.
        Cursor cursor = queryActiveNotes();
        int count = -1;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * A note needs both a sid and a deleted flag of 0 to count as active; unsynced notes without a
     * sid are left out.
     */
    public Cursor queryActiveNotes() {
        if (!ensureAccount())
            return null;
        Uri uri = NoteUris.noteUri;
        String selection = "an" + " =? AND " + "sid"
                + " is not null AND " + "deleted" + " =0";
        String[] selectionArgs = new String[] {
            accountName
        };
        Cursor cursor = NoteProvider.getInstance(context).query(uri, null, selection,
                selectionArgs,
                null);
        return cursor;
    }

    /**
     * Deletes by the note table's _id with no account filter.
     */
    public int deleteNote(long noteId) {
        Uri uri = NoteUris.noteUri;
        String selection = "_id" + " =?";
        String[] selectionArgs = new String[] {
            String.valueOf(noteId)
        };
        return NoteProvider.getInstance(context).delete(uri, selection, selectionArgs);
    }

    /**
     * A null sid removes every note without a sid in any account; a non-null sid removes matching
     * notes in any account.
     */
    public int deleteNoteBySid(String sid) {
        if (sid == null) {
            Uri uri = NoteUris.noteUri;
            String selection = "sid" + " is null";
            return NoteProvider.getInstance(context).delete(uri, selection, null);
        } else {
            Uri uri = NoteUris.noteUri;
            String selection = "sid" + " =?";
            String[] selectionArgs = new String[] {
                sid
            };
            return NoteProvider.getInstance(context).delete(uri, selection, selectionArgs);
        }
    }

    /**
     * Stores the sid and clears both dirty and deleted, so the row appears again in
     * queryActiveNotes and no longer appears in queryDirtyNotes.
     */
    public int markNoteSynced(long noteId, String sid) {
        // Putting a null sid would clear the sid again, and the note would then show up in
        // queryUnsyncedNotes.
        ContentValues values = new ContentValues();
        values.put("sid", sid);
        values.put("dirty", 0);
        values.put("deleted", 0);
        Uri uri = NoteUris.noteUri;
        String selection = "_id" + "=?";
        String[] selectionArgs = new String[] {
            String.valueOf(noteId)
        };
        return NoteProvider.getInstance(context).update(uri, values, selection, selectionArgs);
    }

    // === ======Android system Call Logs============================
    public int countSystemCallLogs() {
        // Counts every call log row the resolver returns, with no type or account filter.
        String[] projection = {
            CallLog.Calls._ID
        };
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                projection,
                null, null, null);
        if (cursor == null) {
            return -1;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public int deleteSystemCallLogs() {
        Uri uri = CallLog.Calls.CONTENT_URI;
        // The log row is written first, then every call log row is deleted with no selection.
        logDeleteRecord(1, 1);
        return context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Deletes by the call log _id; returns the resolver's row count, 0 when no row has that id.
     */
    public int deleteSystemCallLog(long cid) {
        Uri uri = CallLog.Calls.CONTENT_URI;
        String selection = CallLog.Calls._ID + "=?";
        String[] selectionArgs = {
            String.valueOf(cid)
        };
        return context.getContentResolver().delete(uri, selection, selectionArgs);
    }

    // State Table
    // ================================================
    public int setCallVersion(int category, int version) {
        // Each setter puts one column into fresh values and passes them to updateCategoryRecord;
        // no state row is created here, so before queryCategory has run for this category the
        // update touches 0 rows.
        ContentValues values = new ContentValues();
        values.put("cv", version);
        return updateCategoryRecord(category, values);
    }

    public int setAutoSyncEnabled(int category, boolean enabled) {
        ContentValues values = new ContentValues();
        // Stored as the integer 1 or 0 rather than as a boolean.
        if (enabled) {
            values.put("ase", 1);
        } else {
            values.put("ase", 0);
        }
        return updateCategoryRecord(category, values);
    }

    public int setLastSyncCode(int category, int lastSyncCode) {
        ContentValues values = new ContentValues();
        values.put("lsc", lastSyncCode);
        return updateCategoryRecord(category, values);
    }

    public int setLastSyncTime(int category, long lastSyncTime) {
        ContentValues values = new ContentValues();
        values.put("lst", lastSyncTime);
        return updateCategoryRecord(category, values);
    }

    /**
     * -1 means either no account or an exception from the provider; otherwise the updated row
     * count for this category and account.
     */
    private int updateCategoryRecord(int category, ContentValues values) {
        if (!ensureAccount())
            return -1;
        try {
            final Uri uri = StateUris.stateUri;
            final String selection = "ct" + "=?"
                    + " AND " + "an" + " =?";
            final String[] selectionArgs = new String[] {
                    String.valueOf(category), accountName
            };
            int count = CategoryProvider.getInstance(context).update(uri, values, selection, selectionArgs);
            // The caller's ContentValues is emptied after a successful update, so it cannot be
            // reused with its contents; the clear is skipped when the update throws.
            values.clear();
            return count;
        } catch (Exception e) {
            // any failure is reported as -1
        }
        return -1;
    }

    /**
     * Synchronized so the check for a missing row, the insert and the second read run as one step
     * for this instance.
     */
    private synchronized Cursor queryCategory(int category) {
        if (!ensureAccount())
            return null;

        final Uri uri = StateUris.stateUri;
        final String selection = "ct" + "=?"
                + " AND " + "an" + " =?";
        final String[] selectionArgs = new String[] {
                String.valueOf(category), accountName
        };
        Cursor cursor = null;
        try {
            cursor = CategoryProvider.getInstance(context).query(uri, null, selection, selectionArgs, null);
            // Only an empty, non-null cursor triggers the insert; a null cursor is returned as it
            // came.
            if (cursor != null && cursor.getCount() == 0) {
                cursor.close();
                // create the missing state row, then read it again
                insertCategory(category);
                cursor = CategoryProvider.getInstance(context).query(uri, null, selection, selectionArgs, null);
            }
        } catch (Exception e) {
            // the last cursor obtained is returned
        }
        return cursor;
    }

    /**
     * Only the an and ct columns are set; the other state columns are not written here.
     */
    private Uri insertCategory(int category) {
        if (!ensureAccount())
            return null;
        final Uri uri = StateUris.stateUri;
        final ContentValues values = new ContentValues();

        values.put("an", accountName);
        values.put("ct", category);
        Uri stateUri = CategoryProvider.getInstance(context).insert(StateUris.stateUri, values);

        return stateUri;
    }

    /**
     * Get category state
     *
     * @param category
     */
    public int getCategoryState(int category) {
        // queryCategory passes no projection, so index 3 is the fourth column of the state row as
        // the provider orders it; -2 means no row could be read.
        Cursor cursor = queryCategory(category);
        if (cursor != null && cursor.moveToFirst()) {
            int state = cursor.getInt(3);
            cursor.close();
            return state;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return -2;
        }
    }

    /**
     * get category option
     *
     * @param category
     */
    public int getCategoryOption(int category) {
        // Reads index 4 of the full state row; -2 when no row could be read.
        Cursor cursor = queryCategory(category);
        if (cursor != null && cursor.moveToFirst()) {
            int opt = cursor.getInt(4);
            cursor.close();
            return opt;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return -2;
        }
    }

    /**
     * get category current level
     *
     * @param category
     */
    public int getCategoryLevel(int category) {
        // Reads index 5 of the full state row; -2 when no row could be read.
        Cursor cursor = queryCategory(category);
        if (cursor != null && cursor.moveToFirst()) {
            int level = cursor.getInt(5);
            cursor.close();
            return level;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return -2;
        }
    }

    /**
     * get category time stamp
     *
     * @param category
     */
    public long getCategoryTimestamp(int category) {
        // Reads index 6 of the full state row as a long; -2 when no row could be read.
        Cursor cursor = queryCategory(category);
        if (cursor != null && cursor.moveToFirst()) {
            long timestamp = cursor.getLong(6);
            cursor.close();
            return timestamp;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return -2;
        }
    }

    // DeleteRecord Table
    // =========================================================
    public Uri logDeleteRecord(int category, int type) {
        // Records category, type, account and the current time in milliseconds. Without an account
        // it returns null and writes nothing, yet the bulk deletes that call it still go ahead.
        if (!ensureAccount())
            return null;
        final ContentValues valuesToInsert = new ContentValues();
        valuesToInsert.put("ct", category);
        valuesToInsert.put("dt", type);
        valuesToInsert.put("an", accountName);
        valuesToInsert.put("ts", System.currentTimeMillis());
        Uri uri = SyncDeleteRecordProvider.insertDeleteRecord(DeleteRecordUris.deleteRecordUri, valuesToInsert,
                context);
        return uri;
    }

}
