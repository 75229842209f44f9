/*
 * Carries one backup's metadata: slot, times, type, per-kind item counts, label, lock flag, device
 * details, deletion flag and account name. An instance is filled either from a database row, whose
 * short column keys toContentValues writes back, or from a JSON object that uses its own key
 * names. Fields absent from the source keep their defaults, so -1 and empty strings mark values
 * that were never supplied.
 */
package com.daldato.sync.model.backup;

import android.content.ContentValues;
import android.database.Cursor;

import com.daldato.sync.Providers.uri.BackupUris;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupEntry implements BackupUris {

    /**
     * Row id from the "_id" column; toContentValues leaves it out, so it is never written back
     * through those values.
     */
    public long rowId = -1;
    /**
     * Filled only by fromJson; neither the cursor constructor nor toContentValues touches it.
     */
    public String sid = "";

    public int slotId = -1;
    public long createTime = -1;
    public long lastUploadTime = -1;
    public int type = -1;

    public int contactCount = -1;
    public int smsCount = -1;
    public int callLogCount = -1;

    public String label = "";
    public int deleted = 0;
    /**
     * Kept as an int: fromJson maps a JSON boolean true to 1 and false to 0, while the cursor
     * column is read as a number directly.
     */
    public int locked = -1;
    public String accountName = "";

    public String deviceKey = "";
    public String deviceDesc = "";

    public BackupEntry() {
    }

    /**
     * Each column is optional: getColumnIndex returns -1 for a column the query did not select,
     * and the field then keeps its default, so a projection of just "_id" and "bn" yields an entry
     * with only rowId and label set.
     */
    public BackupEntry(Cursor cursor) {

        int idColumn = cursor.getColumnIndex("_id");
        if (idColumn >= 0) {
            rowId = cursor.getLong(idColumn);
        }

        int slotColumn = cursor.getColumnIndex("bs");
        if (slotColumn >= 0) {
            slotId = cursor.getInt(slotColumn);
        }

        int createTimeColumn = cursor.getColumnIndex("bc");
        if (createTimeColumn >= 0) {
            createTime = cursor.getLong(createTimeColumn);
        }

        int uploadTimeColumn = cursor.getColumnIndex("bu");
        if (uploadTimeColumn >= 0) {
            lastUploadTime = cursor.getLong(uploadTimeColumn);
        }

        int typeColumn = cursor.getColumnIndex("bt");
        if (typeColumn >= 0) {
            type = cursor.getInt(typeColumn);
        }

        int countColumn = cursor.getColumnIndex("bcon");
        if (countColumn >= 0) {
            contactCount = cursor.getInt(countColumn);
        }

        int smsCountColumn = cursor.getColumnIndex("bmms");
        if (smsCountColumn >= 0) {
            smsCount = cursor.getInt(smsCountColumn);
        }

        int calllogCountColumn = cursor.getColumnIndex("bcal");
        if (calllogCountColumn >= 0) {
            callLogCount = cursor.getInt(calllogCountColumn);
        }

        int labelColumn = cursor.getColumnIndex("bn");
        if (labelColumn >= 0) {
            label = cursor.getString(labelColumn);
        }

        int lockedColumn = cursor.getColumnIndex("bl");
        if (lockedColumn >= 0) {
            locked = cursor.getInt(lockedColumn);
        }

        int deviceKeyColumn = cursor.getColumnIndex("bdk");
        if (deviceKeyColumn >= 0) {
            deviceKey = cursor.getString(deviceKeyColumn);
        }

        int deviceDescColumn = cursor.getColumnIndex("bdes");
        if (deviceDescColumn >= 0) {
            deviceDesc = cursor.getString(deviceDescColumn);
        }

        int deletedColumn = cursor.getColumnIndex("deleted");
        if (deletedColumn >= 0) {
            deleted = cursor.getInt(deletedColumn);
        }

        int nameColumn = cursor.getColumnIndex("an");
        if (nameColumn >= 0) {
            accountName = cursor.getString(nameColumn);
        }

    }

    /**
     * Writes every field except rowId and sid under the same keys the cursor constructor reads,
     * including fields still at their defaults, so values built from a new entry carry -1 for each
     * unset number.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("bs", slotId);
        values.put("bc", createTime);
        values.put("bu", lastUploadTime);
        values.put("bt", type);
        values.put("bcon", contactCount);
        values.put("bmms", smsCount);
        values.put("bcal", callLogCount);

        values.put("bn", label);
        values.put("bl", locked);
        values.put("bdk", deviceKey);
        values.put("bdes", deviceDesc);

        values.put("deleted", deleted);
        values.put("an", accountName);

        // sid is not stored
        return values;
    }

    /**
     * Reads keys that differ from the column keys, such as createAt for createTime and lastUpload
     * for lastUploadTime. An absent key leaves its field untouched, and deleted and accountName
     * are never set here. A present key of the wrong type makes the org.json getter throw
     * JSONException, with the fields read before it already updated.
     */
    public void fromJson(JSONObject json) throws JSONException {
        if (json.has("sid")) {
            this.sid = json.getString("sid");
        }
        if (json.has("slotId")) {
            this.slotId = json.getInt("slotId");
        }
        if (json.has("createAt")) {
            this.createTime = json.getLong("createAt");
        }
        if (json.has("lastUpload")) {
            this.lastUploadTime = json.getLong("lastUpload");
        }
        if (json.has("type")) {
            this.type = json.getInt("type");
        }
        // Counts come from a nested object, so {"typeCount":{"SMS":12}} sets smsCount to 12 and
        // leaves contactCount and callLogCount as they were.
        if (json.has("typeCount")) {
            JSONObject typeCount = new JSONObject();
            typeCount = json.getJSONObject("typeCount");
            if (typeCount.has("CONTACT")) {
                this.contactCount = typeCount.getInt("CONTACT");
            }
            if (typeCount.has("SMS")) {
                this.smsCount = typeCount.getInt("SMS");
            }
            if (typeCount.has("CALLLOG")) {
                this.callLogCount = typeCount.getInt("CALLLOG");
            }
        }
        if (json.has("label")) {
            this.label = json.getString("label");
        }
        if (json.has("locked")) {
            this.locked = json.getBoolean("locked") ? 1 : 0;
        }
        if (json.has("deviceKey")) {
            this.deviceKey = json.getString("deviceKey");
        }
        if (json.has("deviceDesc")) {
            this.deviceDesc = json.getString("deviceDesc");
        }
    }

}
