/*
 * Represents one phone number of a contact and converts it between a Cursor row, ContentValues and
 * JSON. In the cursor and ContentValues the primary flag is the int column is_primary, while in
 * JSON it is a boolean. readJson stores true as 1, and toJson writes any nonzero value as true.
 */
package com.daldato.sync.contact.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.daldato.sync.contact.ContactItem;

import org.json.JSONException;
import org.json.JSONObject;

/** {@link ContactItem} implementation for phone numbers */
public class Phone implements ContactItem {
	final static String KEY_NUMBER = "number";
	final static String KEY_IS_PRIMARY = "isprimary";
	final static String KEY_PHONE_TYPE = "type";
	/**
	 * The JSON key for the label is the provider column name data3.
	 */
	final static String KEY_LABEL = "data3";

	public String number;
	int type;
	int isPrimary;

	String label;

	long rowId;

	public Phone() {
	}

	public boolean readCursor(Cursor cur) {
		number = cur.getString(cur.getColumnIndex("data1"));
		// A row without a number is rejected before the other fields are read, so type, label,
		// isPrimary and rowId keep their previous values and false is returned.
		if (number == null) {
			return false;
		}
		type = cur.getInt(cur.getColumnIndex("data2"));
		label = cur.getString(cur.getColumnIndex("data3"));
		isPrimary = cur.getInt(cur.getColumnIndex("is_primary"));

		rowId = cur.getLong(cur.getColumnIndex("_id"));
		return true;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("mimetype", "vnd.android.cursor.item/phone_v2");
		values.put("is_primary", isPrimary);
		values.put("data1", number);
		values.put("data2", type);
		values.put("data3", label);
		return values;
	}

	@Override
	public long getRowId() {
		return rowId;
	}

	public void readJson(JSONObject obj) throws JSONException {
		if (obj.has(KEY_PHONE_TYPE)) {
			type = obj.getInt(KEY_PHONE_TYPE);
		}

		if (obj.has(KEY_NUMBER)) {
			number = obj.getString(KEY_NUMBER);
		}

		if (obj.has(KEY_IS_PRIMARY)) {
			isPrimary = obj.getBoolean(KEY_IS_PRIMARY) ? 1 : 0;
		}

		if (obj.has(KEY_LABEL)) {
			label = obj.getString(KEY_LABEL);
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put(KEY_PHONE_TYPE, type);
		obj.put(KEY_IS_PRIMARY, isPrimary != 0);

		if (number != null) {
			obj.put(KEY_NUMBER, number);
		}

		if (label != null) {
			obj.put(KEY_LABEL, label);
		}
		return obj;
	}

	/**
	 * Appends type, number, primary flag and label without separators; type 2, number 555, flag 1
	 * and a null label give "25551null".
	 */
	public void appendTo(StringBuilder sb) {
		sb.append(type).append(number).append(isPrimary).append(label);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("");
		sb.append(type).append(number).append(isPrimary).append(label);
		return sb.toString();
	}
}
