/*
 * Converts a contact's structured name between a Cursor row, ContentValues and JSON. readCursor
 * and toContentValues cover all nine name parts in columns data1 through data9. JSON carries only
 * first, middle, last and display names, so prefix, suffix and the phonetic parts are set only
 * from a cursor. toContentValues adds only the non-null parts, leaving absent parts out of the
 * values instead of writing nulls.
 */
package com.daldato.sync.contact.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.daldato.sync.contact.ContactItem;

import org.json.JSONException;
import org.json.JSONObject;

/** {@link ContactItem} implementation for structured names */
public class StructuredName implements ContactItem {
	final static String KEY_DISPLAY_NAME = "displayName";
	final static String KEY_FIRST_NAME = "firstName";
	final static String KEY_MIDDLE_NAME = "middleName";
	final static String KEY_LAST_NAME = "lastName";

	/** Full name */
	public String displayName;

	String firstName; // given name
	String middleName;
	String lastName; // family name
	String prefix;
	String suffix;
	String phoneticGivenName;
	String phoneticMiddleName;
	String phoneticFamilyName;

	long rowId;

	public StructuredName() {
	}

	/**
	 * Appends first, last, middle and display name in that order, with nulls appearing as "null";
	 * first "Ana", last "Ruiz" and the rest null give "AnaRuiznullnull".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("");
		sb.append(firstName).append(lastName).append(middleName)
				.append(displayName);
		return sb.toString();
	}

	@Override
	public long getRowId() {
		return rowId;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("mimetype", "vnd.android.cursor.item/name");

		// Skipping null parts means an update built from these values leaves those columns as they
		// were rather than clearing them.
		if (lastName != null) {
			values.put("data3", lastName);
		}

		if (firstName != null) {
			values.put("data2", firstName);
		}

		if (middleName != null) {
			values.put("data5", middleName);
		}

		if (displayName != null) {
			values.put("data1", displayName);
		}

		if (prefix != null) {
			values.put("data4", prefix);
		}

		if (suffix != null) {
			values.put("data6", suffix);
		}

		if (phoneticFamilyName != null) {
			values.put("data9", phoneticFamilyName);
		}

		if (phoneticGivenName != null) {
			values.put("data7", phoneticGivenName);
		}

		if (phoneticMiddleName != null) {
			values.put("data8", phoneticMiddleName);
		}

		if (values.size() <= 0) {
			return null;
		}
		return values;
	}

	public boolean readCursor(Cursor cur) {
		lastName = cur.getString(cur
				.getColumnIndex("data3"));
		firstName = cur.getString(cur
				.getColumnIndex("data2"));
		middleName = cur.getString(cur
				.getColumnIndex("data5"));
		displayName = cur.getString(cur
				.getColumnIndex("data1"));
		prefix = cur.getString(cur.getColumnIndex("data4"));
		suffix = cur.getString(cur.getColumnIndex("data6"));
		phoneticFamilyName = cur.getString(cur
				.getColumnIndex("data9"));
		phoneticGivenName = cur.getString(cur
				.getColumnIndex("data7"));
		phoneticMiddleName = cur.getString(cur
				.getColumnIndex("data8"));

		rowId = cur.getLong(cur.getColumnIndex("_id"));

		return true;
	}

	/**
	 * Only the four keys are read; each absent key keeps the current value.
	 */
	public void readJson(JSONObject obj) throws JSONException {

		if (obj.has(KEY_FIRST_NAME)) {
			firstName = obj.getString(KEY_FIRST_NAME);
		}

		if (obj.has(KEY_LAST_NAME)) {
			lastName = obj.getString(KEY_LAST_NAME);
		}

		if (obj.has(KEY_MIDDLE_NAME)) {
			middleName = obj.getString(KEY_MIDDLE_NAME);
		}

		if (obj.has(KEY_DISPLAY_NAME)) {
			displayName = obj.getString(KEY_DISPLAY_NAME);
		}

	}

}
