/*
 * Holds the content block of a server reply and parses it one of three ways, chosen by the source
 * code passed in. Source 101 reads per-type counts, and source 100 reads backup fields and a slots
 * array. Any other source reads sync versions, per-item sync results, a datas array, record info
 * and the next page marker. The array is kept as JSON in slots and turned into model objects by
 * index through getItem or the typed getters.
 */
package com.daldato.sync.response;

import android.util.Log;

import com.daldato.sync.model.SyncItem;
import com.daldato.sync.model.backup.BackupEntry;
import com.daldato.sync.model.calllog.CallLogEvent;
import com.daldato.sync.contact.data.RawContactInfo;
import com.daldato.sync.model.message.MmsInfo;
import com.daldato.sync.model.note.NoteInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseContent {

	private static final String JSON_NEXT_PAGE = "nextPageNum";
    private static final String JSON_TO_VERSION = "to_ver";
    private static final String JSON_VERSION = "ver";
    private static final String JSON_REPLY = "sync_res";
    private static final String JSON_DATA = "datas";
    private static final String JSON_INFO = "info";
    public String nextPageNum = null;

    
    /**
     * Fields default to -1 so callers can spot a key the server left out; count stays 0 until a
     * slots or datas array is read.
     */
    public int bakId = -1;
    public int type = -1;
    public int receivedCount = -1;
    public int contactCount = -1;
	public int smsCount = -1;
	public int callLogCount = -1;
	public int slotId = -1;
	public String extra = "";
	public int count;
	
    /**
     * slots holds either the backup slots or the datas array, depending on source, and every item
     * getter indexes into it.
     */
    private int source;
    private JSONArray slots;
    private RecordInfo info;

    public ResponseContent(JSONObject object, int source) {
        this.source = source;

        // A JSONException stops reading at the failing key, so counts after it keep -1.
        if (source == 101) {
	    	try {				
				if (object.has("CONTACT")) {
					contactCount = object.getInt("CONTACT");
				}
				if (object.has("SMS")) {
					smsCount = object.getInt("SMS");
				}
				if (object.has("CALLLOG")) {
					callLogCount = object.getInt("CALLLOG");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    } else if (source == 100) {
	    	try {
	    		if (object.has("bakId")) {
	    			bakId = object.getInt("bakId");
	    		}
	    		if (object.has("type")) {
	    			type = object.getInt("type");
	    		}
	    		if (object.has("receivedCount")) {
	    			receivedCount = object.getInt("receivedCount");
	    		}
	    		if (object.has("slotId")) {
	    			slotId = object.getInt("slotId");
	    		}
	    		if (object.has("slots")) {
	    			slots = object.getJSONArray("slots");
	    			count = slots.length();
	    		}
			} catch (JSONException e) {
			}
	    }
	    else {
        	
            try {
                if (object.has(JSON_TO_VERSION)) {
                    toVersion = object.getInt(JSON_TO_VERSION);
                }

                if (object.has(JSON_VERSION)) {
                	version = object.getInt(JSON_VERSION);
                }

                // Each sync_res entry becomes an ItemSyncResult at the same index; a missing lid,
                // id, op or result key leaves that field unset.
                if (object.has(JSON_REPLY)) {
                    JSONArray jsonArray = object.getJSONArray(JSON_REPLY);
                    final int length = jsonArray.length();
                    syncResults = new ItemSyncResult[length];
                    for (int i = 0; i < length; i++) {
                        JSONObject replyObject = jsonArray.getJSONObject(i);

                        syncResults[i] = new ItemSyncResult(this);

                        if (replyObject.has("lid")) {
                            syncResults[i].localId = replyObject.getLong("lid");
                        }

                        if (replyObject.has("id")) {
                            syncResults[i].serverId = replyObject.getString("id");
                        }

                        if (replyObject.has("op")) {
                            syncResults[i].operation = replyObject.getInt("op");
                        }

                        if (replyObject.has("result")) {
                            syncResults[i].succeeded = replyObject.getBoolean("result");
                        }
                    }
                }

                if (object.has(JSON_DATA)) {
                	slots = object.getJSONArray(JSON_DATA);
                	count = slots.length();
                }

                // info stays null when absent, which makes getPageInfo return null.
                if (!object.has(JSON_INFO)) {
                    info = null;
                } else {
                    JSONObject infoObject = object.getJSONObject(JSON_INFO);
                    info = new RecordInfo(infoObject);
                }

                if (object.has(JSON_NEXT_PAGE)) {
                    nextPageNum = object.getString(JSON_NEXT_PAGE);
                } else {
                    nextPageNum = null;
                }
            } catch (JSONException e) {
				Log.e("ResponseContent", e.toString());
            }
        }
    }

	/**
	 * Dispatches on the source given at construction: 0 contact, 1 call log, 2 SMS, 3 note. Any
	 * other source, including 100 and 101, returns null.
	 */
	public SyncItem getItem(int index) {
		switch (source) {
		case 0:
            return getContact(index);
        case 1:
            return getCallLog(index);
        case 2:
            return getSms(index);
        case 3:
        	return getNote(index);
		default:
			return null;
		}
	}

    /**
     * toVersion and version stay 0 unless their keys were read in the default parse branch.
     */
    public int toVersion;

    public int version;

    public ItemSyncResult[] syncResults;

    /**
     * Needs a slots or datas array to have been read; an index out of range or an entry that is
     * not an object logs a warning and returns null.
     */
    public RawContactInfo getContact(int index) {
        RawContactInfo contact = null;
        try {
            JSONObject one = slots.getJSONObject(index);
            contact = new RawContactInfo();
            contact.readFromJson(one);
        } catch (JSONException e) {
        	Log.w("ResponseContent", e);
        }
        return contact;
    }

    /**
     * Same pattern as getContact, for SMS entries.
     */
    public MmsInfo getSms(int index) {
        MmsInfo sms = null;
    	try {
            JSONObject one = slots.getJSONObject(index);
            sms = new MmsInfo();
            sms.readJson(one);
        } catch (JSONException e) {
        	Log.w("ResponseContent", e);
        }
        return sms;
	}

    /**
     * Same pattern as getContact, for note entries.
     */
    public NoteInfo getNote(int index) {
        NoteInfo note = null;
    	try {
            JSONObject one = slots.getJSONObject(index);
            note = new NoteInfo();
            note.readJson(one);
        } catch (JSONException e) {
        	Log.w("ResponseContent", e);
        }
        return note;
	}

    /**
     * Same pattern as getContact, for call log entries.
     */
    public CallLogEvent getCallLog(int index) {
        CallLogEvent callLogEvent = null;
        try {
            JSONObject one = slots.getJSONObject(index);
            callLogEvent = new CallLogEvent();
            callLogEvent.fromJson(one);
        } catch (JSONException e) {
        	Log.w("ResponseContent", e);
        }
        return callLogEvent;
    }
    
    /**
     * Unlike the other getters, a JSON error returns null without logging and drops any partly
     * read entry.
     */
    public BackupEntry getBackupItem (int index) {
    	try {
            JSONObject one = slots.getJSONObject(index);
            BackupEntry backupEntry = new BackupEntry();
            backupEntry.fromJson(one);
            return backupEntry;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns null when no info block was parsed; otherwise it pairs toVersion with totalRecNum,
     * so to_ver 12 and totalRecNum 300 give version 12 and total 300.
     */
    public PageInfo getPageInfo() {
        PageInfo pageInfo = null;

        if (info != null) {
            final int total = info.getTotalRecNum();
            pageInfo = new PageInfo(this, toVersion, total);
        }

        return pageInfo;
    }

    public RecordInfo getInfo() {
        return info;
    }
}
