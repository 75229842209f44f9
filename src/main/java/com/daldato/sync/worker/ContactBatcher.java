/*
 * Collects content provider operations in one list per authority and applies each list with
 * ContentResolver.applyBatch, either on request or when adding more would reach the batch limit.
 * Lists queued through addContacts also leave a ContactBatchOp holding the offset of their first
 * operation in the contacts list. After that list is applied, the raw contact id from the result
 * at that offset is written to SyncRecordStore with the item's sid and digest. The ContactBatchOp
 * list is shared by all authorities and is emptied after every successful apply and every forced
 * flush.
 */
package com.daldato.sync.worker;

import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.daldato.sync.contact.data.ContactBatchOp;
import com.daldato.sync.utils.UriUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactBatcher {


    /**
     * Created by the first getInstance call, which also fixes the context that all later callers
     * share.
     */
    private static ContactBatcher instance = null;

    /**
     * ContactBatchOp records whose offsets point into the contacts authority's list, so they only
     * make sense until that list is applied or cleared.
     */
    private ArrayList pendingUpdates;

    /**
     * (1000 >> 1) - 1 = 499; a list is applied once its size plus an incoming list would reach
     * 499, and an incoming list longer than 499 is cut down to its first 499 operations.
     */
    private int batchLimit;

    /**
     * Maps an authority string to its ArrayList of queued operations; buckets are only ever
     * emptied, never removed.
     */
    private HashMap pendingByAccount;

    private Context context;

    public ContactBatcher(Context applicationContext) {
        pendingUpdates = new ArrayList();
        context = applicationContext;
        batchLimit = (1000 >> 1) - 1;
        pendingByAccount = new HashMap();
    }

    public static ContactBatcher getInstance(Context applicationContext) {
        if (instance == null) instance = new ContactBatcher(applicationContext);
        return instance;
    }

    /**
     * Queues under the contacts authority with opType 1000, which is the only path that can record
     * a ContactBatchOp.
     */
    public int addContacts(ArrayList cpoList, String digest, String sid) {
        return enqueueBatch(
                android.provider.ContactsContract.AUTHORITY, cpoList,
                1000, digest, sid);
    }

    /**
     * Passes null digest and sid, so nothing is recorded for SyncRecordStore.
     */
    public int addBatch(String account, ArrayList cpoList, int opType) {
        return enqueueBatch(account, cpoList, opType, null, null);
    }	

    /**
     * Returns 0 when queued, -3 for a null account, -2 for a null or empty list, and -98 when a
     * contacts list was not added after a forced flush.
     */
    private int enqueueBatch(String account, ArrayList cpoList,
            int opType, String digest, String sid) {
        if (account == null) {
            return -3;
        }

        ArrayList operations = null;
        // The bucket is created before the list is checked, so even a rejected empty list makes
        // the account known, and flushAccount then returns 0 for it instead of -1.
        if (pendingByAccount.containsKey(account)) {
            operations = (ArrayList) pendingByAccount.get(account);
        } 
        if (operations == null) {
            operations = new ArrayList();
            pendingByAccount.put(account, operations);
        }

        if (cpoList == null || cpoList.size() < 1) {
            return -2;
        }
        int originalSize = operations.size();
        int additional = cpoList.size();

        // Example: 300 queued plus 100 new is 400, under 499, so the list is appended and its
        // ContactBatchOp gets offset 300, the position of its first operation.
        if (originalSize + additional < batchLimit) {
            if ((opType == 1000) && (digest != null) && (sid != null)) {
                ContactBatchOp record = new ContactBatchOp(originalSize, digest, sid);
                pendingUpdates.add(record);
            }
            operations.addAll(cpoList);
            // insert-append
            pendingByAccount.put(account, operations);
            return 0;
        } else {
            // Example: 300 queued plus 250 new is 550, not under 499, so the queued list is
            // applied first, with one retry if that fails.
            int applyResult = flushAccount(account);
            if (applyResult != 0) {
                // failed, try once more; the queue is cleared either way
                flushAccount(account);
            }
            // Cleared whatever the flush returned, so operations that failed twice are dropped
            // together with their pending records.
            operations.clear();
            pendingUpdates.clear();
            if (cpoList.size() > batchLimit) {
                trimBatch(cpoList);
            }
            // A contacts list arriving while earlier work was queued is not added, and the caller
            // gets -98; with an empty bucket it is queued, but this path records no
            // ContactBatchOp.
            if (opType == 1000 && originalSize != 0) {
                return -98;
            } else {
                operations.addAll(cpoList);
                pendingByAccount.put(account, operations);
                return 0;
            }
        }
    }

    /**
     * Returns the queued operation count, or -3 for a null account; as a side effect it creates an
     * empty bucket for an account not seen before.
     */
    public int countAccount(String account) {
        if (account == null) {
            return -3;
        }
        ArrayList operations = null;
        if (pendingByAccount.containsKey(account)) {
            operations = (ArrayList) pendingByAccount.get(account);
        }
        if (operations == null) {
            operations = new ArrayList();
            pendingByAccount.put(account, operations);
        }
        return operations.size();
    }

    /**
     * Only sync type 0 maps to an authority; any other type yields null, which no bucket ever
     * uses, so the result is -1.
     */
    public int flushType(int syncType) {
        return flushAccount(accountForType(syncType));
    }

    /**
     * Returns -1 for an account with no bucket, 0 for an empty bucket, otherwise the result of
     * applyOperations.
     */
    public int flushAccount(String account) {
        if (!pendingByAccount.containsKey(account)) {
            return -1;
        }
        ArrayList operations = (ArrayList) pendingByAccount.get(account);
        if (operations == null || operations.size() == 0) {
            return 0;
        }
        return applyOperations(account, operations);
    }

    /**
     * Discards the queued operations without applying them; pendingUpdates is emptied whatever
     * type is passed.
     */
    public void clearType(int syncType) {
        String account = accountForType(syncType);
        if (pendingByAccount.containsKey(account)) {
            ArrayList operations = (ArrayList) pendingByAccount.get(account);
            operations.clear();
        }
        pendingUpdates.clear();
    }

    /**
     * Returns 0 after clearing both lists on success; on a caught exception the operations stay
     * queued and their count is returned, which is non-zero for a non-empty list and makes
     * enqueueBatch retry once.
     */
    private int applyOperations(String account,
            ArrayList operations) {
        try {
            if (account.equals(ContactsContract.AUTHORITY)) {

                ContentProviderResult[] result = context.getContentResolver()
                        .applyBatch(account, operations);

                int numPending = pendingUpdates.size();

                for (int i = 0; i < numPending; i++) {
                    ContactBatchOp update = (ContactBatchOp) pendingUpdates.get(i);
                    int index = update.getIndex();
                    // applyBatch returns one result per operation in order, so a ContactBatchOp
                    // offset indexes the result of its list's first operation; offsets past the
                    // end are skipped.
                    if (index < result.length) {
                        long rawContactId = UriUtil.getIdFromUri(result[index].uri);
                        // A result URI that yields an id of zero or less writes no record.
                        if (rawContactId <= 0) continue;
                        SyncRecordStore.getInstance(context)
                                .replaceRecord(rawContactId, update.getSid(), update.getDigest());
                    }
                }
            } else {
                context.getContentResolver().applyBatch(account, operations);
            }

            // Cleared only after applyBatch returned without throwing, so a failed batch keeps its
            // operations and records for a retry.
            operations.clear();
            pendingUpdates.clear();
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return operations.size();
    }

    /**
     * Example: 520 operations give removeCount 21, and removing index 499 twenty-one times keeps
     * the first 499; the method always returns 0.
     */
    private int trimBatch(ArrayList cpoList) {
        // drop operations over the limit
        int removeCount = cpoList.size() - batchLimit;
        for(int i = 0; i < removeCount; i++) {
            cpoList.remove(batchLimit);
        }
        return 0;
    }

    private String accountForType(int syncType) {
        String account = null;
        switch (syncType) {
            case 0:
                account = ContactsContract.AUTHORITY;
                break;
            default:
                break;
        }
        return account;
    }
}
