/*
 * Synchronises MMS items between the server and the device, keeping a local record per message
 * that links the server id (sid) to the local id (mid), hash (md), sort key (sf) and account name
 * (an). applyEvent saves a server item and writes its record. applyResponse reconciles a server
 * reply against the existing record: it deletes the local message, inserts a new one, or updates
 * the sort key. One shared instance is built with sync type 2 and its matching guard, request
 * object and SyncRecordStore, and getInstance replaces its context on each call.
 */
package com.daldato.sync.worker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.daldato.sync.Providers.MessageProvider;
import com.daldato.sync.Providers.uri.MessageUris;
import com.daldato.sync.account.SyncAccountManager;
import com.daldato.sync.contact.GuardFactory;
import com.daldato.sync.model.SyncItem;
import com.daldato.sync.model.message.MmsInfo;
import com.daldato.sync.net.NetRequestBase;
import com.daldato.sync.net.NetworkManager;
import com.daldato.sync.net.SmsSyncRequest;
import com.daldato.sync.utils.StatCollector;

import java.util.HashSet;

import org.json.JSONArray;

public class MmsSyncWorker extends AbstractSyncWorker {

	private static MmsSyncWorker instance = null;

	private final String tag = "MmsSyncWorker";

	public MmsSyncWorker(Context applicationContext) {
		context = applicationContext;
		syncType = 2;
		changeQueue = GuardFactory.getMmsGuard(applicationContext);
		networkChecker = NetworkManager.getInstance(applicationContext);
		syncServer = (SmsSyncRequest) NetRequestBase.create(syncType,
				applicationContext);
		authToken = SyncAccountManager.getInstance(applicationContext)
				.getAccountName();
		dataStore = SyncRecordStore.getInstance(applicationContext);
	}

	/**
	 * The context is replaced on every call, but the handler is only taken while none is set.
	 */
	public static MmsSyncWorker getInstance(Context applicationContext,
			Handler handler) {
		if (instance == null) {
			instance = new MmsSyncWorker(applicationContext);
		}
		instance.context = applicationContext;
		instance.setHandlerIfAbsent(handler);
		return instance;
	}

	/**
	 * The first non-null handler stays; later calls cannot replace it.
	 */
	public void setHandlerIfAbsent(Handler handler) {
		if (uiHandler == null) {
			uiHandler = handler;
		}
	}

	@Override
	protected void onRecovered(HashSet recoveredIds) {
		int count = recoveredIds.size();
		Cursor localIds = dataStore.queryMessages();
		if (count > 0) {
			localIds.moveToFirst();
			while (!localIds.isAfterLast()) {
				String remoteId = localIds.getString(3);
				if (recoveredIds.contains(remoteId)) {
					dataStore.markMessageDeleted(remoteId);
				}
				localIds.moveToNext();
			}
		}
		if (localIds != null) {
			localIds.close();
		}
	}

	@Override
	protected void collectChanges(JSONArray jsonOut) {
		collectDeletes(jsonOut);
		collectUpdates(jsonOut);
		collectInserts(jsonOut);
	}

	@Override
	public int applyEvent(SyncItem result) {
		if (!(result instanceof MmsInfo)) {
			return -2;
		}
		MmsInfo mms = (MmsInfo) result;
		// insert
		Uri insertResult = mms.save(context);
		String md = mms.getHash();
		int sortField = mms.getSortKey();
		if (insertResult == null) {
			return -1;
		}

		// The first path segment of the URI returned by save is stored as the local id in mid.
		String localId = insertResult.getPathSegments().get(0);
		ContentValues newRecord = new ContentValues();
		newRecord.put("sid", mms.remoteId);
		newRecord.put("mid", localId);
		newRecord.put("md", md);
		newRecord.put("sf", sortField);
		// The account name is looked up lazily and cached in authToken; if it is still null, -1 is
		// returned after the message has already been saved, so no record is written.
		if (authToken == null) {
			authToken = SyncAccountManager.getInstance(context)
					.getAccountName();
			if (authToken == null) {
				return -1;
			}
		}
		newRecord.put("an", authToken);
		dataStore.insertMessage(newRecord);

		return 0;
	}

	@Override
	public int handleEvent(SyncItem result) {
		if (result instanceof MmsInfo) {
			return applyResponse((MmsInfo) result);
		}
		return -2;
	}

	/**
	 * When store is positive, the result is -1 if getMessageId gives -2 or less, 0 if it gives -1,
	 * and otherwise the resolver's deleted-row count; in all other cases it is 1 after an insert
	 * or sort-key update, or -1 if saving fails or no account name is found.
	 */
	protected int applyResponse(MmsInfo mms) {
		if (mms.remoteId == null) return -1;
		long localId = dataStore.getMessageId(mms.remoteId);
		if (mms.store > 0) {
			if (localId <= -2) {
				dataStore.deleteMessageBySid(mms.remoteId);
				return -1;
			} else if (localId == -1) {
				return 0;
			} else if (localId < 0) {
				return -1;
			}
			// The delete arguments are built from the looked-up local id before the record is
			// marked deleted.
			String[] deleteArgs = new String[] { String.valueOf(localId) };
			// delete the local message
			dataStore.markMessageDeleted(mms.remoteId);
			// Logs the delete, queues operation 5 for this type on RequestQueue and adds 1 to
			// statistic 3 before removing the row.
			dataStore.logDeleteRecord(this.syncType, 5);
			RequestQueue.getInstance(context).enqueue(
					5, syncType, mms.remoteId);
			StatCollector.getInstance().addCountForType(syncType, 3, 1);
			return context.getContentResolver().delete(
					android.provider.Telephony.Sms.CONTENT_URI, "_id=?",
					deleteArgs);
		}

		// A negative local id means no local message, so the item is saved as new and statistic 1
		// is counted only if the save succeeds.
		if (localId < 0) { // remoteId unknown
			Uri insertResult = mms.save(context);
			if (insertResult != null) {
				StatCollector.getInstance().addCountForType(syncType, 1, 1);
			}
			String md = mms.getHash();
			int sortField = mms.getSortKey();
			if (insertResult == null) {
				return -1;
			}
			String pk = insertResult.getPathSegments().get(0);
			// With -1, the record already held for this sid is removed first, so the new insert
			// does not leave two records for it.
			if (localId == -1) {
				dataStore.deleteMessageBySid(mms.remoteId);
			}
			ContentValues newRecord = new ContentValues();
			newRecord.put("sid", mms.remoteId);
			newRecord.put("mid", pk);
			newRecord.put("md", md);
			newRecord.put("sf", sortField);
			if (authToken == null) {
				authToken = SyncAccountManager.getInstance(context)
						.getAccountName();
				if (authToken == null) {
					return -1;
				}
			}
			newRecord.put("an", authToken);
			dataStore.insertMessage(newRecord);
		} else {
			// remoteId known, update the sort field
			ContentValues values = new ContentValues();
			int sort_field = mms.getSortKey();
			values.put("sf", sort_field);
			String[] whereParam = { mms.remoteId, authToken };
			MessageProvider.getInstance(context)
					.update(MessageUris.messageUri,
							values, "sid=? AND an=?",
							whereParam);
			dataStore.updateSystemSms(localId, sort_field, context);
		}
		return 1;
	}

}
