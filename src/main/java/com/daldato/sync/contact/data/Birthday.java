/*
 * Maps a contact's birthday between one contacts Data row read through a Cursor, a ContentValues
 * for writing back, and a JSON object. Each conversion works on the single birthday string, plus
 * the row id taken from the cursor.
 */
package com.daldato.sync.contact.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.daldato.sync.contact.ContactItem;

import org.json.JSONException;
import org.json.JSONObject;

public class Birthday implements ContactItem {

	final static String KEY_BIRTHDAY = "birthday";

	String birthday;
	long rowId;

	public Birthday(String bday) {
		birthday = bday;
	}

	public Birthday() {
	}

	/**
	 * Accepts only rows whose data2 is 3; for any other value it returns false and leaves birthday
	 * and rowId unchanged.
	 */
	public boolean readCursor(Cursor cur) {
		int type = cur.getInt(cur.getColumnIndex("data2"));
		if (type == 3) {
			birthday = cur.getString(cur.getColumnIndex("data1"));
			rowId = cur.getLong(cur.getColumnIndex("_id"));
			return true;
		}
		return false;
	}

	@Override
	public long getRowId() {
		return rowId;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("mimetype", "vnd.android.cursor.item/contact_event");
		values.put("data1", birthday);
		values.put("data2", 3);
		return values;
	}

	public void readJson(JSONObject obj) throws JSONException {
		if (obj.has(KEY_BIRTHDAY)) {
			birthday = obj.getString(KEY_BIRTHDAY);
		}
	}

	public String toString() {
		return birthday;
	}

}
