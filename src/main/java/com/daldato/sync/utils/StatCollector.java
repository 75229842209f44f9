/*
 * Accumulates per-sync counters in memory and writes them as rows of the sync history provider.
 * The counts live in a process-wide singleton, grouped by a key built from sync type and sub type,
 * each group a list of seven integers that addCount or addCountForType adds to. flushCounts turns
 * a group into history: for sub type 102 it first tries to add the counts to the newest matching
 * row started within the last day, otherwise it inserts a new row, and either way the group is
 * removed once written. setSubType chooses the sub type addCountForType uses, and setPendingValue
 * holds a value for the next inserted 101 row.
 */
package com.daldato.sync.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.daldato.sync.SyncConstants;
import com.daldato.sync.Providers.SyncHistoryProvider;
import com.daldato.sync.Providers.uri.HistoryUris;
import com.daldato.sync.account.SyncAccountManager;

import java.util.ArrayList;
import java.util.HashMap;

public class StatCollector {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static StatCollector instance;
    /**
     * Written into column dt1 only when a sub type 101 row is inserted, then cleared.
     */
    String pendingValue = null;
    
    /**
     * Indexed by sync type, so a sync type must be below SyncConstants.syncTypes.length; 0 means
     * no sub type has been set.
     */
    public int[] subTypeCodes = new int[SyncConstants.syncTypes.length];
    
    /**
     * Maps the integer key from makeKey to an ArrayList of seven Integer counts.
     */
    HashMap countsByKey = new HashMap();
    
    public static StatCollector getInstance() {
        if (instance == null) {
            instance = new StatCollector();
        }
        return instance;
    }
    
    /**
     * Creates the group filled with seven zeros on first use, then adds count at subTypeIndex; an
     * index outside 0..6 still creates the group but adds nothing. Calling (1, 102, 2, 5) twice
     * leaves slot 2 of key 1021 at 10.
     */
    public void addCount(int syncType, int subType, int subTypeIndex, int count) {
        int key = makeKey(syncType, subType);
        ArrayList logList = (ArrayList)countsByKey.get(key);
        if (logList == null) {
            logList = new ArrayList(7);
            for (int i = 0; i < 7; i++) {
                logList.add(0);
            }
            countsByKey.put(key, logList);
        }
        if (subTypeIndex < 7 && subTypeIndex >= 0) {
            logList.set(subTypeIndex, (Integer)logList.get(subTypeIndex) + count);
        }
        
    }
    
    /**
     * Sub type 102 is used when none was set; e.g. with no setSubType for type 3, a count goes to
     * key 3 + 1020 = 1023.
     */
    public void addCountForType(int syncType, int subTypeIndex, int count) {
        // sub type 102 is used when none was set for this sync type
        addCount(syncType, subTypeCodes[syncType] == 0 ? 102 : subTypeCodes[syncType], subTypeIndex, count);
    }

    /**
     * Null or empty values are ignored, so a held value is kept until a 101 insert or clearKey
     * uses it.
     */
    public void setPendingValue(String pendingValue) {
        if (!TextUtils.isEmpty(pendingValue)) {
            this.pendingValue = pendingValue;
        }
    }
    
    /**
     * The context is not used; the sub type stays in effect for addCountForType until changed.
     */
    public void setSubType(int syncType, int subType, Context context) {
        subTypeCodes[syncType] = subType;
    }

    
    /**
     * Returns -1 with no group, -2 for a short list, -3 when slots 1..6 add up to less than 1, -4
     * without an account name; otherwise the update's row count or 1 after an insert. Slot 0 is
     * counted but never written.
     */
    public int flushCounts(int syncType, int subType, Context context) {
        int ret = -1;
        int key = makeKey(syncType, subType);
        ArrayList counts = (ArrayList)countsByKey.get(key);
        if (counts == null) {
            return -1;
        }
        if (counts.size() < 7) {
            return -2;
        }
        
        int hasValidValue = 0;
        for (int i = 1 ; i< 7; i++) {
            hasValidValue += (Integer)counts.get(i);
        }
        if (hasValidValue < 1) {
            return -3;
        }
        
        long timeNow = System.currentTimeMillis();
        
        String accountName = SyncAccountManager.getInstance(context).getAccountName();
        if (accountName == null) {
            return -4;
        }
        
        ContentValues values = new ContentValues();
        // aggregation into the latest history row of the last day
        if (subType == 102) {
            String[] args = new String[] {accountName, String.valueOf(syncType), String.valueOf(102)};
            Cursor c = SyncHistoryProvider.queryHistory(HistoryUris.historyUri, null, "an=? AND sct=? AND sot=?",
                    args, "st DESC", context);
            // The newest row for this account, type and sub type 102 is reused only if its start
            // time st plus 86,400,000 ms (one day) is still after now; a row started 25 hours ago
            // gets a new row instead.
            if (c != null && c.moveToFirst() && (c.getLong(c.getColumnIndex("st"))+86400000L > timeNow)) {
                String id = c.getString(c.getColumnIndex("_id"));
                values.put("d1", (Integer)c.getInt(c.getColumnIndex("d1")) + (Integer)counts.get(1));
                values.put("d2", (Integer)c.getInt(c.getColumnIndex("d2")) + (Integer)counts.get(2));
                values.put("d3", (Integer)c.getInt(c.getColumnIndex("d3")) + (Integer)counts.get(3));
                values.put("d4", (Integer)c.getInt(c.getColumnIndex("d4")) + (Integer)counts.get(4));
                values.put("d5", (Integer)c.getInt(c.getColumnIndex("d5")) + (Integer)counts.get(5));
                values.put("d6", (Integer)c.getInt(c.getColumnIndex("d6")) + (Integer)counts.get(6));
                String resultStr = c.getString(c.getColumnIndex("dt1"));
                
                if (resultStr != null) {
                    // dt1 on a reused row counts how many flushes were merged into it, so a stored
                    // "2" becomes 3; a null value starts the count at 1.
                    values.put("dt1", Integer.valueOf(resultStr)+1);
                } else {
                    values.put("dt1", 1);
                }
                // The update's affected-row count becomes ret; 0 sends the flush on to the insert
                // below.
                ret = SyncHistoryProvider.updateHistory(HistoryUris.historyUri, values, "_id=?", new String[] {id}, context);
                countsByKey.remove(key);
            } else {
                ret = 0;
            }
            
            if (c != null) {
                c.close();
                c = null;
            }
        }

        // Reached for every sub type other than 102, and for 102 when no recent row was found or
        // the update touched nothing.
        if (ret <= 0) {
            values.put("d1", (Integer)counts.get(1));
            values.put("d2", (Integer)counts.get(2));
            values.put("d3", (Integer)counts.get(3));
            values.put("d4", (Integer)counts.get(4));
            values.put("d5", (Integer)counts.get(5));
            values.put("d6", (Integer)counts.get(6));
            values.put("sct", syncType);
            values.put("sot", subType);
            values.put("st", timeNow);
            values.put("an", accountName);
            
            // Only a 101 row takes the held value, and using it clears it.
            if (subType == 101 && pendingValue != null) {
                values.put("dt1", pendingValue);
                pendingValue = null;
            }
            
            SyncHistoryProvider.insertHistory(HistoryUris.historyUri, values, context);
            countsByKey.remove(key);
            ret = 1;
        }
        
        return ret;
    }
    
    /**
     * Drops a group without writing it; for sub type 101 it also discards any held value.
     */
    public void clearKey(int syncType, int subType) {
        int key = makeKey(syncType, subType);
        countsByKey.remove(key);
        if (subType == 101) {
            pendingValue = null;
        }
    }
    
    /**
     * syncType + subType * 10, e.g. type 3 and sub type 102 give 1023.
     */
    private int makeKey(int syncType, int subType) {
        return syncType + subType * 10;
    }
}
