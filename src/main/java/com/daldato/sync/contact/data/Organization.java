/*
 * Holds a contact's organization as a numeric type, a name and a title, converting among a Cursor
 * row (data2, data1, data4), ContentValues and JSON. A missing type gets a default that depends on
 * the source: 2 from a cursor with null data2, 1 from JSON without a type key.
 */
package com.daldato.sync.contact.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.daldato.sync.contact.ContactItem;

import org.json.JSONException;
import org.json.JSONObject;

/** {@link ContactItem} implementation for organizations */
public class Organization implements ContactItem {

	final static String KEY_ORG_TYPE = "type";
	final static String KEY_ORG_NAME = "name";
	final static String KEY_ORG_TITLE = "title";

	int type;
	String name; // organization name
	String title; // organization title

	long rowId;

	public Organization() {
	}

	public boolean readCursor(Cursor cur) {
		String data2 = cur.getString(cur.getColumnIndex("data2"));
		// A row with data2 "1" gives type 1 and a null data2 gives 2; a non-numeric value throws
		// NumberFormatException.
		type = data2 == null ? 2 : Integer
				.parseInt(data2);
		name = cur.getString(cur.getColumnIndex("data1"));
		title = cur.getString(cur.getColumnIndex("data4"));

		rowId = cur.getLong(cur.getColumnIndex("_id"));
		return true;
	}

	@Override
	public long getRowId() {
		return rowId;
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("mimetype", "vnd.android.cursor.item/organization");
		cv.put("data2", type);
		cv.put("data1", name);
		cv.put("data4", title);
		return cv;
	}

	/**
	 * The type is always written; name and title only when they are not null.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject o = new JSONObject();
		o.put(KEY_ORG_TYPE, type);

		if (name != null) {
			o.put(KEY_ORG_NAME, name);
		}
		if (title != null) {
			o.put(KEY_ORG_TITLE, title);
		}
		return o;
	}

	public void readJson(JSONObject o) throws JSONException {
		// Without a type in the JSON the type is 1.
		if (o.has(KEY_ORG_TYPE)) {
			type = o.getInt(KEY_ORG_TYPE);
		} else {
			type = 1;
		}

		if (o.has(KEY_ORG_TITLE)) {
			title = o.getString(KEY_ORG_TITLE);
		}

		if (o.has(KEY_ORG_NAME)) {
			name = o.getString(KEY_ORG_NAME);
		}
	}

	/**
	 * Appends type, name and title with no separator, so 1, "Sales" and null give "1Salesnull".
	 */
	public void appendTo(StringBuilder sb) {
		sb.append(type);
		sb.append(name);
		sb.append(title);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("");
		sb.append(type).append(name).append(title);
		return sb.toString();
	}

}
