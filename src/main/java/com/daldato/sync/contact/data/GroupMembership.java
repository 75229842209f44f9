/*
 * Holds one group membership of a contact as a group id and moves it between a Cursor row's data1
 * column, ContentValues, and JSON under the key groupID.
 */
package com.daldato.sync.contact.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.daldato.sync.contact.ContactItem;

import org.json.JSONException;
import org.json.JSONObject;

/** {@link ContactItem} implementation for group memberships */
public class GroupMembership implements ContactItem {
    final static String KEY_GROUP_ID = "groupID";

    /**
     * -1 marks that no group id has been read yet; toJson and toContentValues then emit -1 as it
     * is.
     */
    long groupId = -1;

    long rowId;

    public GroupMembership() {
    }

    public boolean readCursor(Cursor c) {
        groupId = c.getLong(c.getColumnIndex("data1"));
        rowId = c.getLong(c.getColumnIndex("_id"));
        return true;
    }

    @Override
    public long getRowId() {
        return rowId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("mimetype", "vnd.android.cursor.item/group_membership");
        values.put("data1", groupId);
        return values;
    }

    public void readJson(JSONObject o) throws JSONException {
        if (o.has(KEY_GROUP_ID)) {
            groupId = o.getLong(KEY_GROUP_ID);
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put(KEY_GROUP_ID, groupId);
        return o;
    }

    /**
     * Appends the id as decimal text, so group 42 gives "42", with no separator before whatever is
     * appended next.
     */
    public void appendTo(StringBuilder sb) {
        sb.append(groupId);
    }

    @Override
    public String toString() {
        return "" + groupId;
    }

}
