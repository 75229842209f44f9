/*
 * Converts one e-mail entry of a contact between a Cursor row, ContentValues for the contacts
 * provider, and JSON. readCursor fills the four fields and the row id from columns data1 to data4,
 * and toContentValues writes them back to the same columns. toJson and readJson use the KEY_
 * names, leave out null strings on output and keep current values for absent keys on input.
 */
package com.daldato.sync.contact.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.daldato.sync.contact.ContactItem;

import org.json.JSONException;
import org.json.JSONObject;

/** {@link ContactItem} for e-mail addresses */
public class Email implements ContactItem {
	final static String KEY_ADDRESS = "address";
	final static String KEY_EMAIL_TYPE = "type";
	/**
	 * The JSON keys for label and display name reuse the provider column names data3 and data4.
	 */
	final static String KEY_LABEL = "data3";
	final static String KEY_DISPLAY_NAME = "data4";

	int type;
	String address; // email address
	String displayName;
	String label;

	long rowId;

	public Email() {
	}

	public boolean readCursor(Cursor c) {
		String data2 = c.getString(c.getColumnIndex("data2"));
		// A null data2 becomes type 0; a non-numeric string makes parseInt throw
		// NumberFormatException.
		type = data2 == null ? 0 : Integer.parseInt(data2);
		address = c.getString(c.getColumnIndex("data1"));
		displayName = c.getString(c.getColumnIndex("data4"));
		label = c.getString(c.getColumnIndex("data3"));

		rowId = c.getLong(c.getColumnIndex("_id"));
		return true;
	}

	@Override
	public long getRowId() {
		return rowId;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("mimetype", "vnd.android.cursor.item/email_v2");

		values.put("data2", type);
		values.put("data1", address);
		values.put("data3", label);
		values.put("data4", displayName);
		return values;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put(KEY_EMAIL_TYPE, type);
		if (address != null) {
			o.put(KEY_ADDRESS, address);
		}

		if (displayName != null) {
			o.put(KEY_DISPLAY_NAME, displayName);
		}

		if (label != null) {
			o.put(KEY_LABEL, label);
		}

		return o;
	}

	/**
	 * Concatenates the three strings with no separator, and a null field is appended as the text
	 * "null", so entries with the same fields produce the same text.
	 */
	public void appendTo(StringBuilder sb) {
		sb.append(address).append(displayName).append(label);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("");
		sb.append(address).append(displayName).append(label);
		return sb.toString();
	}

	public void readJson(JSONObject obj) throws JSONException {
		if (obj.has(KEY_EMAIL_TYPE)) {
			type = obj.getInt(KEY_EMAIL_TYPE);
		}

		if (obj.has(KEY_ADDRESS)) {
			address = obj.getString(KEY_ADDRESS);
		}

		if (obj.has(KEY_DISPLAY_NAME)) {
			displayName = obj.getString(KEY_DISPLAY_NAME);
		}

		if (obj.has(KEY_LABEL)) {
			label = obj.getString(KEY_LABEL);
		}
	}

}
