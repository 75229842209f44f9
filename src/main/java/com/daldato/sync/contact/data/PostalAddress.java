/*
 * Holds a contact's postal address and moves it between a Cursor row, ContentValues and JSON. The
 * cursor and ContentValues forms carry every structured part, plus the formatted address in data1.
 * JSON carries only the type and the formatted address under addr, so passing through JSON keeps
 * just those two values and leaves the structured fields as readCursor last set them.
 */
package com.daldato.sync.contact.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.daldato.sync.contact.ContactItem;

import org.json.JSONException;
import org.json.JSONObject;

/** {@link ContactItem} implementation for postal addresses */
public class PostalAddress implements ContactItem {

	final static String KEY_FORMATTED_ADDRESS = "addr";

	int type;

	// address fields
	String street;
	String city;
	String country;
	String poBox;
	String region;
	String postcode;
	String neighborhood;
	String formattedAddress;

	long rowId;

	public PostalAddress() {
	}

	public boolean readCursor(Cursor cursor) {
		String data2 = cursor.getString(cursor
				.getColumnIndex("data2"));
		// A null data2 defaults to type 3; any other value must parse as an int or parseInt throws
		// NumberFormatException.
		type = data2 == null ? 3 /* StructuredPostal.TYPE_OTHER */
				: Integer.parseInt(data2);
		street = cursor.getString(cursor
				.getColumnIndex("data4"));
		city = cursor.getString(cursor.getColumnIndex("data7"));
		country = cursor.getString(cursor
				.getColumnIndex("data10"));
		poBox = cursor.getString(cursor
				.getColumnIndex("data5"));
		region = cursor.getString(cursor
				.getColumnIndex("data8"));
		postcode = cursor.getString(cursor
				.getColumnIndex("data9"));
		neighborhood = cursor.getString(cursor
				.getColumnIndex("data6"));
		formattedAddress = cursor.getString(cursor
				.getColumnIndex("data1"));

		rowId = cursor.getLong(cursor.getColumnIndex("_id"));
		return true;
	}

	@Override
	public long getRowId() {
		return rowId;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();

		values.put("mimetype",
				"vnd.android.cursor.item/postal-address_v2");
		values.put("data2", type);

		values.put("data7", city);
		values.put("data4", street);
		values.put("data10", country);
		values.put("data8", region);

		values.put("data8", region);
		values.put("data5", poBox);
		values.put("data9", postcode);
		values.put("data6", neighborhood);

		values.put("data1", formattedAddress);

		return values;
	}

	/**
	 * Only type and addr are read; an absent key leaves that field unchanged, and the structured
	 * parts are never set from JSON.
	 */
	public void readJson(JSONObject obj) throws JSONException {
		if (obj.has("type")) {
			type = obj.getInt("type");
		}

		if (obj.has(KEY_FORMATTED_ADDRESS)) {
			formattedAddress = obj.getString(KEY_FORMATTED_ADDRESS);
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("type", type);
		if (formattedAddress != null) {
			obj.put(KEY_FORMATTED_ADDRESS, formattedAddress);
		}

		return obj;
	}

	/**
	 * Appends only the formatted address, so entries with equal addr text but a different street
	 * or city produce the same text.
	 */
	public void appendTo(StringBuilder builder) {
		builder.append(formattedAddress);
	}

	@Override
	public String toString() {
		return "" + formattedAddress;
	}

}
