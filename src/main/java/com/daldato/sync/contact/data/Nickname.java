/*
 * Carries a contact's nickname between a Cursor row's data1 column, ContentValues, and JSON under
 * the key nickname.
 */
package com.daldato.sync.contact.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.daldato.sync.contact.ContactItem;

import org.json.JSONException;
import org.json.JSONObject;

/** {@link ContactItem} implementation for Nickname */
public class Nickname implements ContactItem {
	final static String KEY_NICKNAME = "nickname";
	String nickname;

	long rowId;

	public Nickname() {
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("mimetype", "vnd.android.cursor.item/nickname");
		cv.put("data1", nickname);

		// default nickname type
		cv.put("data2", 1);
		return cv;
	}

	/**
	 * Always returns true, even when data1 is null, since no field is checked.
	 */
	public boolean readCursor(Cursor cur) {
		nickname = cur.getString(cur.getColumnIndex("data1"));
		rowId = cur.getLong(cur.getColumnIndex("_id"));
		return true;
	}

	@Override
	public long getRowId() {
		return rowId;
	}

	public void readJson(JSONObject obj) throws JSONException {
		if (obj.has(KEY_NICKNAME)) {
			nickname = obj.getString(KEY_NICKNAME);
		}
	}

	/**
	 * Returns the raw field, so it is null when no nickname has been read.
	 */
	public String toString() {
		return nickname;
	}
}
