/*
 * Represents a relation of a contact as a numeric type, a name and a label, converting among a
 * Cursor row's data2, data1 and data3 columns, ContentValues and JSON.
 */
package com.daldato.sync.contact.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.daldato.sync.contact.ContactItem;

import org.json.JSONException;
import org.json.JSONObject;

/** {@link ContactItem} for relations */
public class Relation implements ContactItem {

	final static String KEY_RELATION_TYPE = "type";
	final static String KEY_NAME = "name";
	/**
	 * The JSON key for the label reuses the provider column name data3.
	 */
	final static String KEY_LABEL = "data3";

	int type;
	String name;
	String label;

	long rowId;

	public Relation() {
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("mimetype", "vnd.android.cursor.item/relation");
		values.put("data1", name);
		values.put("data2", type);
		values.put("data3", label);

		return values;
	}

	public boolean readCursor(Cursor cur) {
		type = cur.getInt(cur.getColumnIndex("data2"));
		name = cur.getString(cur.getColumnIndex("data1"));
		label = cur.getString(cur.getColumnIndex("data3"));

		rowId = cur.getLong(cur.getColumnIndex("_id"));

		return true;
	}

	@Override
	public long getRowId() {
		return rowId;
	}

	public void readJson(JSONObject obj) throws JSONException {
		if (obj.has(KEY_RELATION_TYPE)) {
			type = obj.getInt(KEY_RELATION_TYPE);
		}

		if (obj.has(KEY_NAME)) {
			name = obj.getString(KEY_NAME);
		}

		if (obj.has(KEY_LABEL)) {
			label = obj.getString(KEY_LABEL);
		}
	}

	/**
	 * All three keys are put unconditionally; JSONObject.put removes the mapping for a null value,
	 * so a null name or label is absent from the result while type is always present.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put(KEY_RELATION_TYPE, type);
		obj.put(KEY_NAME, name);
		obj.put(KEY_LABEL, label);
		return obj;
	}

	/**
	 * Joins type, name and label by string concatenation, so type 1, name "X" and a null label
	 * give "1Xnull"; toString returns the same text.
	 */
	public String summarize() {
		return type + name + label;
	}

	@Override
	public String toString() {
		return type + name + label;
	}

}
