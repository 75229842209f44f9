/*
 * Represents a contact's website as a numeric type, a URL and a label, converting among a Cursor
 * row's data2, data1 and data3 columns, ContentValues, and JSON under the keys type, url and
 * data3.
 */
package com.daldato.sync.contact.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.daldato.sync.contact.ContactItem;

import org.json.JSONException;
import org.json.JSONObject;

/** {@link ContactItem} implementation for websites */
public class Website implements ContactItem {

	final static String KEY_URL = "url";
	final static String KEY_WEBSITE_TYPE = "type";
	final static String KEY_LABEL = "data3";

	int type;
	String url;
	String label;

	long rowId;

	public Website() {
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("mimetype", "vnd.android.cursor.item/website");
		values.put("data2", type);
		values.put("data1", url);
		values.put("data3", label);
		return values;
	}

	public boolean readCursor(Cursor cur) {
		type = cur.getInt(cur.getColumnIndex("data2"));
		url = cur.getString(cur.getColumnIndex("data1"));
		label = cur.getString(cur.getColumnIndex("data3"));
		rowId = cur.getLong(cur.getColumnIndex("_id"));
		return true;
	}

	@Override
	public long getRowId() {
		return rowId;
	}

	public void readJson(JSONObject obj) throws JSONException {

		if (obj.has(KEY_WEBSITE_TYPE)) {
			type = obj.getInt(KEY_WEBSITE_TYPE);
		}

		if (obj.has(KEY_URL)) {
			url = obj.getString(KEY_URL);
		}

		if (obj.has(KEY_LABEL)) {
			label = obj.getString(KEY_LABEL);
		}
	}

	/**
	 * All keys are put directly; JSONObject.put removes the mapping for a null value, so a null
	 * url or label is absent from the result while type always appears.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put(KEY_WEBSITE_TYPE, type);
		obj.put(KEY_URL, url);
		obj.put(KEY_LABEL, label);
		return obj;
	}

	/**
	 * Appends type, URL and label without separators, the same text toString builds; type 1, url
	 * "a.b" and a null label give "1a.bnull".
	 */
	public void appendTo(StringBuilder sb) {
		sb.append(type).append(url).append(label);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("");
		sb.append(type).append(url).append(label);
		return sb.toString();
	}

}
