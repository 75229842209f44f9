/*
 * Holds one raw contact of the device address book with all its data rows, and converts it between
 * four forms: a contacts-provider cursor, a JSON object, a text signature with its hash, and
 * batches of ContentProviderOperation. readFromCursor and loadDataRows, through parseDataRow, fill
 * it from the provider, and parseJson fills it from JSON. toBasicJson, toInsertJson and
 * toUpdateJson write it back out as JSON. updateContact compares it with the copy that
 * SyncRecordStore loads, uses collectChanges to drop data that is unchanged, and queues inserts
 * plus deletes of replaced rows on ContactBatcher. insertContact queues a new raw contact whose
 * data rows back-reference it. buildSignature and getDigest cache their results in signature and
 * digest, which are stored with the sync record.
 */
package com.daldato.sync.contact.data;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.daldato.sync.SyncConstants;
import com.daldato.sync.contact.ContactItem;
import com.daldato.sync.model.SyncItem;
import com.daldato.sync.utils.HashUtil;
import com.daldato.sync.worker.ContactBatcher;
import com.daldato.sync.worker.SyncRecordStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-valued kinds (name, nickname, note, birthday) each sit in one nullable field;
 * multi-valued kinds sit in lists that start empty and that resetFields recreates when null. The
 * diff and signature code calls size() on these lists without null checks, so they must stay
 * non-null.
 */
public class RawContactInfo implements ContactItem, SyncItem {

    private static final String TAG = "RawContactInfo";

    private int flags = 0;

    /**
     * Counts the retries insertContact makes after a -98 result from addContacts. It is not reset
     * in this class.
     */
    private int retryCount = 0;

    /**
     * Limit on operations pending in the batcher for the contacts authority; insertContact flushes
     * until the pending count is below this value.
     */
    private int maxOperations = 490;

    /**
     * Row id of the raw contact in the provider; -1 means not yet known, both initially and after
     * resetFields.
     */
    public long localId = -1;

    String accountName;

    String accountType;

    public String displayName = "";

    /**
     * Identifier of the contact on the sync side, read from the JSON "id" key and written as "sid"
     * in getInsertValues.
     */
    public String sourceId = null;

    /**
     * Cached result of buildSignature; while it is non-null, buildSignature returns it without
     * rereading any fields.
     */
    public String signature = null;

    /**
     * Cached hash of signature, filled lazily by getDigest and stored as "md" in the record
     * values.
     */
    public String digest = null;

    private boolean dirty = false;

    public StructuredName nameInfo;

    ArrayList<PostalAddress> addresses = new ArrayList<PostalAddress>(0);

    ArrayList<Email> emails = new ArrayList<Email>(0);

    ArrayList<GroupMembership> groupMemberships = new ArrayList<GroupMembership>(0);

    ArrayList<InstantMessage> ims = new ArrayList<InstantMessage>(0);

    Nickname nicknameInfo;

    Note noteInfo;

    /**
     * Only birthday data is kept here, from an Event data row or the JSON "birthday" key.
     */
    Birthday eventInfo;

    ArrayList<Organization> companies = new ArrayList<Organization>(0);

    public ArrayList<Phone> phones = new ArrayList<Phone>(0);

    ArrayList<Relation> relations = new ArrayList<Relation>(0);

    ArrayList<Website> websites = new ArrayList<Website>(0);

    /**
     * 1 when the raw contact is marked deleted, otherwise 0; it comes from the cursor, from
     * "isDeleted" or from "deleted" in JSON.
     */
    public int deleted;

    int starred;

    int timesContacted;

    long lastContacted;

    /**
     * Value of the JSON "op" key; clearSyncState sets it to 1.
     */
    public int operation;

    public RawContactInfo() {

    }

    /**
     * Reads by column position, so the cursor's projection must list raw contact id, deleted,
     * account name, account type, starred, times contacted and last-contacted time in that order.
     * Index 7, the display name, is read only when SyncConstants.hasModernApi is set. Data rows
     * are not touched here, and the method returns this so calls can be chained.
     */
    public RawContactInfo readFromCursor(Cursor cursor) {
        localId = cursor.getLong(0);
        deleted = cursor.getInt(1);
        accountName = cursor.getString(2);
        accountType = cursor.getString(3);
        starred = cursor.getInt(4);
        timesContacted = cursor.getInt(5);
        lastContacted = cursor.getLong(6);

        if (SyncConstants.hasModernApi) {
            displayName = cursor.getString(7);
        }

        return this;
    }

    /**
     * Needs localId to be set first. The lists are not cleared before rows are added, so each call
     * appends every data row of the contact again.
     */
    public void loadDataRows(Context context) {

        Cursor dataCursor = SyncRecordStore.getInstance(context).queryDataForRawContact(localId);
        while (dataCursor.moveToNext()) {
            parseDataRow(dataCursor);
        }
        dataCursor.close();
    }

    /**
     * Sorts one Data row into the matching field by its MIME type. Returns false only when a
     * second name, nickname or note row arrives; that row is ignored and the first one is kept.
     */
    public boolean parseDataRow(Cursor cursor) {
        // StructuredName.MIMETYPE is the MIME-type column shared by every Data row, so the same
        // lookup works for each kind.
        String type = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE));
        if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(type)) {
            PostalAddress info = new PostalAddress();
            // A row whose reader returns false is dropped, and no other list changes.
            if (info.readCursor(cursor)) {
                addresses.add(info);
            }
        } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type)) {
            Phone info = new Phone();
            if (info.readCursor(cursor)) {
                phones.add(info);
            }
        } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(type)) {
            Email info = new Email();
            if (info.readCursor(cursor)) {
                emails.add(info);
            }
        } else if (CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.equals(type)) {
            GroupMembership info = new GroupMembership();
            if (info.readCursor(cursor)) {
                groupMemberships.add(info);
            }
        } else if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(type)) {
            InstantMessage info = new InstantMessage();
            if (info.readCursor(cursor)) {
                ims.add(info);
            }
        } else if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
            // Only the first accepted name row is kept; a later one leaves nameInfo unchanged and
            // is reported with false.
            if (nameInfo != null) {
                return false;
            }

            StructuredName info = new StructuredName();
            if (info.readCursor(cursor)) {
                nameInfo = info;
            }
        } else if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(type)) {
            if (nicknameInfo != null) {
                return false;
            }

            Nickname info = new Nickname();
            if (info.readCursor(cursor)) {
                nicknameInfo = info;
            }
        } else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(type)) {
            if (noteInfo != null) {
                return false;
            }

            Note info = new Note();
            if (info.readCursor(cursor)) {
                noteInfo = info;
            }
        } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(type)) {
            Organization info = new Organization();
            if (info.readCursor(cursor)) {
                companies.add(info);
            }
        } else if (CommonDataKinds.Relation.CONTENT_ITEM_TYPE.equals(type)) {
            Relation info = new Relation();
            if (info.readCursor(cursor)) {
                relations.add(info);
            }
        } else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(type)) {
            Website info = new Website();
            if (info.readCursor(cursor)) {
                websites.add(info);
            }
        } else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(type)) {
            // Unlike the single-value kinds, a later birthday row overwrites an earlier one; other
            // event rows leave it as it is.
            Birthday info = new Birthday();
            if (info.readCursor(cursor)) {
                eventInfo = info;
            }
        }
        // Also returned for MIME types not handled above; such rows are skipped silently.
        return true;
    }

    /**
     * Builds only the RawContacts row values. Data rows are inserted as separate operations in
     * insertContact and updateContact.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put(ContactsContract.RawContacts.DELETED, deleted);
        // DISPLAY_NAME_PRIMARY is written only when SDK_INT is above 7.
        if (Build.VERSION.SDK_INT > 7) {
            values.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, displayName);
        }

        // A null account name or type is left out of the values instead of being written as null.
        if (accountName != null) {
            values.put(ContactsContract.RawContacts.ACCOUNT_NAME, accountName);
        }

        if (accountType != null) {
            values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType);
        }

        values.put(ContactsContract.RawContacts.STARRED, starred);
        values.put(ContactsContract.RawContacts.TIMES_CONTACTED, timesContacted);
        values.put(ContactsContract.RawContacts.LAST_TIME_CONTACTED, lastContacted);

        return values;
    }

    /**
     * Replaces the whole contact: lists and single fields are reset before the JSON is applied.
     */
    public void readFromJson(JSONObject item) throws JSONException {
        parseJson(item, true);
    }

    /**
     * When clear is false, the JSON merges into the current state: scalars change only when their
     * key is present, and list entries are appended after existing ones. nameInfo is replaced in
     * both cases.
     */
    public void parseJson(JSONObject item, boolean clear) throws JSONException {

        if (clear) {
            resetFields();
        }
        if (item.has("id")) {
            sourceId = item.getString("id");
        }

        if (item.has("lid")) {
            localId = item.getLong("lid");
        }

        if (item.has("op")) {
            operation = item.getInt("op");
        }

        // "isDeleted" can only set deleted to 1. A "deleted" key, read later, overrides it; for
        // example, {"isDeleted":true,"deleted":0} leaves deleted at 0.
        if (item.has("isDeleted")) {
            boolean isDeletedValue = item.getBoolean("isDeleted");
            if (isDeletedValue) {
                deleted = 1;
            }
        }

        if (item.has("starred")) {
            starred = item.getInt("starred");
        }

        if (item.has("deleted")) {
            deleted = item.getInt("deleted");
        }

        if (item.has("displayName")) {
            displayName = item.getString("displayName");
        }

        if (item.has("times_contacted")) {
            timesContacted = item.getInt("times_contacted");
        }

        if (item.has("account_name")) {
            accountName = item.getString("account_name");
        }

        if (item.has("account_type")) {
            accountType = item.getString("account_type");
        }

        if (item.has("last_contact")) {
            lastContacted = item.getLong("last_contact");
        }

        // Always builds a new StructuredName from the top-level object, even when it holds no name
        // keys, so nameInfo is never null after parseJson.
        nameInfo = new StructuredName();
        nameInfo.readJson(item);

        if (item.has("addresses")) {
            JSONArray addressArray = item.getJSONArray("addresses");
            // An empty array adds nothing; null entries are skipped, and every other entry is read
            // and appended.
            if (addressArray != null && addressArray.length() > 0) {
                for (int i = 0; i < addressArray.length(); i++) {
                    JSONObject addressObj = addressArray.getJSONObject(i);
                    if (addressObj == null) {
                        continue;
                    }

                    PostalAddress info = new PostalAddress();
                    info.readJson(addressObj);
                    addresses.add(info);
                }
            }
        }

        if (item.has("emails")) {
            JSONArray emailArray = item.getJSONArray("emails");
            if (emailArray != null && emailArray.length() > 0) {
                for (int i = 0; i < emailArray.length(); i++) {
                    JSONObject emailObj = emailArray.getJSONObject(i);
                    if (emailObj == null) {
                        continue;
                    }

                    Email info = new Email();
                    info.readJson(emailObj);
                    emails.add(info);
                }
            }
        }

        // The birthday is first built from the raw "birthday" string.
        if (item.has("birthday")) {
            eventInfo = new Birthday(item.getString("birthday"));
        }

        if (item.has("groupMember")) {
            JSONArray groupArray = item.getJSONArray("groupMember");
            if (groupArray != null && groupArray.length() > 0) {
                for (int i = 0; i < groupArray.length(); i++) {
                    JSONObject groupObj = groupArray.getJSONObject(i);
                    if (groupObj == null) {
                        continue;
                    }

                    GroupMembership info = new GroupMembership();
                    info.readJson(groupObj);
                    groupMemberships.add(info);
                }
            }
        }

        if (item.has("ims")) {
            JSONArray imArray = item.getJSONArray("ims");
            if (imArray != null && imArray.length() > 0) {
                for (int i = 0; i < imArray.length(); i++) {
                    JSONObject imObj = imArray.getJSONObject(i);
                    InstantMessage info = new InstantMessage();
                    info.readJson(imObj);
                    ims.add(info);
                }
            }
        }

        // Nickname and note are read by their readJson from the top-level object, not from a
        // nested object.
        if (item.has("nickname")) {
            nicknameInfo = new Nickname();
            nicknameInfo.readJson(item);
        }

        if (item.has("note")) {
            noteInfo = new Note();
            noteInfo.readJson(item);
        }

        if (item.has("companies")) {
            JSONArray companyArray = item.getJSONArray("companies");
            if (companyArray != null && companyArray.length() > 0) {
                for (int i = 0; i < companyArray.length(); i++) {
                    JSONObject companyObj = companyArray.getJSONObject(i);
                    if (companyObj == null) {
                        continue;
                    }

                    Organization info = new Organization();
                    info.readJson(companyObj);
                    companies.add(info);
                }
            }
        }

        if (item.has("phones")) {
            JSONArray phoneArray = item.getJSONArray("phones");
            if (phones != null && phoneArray.length() > 0) {
                for (int i = 0; i < phoneArray.length(); i++) {
                    JSONObject phoneObj = phoneArray.getJSONObject(i);
                    if (phoneObj == null) {
                        continue;
                    }

                    Phone info = new Phone();
                    info.readJson(phoneObj);
                    phones.add(info);
                }
            }
        }

        if (item.has("relations")) {
            JSONArray relationArray = item.getJSONArray("relations");
            if (relationArray != null && relationArray.length() > 0) {
                for (int i = 0; i < relationArray.length(); i++) {
                    JSONObject relationObj = relationArray.getJSONObject(i);
                    if (relationObj == null) {
                        continue;
                    }

                    Relation info = new Relation();
                    info.readJson(relationObj);
                    relations.add(info);
                }
            }
        }

        if (item.has("websites")) {
            JSONArray websiteArray = item.getJSONArray("websites");
            if (websiteArray != null) {
                for (int i = 0; i < websiteArray.length(); i++) {
                    JSONObject websiteObj = websiteArray.getJSONObject(i);
                    if (websiteObj == null) {
                        continue;
                    }

                    Website info = new Website();
                    info.readJson(websiteObj);
                    websites.add(info);
                }
            }
        }

        // Replaces the Birthday built earlier with one that Birthday.readJson reads from the whole
        // object.
        if (item.has("birthday")) {
            eventInfo = new Birthday();
            eventInfo.readJson(item);
        }
    }

    /**
     * Returns the cached hash if there is one. Otherwise it builds the signature if needed and
     * hashes it with HashUtil. Since digest is cached, later field changes do not change the value
     * returned.
     */
    public String getDigest() {

        if (digest != null) {
            return digest;
        }

        if (signature == null) {
            buildSignature();
            if (signature == null) {
                return null;
            }
        }

        // The hash is stored so that getInsertValues, getUpdateValues and getHash all return the
        // same value for one object.
        digest = HashUtil.hashString(signature);

        return digest;
    }

    /**
     * Returns the signature, so diffItem and listsDiffer compare two RawContactInfo objects
     * through this text.
     */
    @Override
    public String toString() {
        return buildSignature();
    }

    /**
     * Builds a flat text of the contact's content: deleted, the name parts, then each section
     * after "|". For example, with deleted 0, first name "A", last name "B", a null middle name
     * and nothing else, the result is "0ABnull" followed by eight "|", because StringBuilder
     * appends null as "null". Note and birthday add their "|" only when present.
     */
    public String buildSignature() {

        if (signature != null) {
            return signature;
        }

        StringBuilder builder = new StringBuilder("");

        // The deleted flag goes first, so a deleted and a live copy of the same data give
        // different signatures.
        builder.append(deleted);

        if (nameInfo != null) {
            builder.append(nameInfo.firstName);
            builder.append(nameInfo.lastName);
            builder.append(nameInfo.middleName);
        }

        // The separator keeps section boundaries in the text, so an item moved from one list to
        // the next produces a different signature.
        builder.append("|");
        int size = addresses.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                addresses.get(i).appendTo(builder);
            }
        }

        builder.append("|");
        size = emails.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                emails.get(i).appendTo(builder);
            }
        }

        builder.append("|");
        size = groupMemberships.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                groupMemberships.get(i).appendTo(builder);
            }
        }

        builder.append("|");
        size = ims.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ims.get(i).appendTo(builder);
            }
        }

        // Unlike the list sections, the note adds its separator only when present, so an absent
        // note and an empty note produce different text.
        if (noteInfo != null) {
            builder.append("|");
            builder.append(noteInfo.text);
        }

        builder.append("|");
        size = companies.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                companies.get(i).appendTo(builder);
            }
        }

        builder.append("|");
        size = phones.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                phones.get(i).appendTo(builder);
            }
        }

        builder.append("|");
        size = relations.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Relations add summarize() output instead of calling appendTo like the other
                // kinds.
                builder.append(relations.get(i).summarize());
            }
        }

        builder.append("|");
        size = websites.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                websites.get(i).appendTo(builder);
            }
        }

        if (eventInfo != null) {
            builder.append("|");
            builder.append(eventInfo.birthday);
        }

        // Cached from here on; nothing in this class sets signature back to null.
        signature = builder.toString();

        return signature;
    }

    /**
     * Always writes the id, account, counters and starred keys, then adds only the sections that
     * hold data.
     */
    public JSONObject toBasicJson() throws JSONException {
        JSONObject basicObj = new JSONObject();
        basicObj.put("lid", localId);
        basicObj.put("account_name", accountName);
        basicObj.put("account_type", accountType);
        basicObj.put("times_contacted", timesContacted);
        basicObj.put("last_contact", lastContacted);
        basicObj.put("starred", starred);

        fillOptionalJson(basicObj);

        return basicObj;
    }

    /**
     * Writes every section key: "" for missing single values and empty arrays for empty lists. A
     * reader of the update JSON can therefore tell a removed section from one that was left out.
     */
    private void fillJson(JSONObject item) throws JSONException {

        // Without a name, all four name keys are written as empty strings.
        if (nameInfo == null) {
            item.put("firstName", "");
            item.put("lastName", "");
            item.put("middleName", "");
            item.put("displayName", "");
        } else {
            item.put("firstName", nameInfo.firstName);
            item.put("lastName", nameInfo.lastName);
            item.put("middleName", nameInfo.middleName);
            item.put("displayName", nameInfo.displayName);
        }

        JSONArray addressArray = new JSONArray();
        for (int i = 0; i < addresses.size(); i++) {
            PostalAddress info = addresses.get(i);
            if (info != null) {
                addressArray.put(info.toJson());
            }
        }
        item.put("addresses", addressArray);

        JSONArray emailArray = new JSONArray();
        for (int i = 0; i < emails.size(); i++) {
            Email info = emails.get(i);
            if (info != null) {
                emailArray.put(info.toJson());
            }
        }
        item.put("emails", emailArray);

        JSONArray groupArray = new JSONArray();
        for (int i = 0; i < groupMemberships.size(); i++) {
            GroupMembership info = groupMemberships.get(i);
            if (info != null) {
                JSONObject groupObj = info.toJson();
                // Each group entry is tagged with this contact's localId as "personID".
                groupObj.put("personID", localId);
                groupArray.put(groupObj);
            }
        }
        item.put("groupMember", groupArray);

        JSONArray imArray = new JSONArray();
        for (int i = 0; i < ims.size(); i++) {
            InstantMessage info = ims.get(i);
            if (info != null) {
                imArray.put(info.toJson());
            }
        }
        item.put("ims", imArray);

        if (eventInfo != null) {
            item.put("birthday", eventInfo.birthday);
        } else {
            item.put("birthday", "");
        }

        if (nicknameInfo != null) {
            item.put("nickname", nicknameInfo.nickname);
        } else {
            item.put("nickname", "");
        }

        if (noteInfo != null) {
            item.put("note", noteInfo.text);
        } else {
            item.put("note", "");
        }

        JSONArray companyArray = new JSONArray();
        for (int i = 0; i < companies.size(); i++) {
            Organization info = companies.get(i);
            if (info != null) {
                companyArray.put(info.toJson());
            }
        }
        item.put("companies", companyArray);

        JSONArray phoneArray = new JSONArray();
        for (int i = 0; i < phones.size(); i++) {
            Phone info = phones.get(i);
            if (info != null) {
                phoneArray.put(info.toJson());
            }
        }
        item.put("phones", phoneArray);

        JSONArray relationArray = new JSONArray();
        for (int i = 0; i < relations.size(); i++) {
            Relation info = relations.get(i);
            if (info != null) {
                relationArray.put(info.toJson());
            }
        }
        item.put("relations", relationArray);

        JSONArray websiteArray = new JSONArray();
        for (int i = 0; i < websites.size(); i++) {
            Website info = websites.get(i);
            if (info != null) {
                websiteArray.put(info.toJson());
            }
        }
        item.put("websites", websiteArray);
    }

    /**
     * Writes a section only when it holds data, so absent sections add no keys at all.
     */
    private void fillOptionalJson(JSONObject item) throws JSONException {
        if (nameInfo != null) {
            item.put("firstName", nameInfo.firstName);
            item.put("lastName", nameInfo.lastName);
            item.put("middleName", nameInfo.middleName);
            item.put("displayName", nameInfo.displayName);
        }

        if (addresses.size() > 0) {
            JSONArray addressArray = new JSONArray();
            for (int i = 0; i < addresses.size(); i++) {
                PostalAddress info = addresses.get(i);
                if (info != null) {
                    addressArray.put(info.toJson());
                }
            }
            item.put("addresses", addressArray);
        }

        if (emails.size() > 0) {
            JSONArray emailArray = new JSONArray();
            for (int i = 0; i < emails.size(); i++) {
                Email info = emails.get(i);
                if (info != null) {
                    emailArray.put(info.toJson());
                }
            }
            item.put("emails", emailArray);
        }

        if (groupMemberships.size() > 0) {
            JSONArray groupArray = new JSONArray();
            for (int i = 0; i < groupMemberships.size(); i++) {
                GroupMembership info = groupMemberships.get(i);
                if (info != null) {
                    JSONObject groupObj = info.toJson();
                    groupObj.put("personID", localId);
                    groupArray.put(groupObj);
                }
            }
            item.put("groupMember", groupArray);
        }

        if (ims.size() > 0) {
            JSONArray imArray = new JSONArray();
            for (int i = 0; i < ims.size(); i++) {
                InstantMessage info = ims.get(i);
                if (info != null) {
                    imArray.put(info.toJson());
                }
            }
            item.put("ims", imArray);
        }

        if (eventInfo != null) {
            item.put("birthday", eventInfo.birthday);
        }

        if (nicknameInfo != null) {
            item.put("nickname", nicknameInfo.nickname);
        }

        if (noteInfo != null) {
            item.put("note", noteInfo.text);
        }

        if (companies.size() > 0) {
            JSONArray companyArray = new JSONArray();
            for (int i = 0; i < companies.size(); i++) {
                Organization info = companies.get(i);
                if (info != null) {
                    companyArray.put(info.toJson());
                }
            }
            item.put("companies", companyArray);
        }

        if (phones.size() > 0) {
            JSONArray phoneArray = new JSONArray();
            for (int i = 0; i < phones.size(); i++) {
                Phone info = phones.get(i);
                if (info != null) {
                    phoneArray.put(info.toJson());
                }
            }
            item.put("phones", phoneArray);
        }

        if (relations.size() > 0) {
            JSONArray relationArray = new JSONArray();
            for (int i = 0; i < relations.size(); i++) {
                Relation info = relations.get(i);
                if (info != null) {
                    relationArray.put(info.toJson());
                }
            }
            item.put("relations", relationArray);
        }

        if (websites.size() > 0) {
            JSONArray websiteArray = new JSONArray();
            for (int i = 0; i < websites.size(); i++) {
                Website info = websites.get(i);
                if (info != null) {
                    websiteArray.put(info.toJson());
                }
            }
            item.put("websites", websiteArray);
        }
    }

    /**
     * Clears the name, nickname, note, birthday and every list, and resets localId and
     * displayName. The account fields, counters, deleted, sourceId, operation, signature and
     * digest keep their values.
     */
    private void resetFields() {
        localId = -1;

        displayName = "";

        nameInfo = null;

        // A null list is recreated instead of cleared, so the lists are non-null after a reset.
        if (addresses == null) {
            addresses = new ArrayList<PostalAddress>(1);
        } else {
            addresses.clear();
        }

        if (emails == null) {
            emails = new ArrayList<Email>(1);
        } else {
            emails.clear();
        }

        if (groupMemberships == null) {
            groupMemberships = new ArrayList<GroupMembership>(1);
        } else {
            groupMemberships.clear();
        }

        if (ims == null) {
            ims = new ArrayList<InstantMessage>(1);
        } else {
            ims.clear();
        }

        nicknameInfo = null;

        noteInfo = null;

        eventInfo = null;

        if (companies == null) {
            companies = new ArrayList<Organization>(1);
        } else {
            companies.clear();
        }

        if (phones == null) {
            phones = new ArrayList<Phone>(1);
        } else {
            phones.clear();
        }

        if (relations == null) {
            relations = new ArrayList<Relation>(1);
        } else {
            relations.clear();
        }

        if (websites == null) {
            websites = new ArrayList<Website>(1);
        } else {
            websites.clear();
        }
    }

    /**
     * Applies this contact onto the stored copy of the same localId. Data rows equal to the stored
     * ones are trimmed from this object, and the remaining ones are queued as inserts. Stored rows
     * whose kind changed are queued as deletes, and everything goes into one batch.
     */
    public ContentProviderResult[] updateContact(Context context) {
        SyncRecordStore ds = SyncRecordStore.getInstance(context);
        // When no stored copy exists, the contact is inserted as new.
        RawContactInfo current = ds.loadContact(localId);
        if (current == null) {
            return insertContact(context);
        }

        // The digest is taken before collectChanges clears unchanged lists and fields, so it
        // reflects the full incoming contact and not just the changed parts.
        digest = getDigest();

        ArrayList<Long> remoteIds = new ArrayList<Long>();
        // After this call, this object holds only changed data, and remoteIds holds the ids of
        // stored rows to delete.
        collectChanges(current, remoteIds);

        // Existing contacts take the raw contact id as a literal value; back-references are used
        // only when inserting a new raw contact.
        String raw_contact_id = String.valueOf(localId);

        ArrayList<ContentProviderOperation> providerOperations = new ArrayList<ContentProviderOperation>();

        ContentProviderOperation.Builder builder;

        Uri update = ContactsContract.Data.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();

        builder = ContentProviderOperation.newInsert(update);

        // Reaching here means the name differed from the stored one, because diffItem nulls an
        // equal name.
        if (nameInfo != null) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            ContentValues values = nameInfo.toContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id);
            builder.withValues(values);
            providerOperations.add(builder.build());
            // The inserted data is also set on the loaded copy.
            current.nameInfo = nameInfo;
        }

        if (addresses != null && addresses.size() > 0) {
            for (PostalAddress info : addresses) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                ContentValues values = info.toContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id);
                builder.withValues(values);
                providerOperations.add(builder.build());
            }
            current.addresses = addresses;
        }

        if (emails != null && emails.size() > 0) {
            for (Email info : emails) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                ContentValues values = info.toContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id);
                builder.withValues(values);
                providerOperations.add(builder.build());
            }
            current.emails = emails;
        }

        if (groupMemberships != null && groupMemberships.size() > 0) {
            for (GroupMembership info : groupMemberships) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                ContentValues values = info.toContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id);
                builder.withValues(values);
                providerOperations.add(builder.build());
            }
            current.groupMemberships = groupMemberships;
        }

        if (ims != null && ims.size() > 0) {
            for (InstantMessage info : ims) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                ContentValues values = info.toContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id);
                builder.withValues(values);
                providerOperations.add(builder.build());
            }
            current.ims = ims;
        }

        if (nicknameInfo != null) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            ContentValues values = nicknameInfo.toContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id);
            builder.withValues(values);
            providerOperations.add(builder.build());
            current.nicknameInfo = nicknameInfo;
        }

        if (noteInfo != null) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            ContentValues values = noteInfo.toContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id);
            builder.withValues(values);
            providerOperations.add(builder.build());
            current.noteInfo = noteInfo;
        }

        if (eventInfo != null) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            ContentValues values = eventInfo.toContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id);
            builder.withValues(values);
            providerOperations.add(builder.build());
            current.eventInfo = eventInfo;
        }

        if (companies != null && companies.size() > 0) {
            for (Organization info : companies) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                ContentValues values = info.toContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id);
                builder.withValues(values);
                providerOperations.add(builder.build());
            }
            current.companies = companies;
        }

        if (phones != null && phones.size() > 0) {
            for (Phone info : phones) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                ContentValues values = info.toContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id);
                builder.withValues(values);
                providerOperations.add(builder.build());
            }
            current.phones = phones;
        }

        if (relations != null && relations.size() > 0) {
            for (Relation info : relations) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                ContentValues values = info.toContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id);
                builder.withValues(values);
                providerOperations.add(builder.build());
            }
            current.relations = relations;
        }

        if (websites != null && websites.size() > 0) {
            for (Website info : websites) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                ContentValues values = info.toContentValues();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, raw_contact_id);
                builder.withValues(values);
                providerOperations.add(builder.build());
            }
            current.websites = websites;
        }
        // The record store and batcher are touched only when there is something to insert or
        // delete; an unchanged contact queues nothing.
        if (providerOperations.size() > 0 || remoteIds.size() > 0) {
            // The stored record gets the new digest taken before trimming.
            ds.replaceRecord(localId, sourceId, digest);

            // Delete operations are added after the inserts, so in the batch the new rows are
            // inserted before the old ones are removed.
            ArrayList<ContentProviderOperation> deleteOperations = ds
                    .buildDeleteOperations(remoteIds);

            if (deleteOperations != null && deleteOperations.size() > 0) {
                providerOperations.addAll(deleteOperations);
            }

            ContactBatcher batcher = ContactBatcher.getInstance(context);
            batcher.addBatch("com.android.contacts", providerOperations, 1001);
            providerOperations.clear();
            remoteIds.clear();
        }

        // Returns null on every path; the operations are only queued.
        return null;
    }

    /**
     * Compares one single-valued item. It returns 1 only when both sides exist and their toString
     * texts match, which lets the caller drop the local copy. When the local item is null, or when
     * the two texts differ, the stored item's remote id is queued for deletion. When the stored
     * item is null, nothing is queued.
     */
    private int diffItem(ContactItem local, ContactItem server, ArrayList<Long> remoteIds) {
        if (local == null) {
            if (server != null) {
                remoteIds.add(server.getRemoteId());
            }
            return 0;
        }
        if (server == null) {
            return 0;
        }

        // Equality is by toString text, so whatever each kind's toString includes decides what
        // counts as a change.
        if (local.toString().equals(server.toString())) {
            return 1;

        } else {
            remoteIds.add(server.getRemoteId());
        }

        return 0;
    }

    /**
     * For each list kind, an exact match clears the local list so nothing is re-inserted. Any
     * difference queues every stored row's remote id and keeps every local row. For example,
     * stored phones [a, b] and incoming [a, c] delete both a and b and insert a and c.
     */
    private void diffListAndCollect(ArrayList list1, ArrayList list2, ArrayList diffs) {
        int diff = listsDiffer(list1, list2);
        if (diff == 0) {
            list1.clear();
            return;
        }

        collectIds(list2, diffs);
    }

    /**
     * Order-sensitive: [a, b] and [b, a] count as different and return 1. Lists of different
     * length differ without comparing items.
     */
    private int listsDiffer(ArrayList list1, ArrayList list2) {
        int size = list1.size();
        if (size != list2.size()) {
            return 1;
        }

        for (int i = 0; i < size; i++) {
            if (!list1.get(i).toString().equals(list2.get(i).toString())) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Every element must implement ContactItem, since the cast fails otherwise.
     */
    private void collectIds(ArrayList list, ArrayList ids) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ids.add(((ContactItem) list.get(i)).getRemoteId());
        }
    }

    /**
     * The first list in each call belongs to this object and the second to the stored contact. A
     * null stored contact leaves everything as is and queues no deletions.
     */
    private void collectChanges(RawContactInfo contact, ArrayList diffs) {
        if (contact == null) {
            return;
        }

        if (diffItem(nameInfo, contact.nameInfo, diffs) == 1) {
            nameInfo = null;
        }

        if (diffItem(nicknameInfo, contact.nicknameInfo, diffs) == 1) {
            nicknameInfo = null;
        }

        if (diffItem(noteInfo, contact.noteInfo, diffs) == 1) {
            noteInfo = null;
        }

        if (diffItem(eventInfo, contact.eventInfo, diffs) == 1) {
            eventInfo = null;
        }

        diffListAndCollect(addresses, contact.addresses, diffs);
        diffListAndCollect(emails, contact.emails, diffs);
        diffListAndCollect(groupMemberships, contact.groupMemberships, diffs);
        diffListAndCollect(ims, contact.ims, diffs);
        diffListAndCollect(companies, contact.companies, diffs);
        diffListAndCollect(phones, contact.phones, diffs);
        diffListAndCollect(relations, contact.relations, diffs);
        diffListAndCollect(websites, contact.websites, diffs);
    }

    /**
     * Queues a new raw contact and all its data rows. The raw contact insert comes first, and each
     * data row back-references it by position in the batcher's combined batch.
     */
    public ContentProviderResult[] insertContact(Context context) {

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder;

        builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);

        builder.withValues(toContentValues());

        operations.add(builder.build());

        ContactBatcher batcher = ContactBatcher.getInstance(context);

        final String authority = "com.android.contacts";
        // A negative count makes the method return before anything is queued.
        int size = batcher.countAccount(authority);
        if (size < 0) {
            return null;
        }

        // flush pending operations until the batch has room again
        while (size >= maxOperations) {
            // For example, a count of 495 is at or above 490, so the batch is flushed and counted
            // again; the loop ends only when fewer than 490 operations are pending.
            batcher.flushAccount(authority);

            size = batcher.countAccount(authority);
        }

        if (nameInfo != null) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValues(nameInfo.toContentValues());
            // The back-reference index is the pending count, not 0. If 12 operations are already
            // pending, this raw contact insert should be result 12 once the batcher appends these
            // operations, and every data row reads its RAW_CONTACT_ID from that result.
            builder.withValueBackReference(Data.RAW_CONTACT_ID, size);
            operations.add(builder.build());
        }

        if (addresses != null && addresses.size() > 0) {
            for (PostalAddress info : addresses) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

                builder.withValueBackReference(Data.RAW_CONTACT_ID, size);

                builder.withValues(info.toContentValues());

                operations.add(builder.build());
            }
        }

        if (emails != null && emails.size() > 0) {
            for (Email info : emails) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

                builder.withValueBackReference(Data.RAW_CONTACT_ID, size);

                builder.withValues(info.toContentValues());

                operations.add(builder.build());
            }
        }

        if (groupMemberships != null && groupMemberships.size() > 0) {
            for (GroupMembership info : groupMemberships) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

                builder.withValueBackReference(Data.RAW_CONTACT_ID, size);

                builder.withValues(info.toContentValues());
                operations.add(builder.build());
            }
        }

        if (ims != null && ims.size() > 0) {
            for (InstantMessage info : ims) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

                builder.withValueBackReference(Data.RAW_CONTACT_ID, size);

                builder.withValues(info.toContentValues());
                operations.add(builder.build());
            }
        }

        if (nicknameInfo != null) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

            builder.withValueBackReference(Data.RAW_CONTACT_ID, size);

            builder.withValues(nicknameInfo.toContentValues());
            operations.add(builder.build());
        }

        if (noteInfo != null) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

            builder.withValueBackReference(Data.RAW_CONTACT_ID, size);

            builder.withValues(noteInfo.toContentValues());
            operations.add(builder.build());
        }

        if (companies != null && companies.size() > 0) {
            for (Organization info : companies) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

                builder.withValueBackReference(Data.RAW_CONTACT_ID, size);

                builder.withValues(info.toContentValues());
                operations.add(builder.build());
            }
        }

        if (phones != null && phones.size() > 0) {
            for (Phone info : phones) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

                builder.withValueBackReference(Data.RAW_CONTACT_ID, size);

                builder.withValues(info.toContentValues());
                operations.add(builder.build());
            }
        }

        if (relations != null && relations.size() > 0) {
            for (Relation info : relations) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

                builder.withValueBackReference(Data.RAW_CONTACT_ID, size);

                builder.withValues(info.toContentValues());
                operations.add(builder.build());
            }
        }

        if (websites != null && websites.size() > 0) {
            for (Website info : websites) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

                builder.withValueBackReference(Data.RAW_CONTACT_ID, size);

                builder.withValues(info.toContentValues());
                operations.add(builder.build());
            }
        }

        if (eventInfo != null) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

            builder.withValueBackReference(Data.RAW_CONTACT_ID, size);

            ContentValues v = eventInfo.toContentValues();
            builder.withValues(v);
            operations.add(builder.build());
        }

        // Computed before queueing so the batcher receives a digest along with the operations.
        if (digest == null) {
            getDigest();
        }

        int ret = ContactBatcher.getInstance(context).addContacts(operations, digest, sourceId);
        // retry a limited number of times on this batcher result
        if (ret == -98) {
            // The post-increment compares the old value. Starting from 0, the retries run with
            // retryCount 0, 1 and 2, so a contact is tried at most four times in total.
            if (retryCount++ < 3) {
                insertContact(context);
            }
        }

        // Returns null on every path; the recursive result is not used.
        return null;
    }

    /**
     * A raw contact has no remote id of its own here; the value is always -1.
     */
    @Override
    public long getRemoteId() {
        return -1;
    }

    @Override
    public String getSid() {
        return sourceId;
    }

    @Override
    public long getLocalId() {
        return localId;
    }

    /**
     * Record-store values for a new sync record: raw contact id, sid, deleted 0 and the digest as
     * "md".
     */
    @Override
    public ContentValues getInsertValues() {
        ContentValues cv = new ContentValues();
        cv.put("raw_contact_id", localId);
        cv.put("sid", sourceId);
        cv.put("deleted", 0);
        cv.put("md", getDigest());
        return cv;
    }

    /**
     * Same as the insert values but without sid, so an update leaves the stored sid unchanged.
     */
    @Override
    public ContentValues getUpdateValues() {
        ContentValues cv = new ContentValues();
        cv.put("raw_contact_id", localId);
        cv.put("deleted", 0);
        cv.put("md", getDigest());
        return cv;
    }

    /**
     * Sends only the sections that hold data. A JSONException is logged and turned into a null
     * result.
     */
    @Override
    public JSONObject toInsertJson() {
        JSONObject ret = null;
        try {
            ret = toBasicJson();
            fillOptionalJson(ret);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            ret = null;
        }
        return ret;
    }

    /**
     * Adds the sync id, then writes every section key, using empty defaults for sections with no
     * data. A JSONException is logged and returns null.
     */
    @Override
    public JSONObject toUpdateJson() {
        JSONObject ret = null;
        try {
            ret = toBasicJson();
            ret.put("id", sourceId);
            fillJson(ret);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            ret = null;
        }
        return ret;
    }

    @Override
    public void setSid(String id) {
        sourceId = id;
    }

    public String getHash() {
        return getDigest();
    }

    /**
     * Sets deleted to 0, operation to 1 and sourceId to null; local data and localId stay as they
     * are.
     */
    @Override
    public void clearSyncState() {
        deleted = 0;
        operation = 1;
        sourceId = null;
    }

    /**
     * True only when every single-valued field is null and every list is empty. Account, display
     * name and counters are not considered.
     */
    @Override
    public boolean isEmpty() {
        if (nameInfo == null && nicknameInfo == null && noteInfo == null && eventInfo == null
                && addresses.size() <= 0 && phones.size() <= 0 && emails.size() <= 0
                && groupMemberships.size() <= 0 && ims.size() <= 0 && companies.size() <= 0
                && relations.size() <= 0 && websites.size() <= 0) {
            return true;
        }

        return false;
    }
}
