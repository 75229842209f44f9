/*
 * Moves a contact note's text between a Cursor row's data1 column, ContentValues, and JSON under
 * the key note, keeping the row id from _id.
 */
package com.daldato.sync.contact.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.daldato.sync.contact.ContactItem;

import org.json.JSONException;
import org.json.JSONObject;

/** {@link ContactItem} implementation for notes */
public class Note implements ContactItem {

	final static String KEY_NOTE = "note";
	String text;
	long rowId;

	public Note() {
	}

	@Override
	public long getRowId() {
		return rowId;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("mimetype", "vnd.android.cursor.item/note");
		values.put("data1", text);
		return values;
	}

	public boolean readCursor(Cursor cur) {
		text = cur.getString(cur.getColumnIndex("data1"));
		rowId = cur.getLong(cur.getColumnIndex("_id"));
		return true;
	}

	/**
	 * An absent note key leaves the current text unchanged.
	 */
	public void readJson(JSONObject obj) throws JSONException {
		if (obj.has(KEY_NOTE)) {
			text = obj.getString(KEY_NOTE);
		}
	}

	@Override
	public String toString() {
		// Prefixing an empty string turns a null text into "null" instead of returning null.
		return "" + text;
	}
}
