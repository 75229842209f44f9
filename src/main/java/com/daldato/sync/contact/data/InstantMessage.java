/*
 * Represents one instant-messaging account of a contact and converts it between a Cursor row,
 * ContentValues, and JSON. Account, type and label travel through all three forms. protocol and
 * customProtocol are only written to ContentValues and are not read from a cursor or JSON here.
 */
package com.daldato.sync.contact.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.daldato.sync.contact.ContactItem;

import org.json.JSONException;
import org.json.JSONObject;

/** {@link ContactItem} implementation for instant messaging accounts */
public class InstantMessage implements ContactItem {

	final static String KEY_ACCOUNT = "imaccount";
	final static String KEY_TYPE = "type";// IM type
	final static String KEY_LABEL = "label";

	String account; // "IM handle"
	/**
	 * Written as data2 by toContentValues; readCursor leaves it at this default of 1.
	 */
	int protocol = 1;
	String customProtocol;
	/**
	 * Stored in column data5 and under the JSON key type, as a string rather than a number.
	 */
	String imType;
	String label;

	long rowId;

	public InstantMessage() {
	}

	public boolean readCursor(Cursor cur) {
		// the stored protocol is read but not used; the default is kept
		cur.getString(cur.getColumnIndex("data2"));

		account = cur.getString(cur.getColumnIndex("data1"));
		imType = cur.getString(cur.getColumnIndex("data5"));
		label = cur.getString(cur.getColumnIndex("data6"));

		rowId = cur.getLong(cur.getColumnIndex("_id"));
		return true;
	}

	@Override
	public long getRowId() {
		return rowId;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("mimetype", "vnd.android.cursor.item/im");
		values.put("data2", protocol);
		values.put("data1", account);
		values.put("data5", imType);
		values.put("data6", label);
		values.put("data3", customProtocol);
		return values;
	}

	public void readJson(JSONObject obj) throws JSONException {
		if (obj.has(KEY_ACCOUNT)) {
			account = obj.getString(KEY_ACCOUNT);
		}

		if (obj.has(KEY_LABEL)) {
			label = obj.getString(KEY_LABEL);
		}

		if (obj.has(KEY_TYPE)) {
			imType = obj.getString(KEY_TYPE);
		}

	}

	/**
	 * Delegates to buildJson, which puts all three keys; JSONObject.put removes the mapping for a
	 * null value, so a null field leaves its key absent from the result.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject o = buildJson();

		return o;
	}

	public JSONObject buildJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put(KEY_ACCOUNT, account);
		o.put(KEY_TYPE, imType);
		o.put(KEY_LABEL, label);
		return o;
	}

	public void appendTo(StringBuilder sb) {
		sb.append(account);
		sb.append(imType);
		sb.append(label);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("");
		sb.append(account).append(imType).append(label);
		return sb.toString();
	}

}
