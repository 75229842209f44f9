/*
 * Holds pending sync work in one list per sync type and resolves it against the server on a
 * background thread. enqueue adds a PendingItem and bumps a per-type counter. syncType then posts
 * the labels of items that still lack a record and attaches each SyncItem the server returns to
 * the matching item. drainAll afterwards hands over the attached records and empties the lists.
 * clearAll, drainAll and the sync loop only visit types 0 to 3.
 */
package com.daldato.sync.worker;

import android.content.Context;
import android.os.Handler;

import com.daldato.sync.SyncConstants;
import com.daldato.sync.model.PendingItem;
import com.daldato.sync.model.SyncItem;
import com.daldato.sync.net.NetRequestBase;
import com.daldato.sync.net.ParseException;
import com.daldato.sync.net.ServerException;
import com.daldato.sync.response.PimResponse;
import com.daldato.sync.response.ResponseContent;

import java.util.ArrayList;
import java.util.HashMap;

public class RequestQueue {

	private static RequestQueue instance;

	/**
	 * Maps an Integer type to an ArrayList of PendingItem; lists are emptied but never removed.
	 */
	HashMap pendingByType = new HashMap();

	// items queued per type since the sync screen last showed them; the screen zeroes them
	private final int[] counts = new int[SyncConstants.syncTypes.length - 1];

	Context context;

	// lets HandlerRunnable run the private sync loop
	static int runSyncAllTypes(RequestQueue queue, Handler handler) {
		return queue.syncAllTypes(handler);
	}

	public RequestQueue(Context applicationContext) {
		context = applicationContext;
	}

	public static RequestQueue getInstance(Context applicationContext) {
		if (instance == null) instance = new RequestQueue(applicationContext);
		return instance;
	}

	/**
	 * Creates an empty list for the type if none exists; it always returns 0.
	 */
	public int ensureBucket(int type) {
		ArrayList<PendingItem> bucket = (ArrayList<PendingItem>) pendingByType
				.get(type);
		if (bucket == null) {
			bucket = new ArrayList<PendingItem>();
			pendingByType.put(type, bucket);
		}
		return 0;
	}

	public int enqueue(int op, int type, String id) {
		return enqueue(op, type, id, null);
	}

	/**
	 * An item queued with a null SyncItem is one whose label syncType will send to the server to
	 * fetch its record.
	 */
	public int enqueue(int op, int type, String id, SyncItem item) {
		ArrayList bucket = (ArrayList) pendingByType.get(type);
		if (bucket == null) {
			bucket = new ArrayList();
		}
		bucket.add(new PendingItem(op, type, id, item));
		pendingByType.put(type, bucket);
		if (type < counts.length) {
			counts[type]++;
		}
		return 0;
	}

	/**
	 * Returns how many items were discarded across types 0 to 3.
	 */
	public int clearAll() {
		int total = 0;
		for (int type = 0; type <= 3; type++) {
			ArrayList pending = (ArrayList) pendingByType.get(type);
			if (pending != null) {
				total += pending.size();
				pending.clear();
			}
		}
		return total;
	}

	/**
	 * Items with no attached record are dropped when the lists are cleared; for example, 3 queued
	 * with 2 filled returns 2 and removes all 3.
	 */
	public ArrayList drainAll() {
		ArrayList result = new ArrayList();
		if (pendingByType == null) {
			return result;
		}
		for (int type = 0; type <= 3; type++) {
			ArrayList pending = (ArrayList) pendingByType.get(type);
			if (pending != null) {
				int size = pending.size();
				for (int i = 0; i < size; i++) {
					SyncItem thisEvent = ((PendingItem) pending.get(i)).getRecord();
					if (thisEvent != null) {
						result.add(thisEvent);
					}
				}
				pending.clear();
			}
		}
		return result;
	}

	/**
	 * Returns 0 at once; the outcome reaches the caller only as message 202 or 203 on the handler.
	 */
	public int startSync(Handler handler) {
		Thread bg = new Thread(
				new HandlerRunnable(this, handler));
		bg.start();
		return 0;
	}

	public int countPending(int type) {
		ArrayList bucket = (ArrayList) pendingByType.get(type);
		if (bucket != null) {
			return bucket.size();
		}
		return 0;
	}

	/**
	 * Returns the array itself rather than a copy, so a caller zeroing entries resets the
	 * counters.
	 */
	public int[] pendingCounts() {
		return counts;
	}

	/**
	 * Every type is tried even after one fails; a single failure makes the result -1 and sends
	 * 202, otherwise 203 is sent.
	 */
	private int syncAllTypes(Handler currentEventHandler) {
		int syncCode = 0;
		for (int type = 0; type <= 3; type++) {
			if (syncType(currentEventHandler, type) < 0) {
				syncCode = -1;
			}
		}
		if (currentEventHandler != null) {
			if (syncCode < 0) {
				currentEventHandler
						.sendEmptyMessage(202);

			} else {
				currentEventHandler
						.sendEmptyMessage(203);
			}
		}
		return syncCode;
	}

	private int syncType(Handler currentEventHandler, int type) {
		ArrayList pending = (ArrayList) pendingByType.get(type);
		if (pending != null) {
			// prepare the set of localIds
			int size = pending.size();
			ArrayList localIds = new ArrayList();

			// map localid -> bucket_index
			HashMap indexById = new HashMap();
			// Items that already have a record are skipped; for a duplicate label the later index
			// overwrites the earlier one, so only the last copy gets the record.
			for (int i = 0; i < size; i++) {
				PendingItem pi = (PendingItem) pending.get(i);
				if (pi.hasRecord()) continue;
				String thisId = pi.getLabel();
				if (thisId != null) {
					localIds.add(thisId);
					indexById.put(thisId, i);
				}
			}
			if (localIds == null || localIds.size() == 0) {
				return 0;
			}

			NetRequestBase request = NetRequestBase.create(type,
					context);
			String dataReturned = null;
			PimResponse responseHolder;
			int count_to_try = 0;
			boolean not_finished = true;
			// Up to 4 posts are made; a non-zero result code or any exception uses up one attempt,
			// and after the fourth failure -1 is returned.
			while (not_finished && count_to_try < 4) {
				try {
					dataReturned = request
							.postList(localIds);
					responseHolder = new PimResponse(dataReturned, type);
					if (responseHolder.getResultCode() == 0) {
						not_finished = false;
						ResponseContent contentHolder = responseHolder
								.getContent();
						int size2 = contentHolder.count;
						// Each returned item is placed by its sid; a sid missing from indexById
						// makes the Integer unboxing throw, which is caught below, and because
						// not_finished is already false the loop ends with -1.
						for (int i = 0; i < size2; i++) {
							SyncItem newItem = contentHolder.getItem(i);
							String objId = newItem.getSid();
							int indexInBucket = (Integer) indexById.get(objId);
							((PendingItem) pending.get(indexInBucket))
									.setRecord(newItem);
						}
						return 0;
					}
					count_to_try++;
					continue;
				} catch (ParseException e) {
					e.printStackTrace();
					count_to_try++;
				} catch (ServerException e) {
					e.printStackTrace();
					count_to_try++;
				} catch (Exception e) {
					e.printStackTrace();
					count_to_try++;
				}
			}
			return -1;
		}
		return 0;
	}
}
