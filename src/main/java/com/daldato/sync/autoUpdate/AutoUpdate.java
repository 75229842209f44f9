/*
 * Drives an app self-update through the UpdateManager library: requestUpdate sends the device ID
 * and a locale read from an asset to the update check, and UpdateResultCallback turns the answer
 * into message 1002 on callbackHandler. One shared instance, made by getInstance, registers itself
 * as the UpdateListener, so download progress and results arrive in onProgress and
 * onDownloadResult. These two keep a single status-bar notification under id 1999 and forward a
 * percent (what 0) and completion (what 1) to progressHandler. updateHandler runs the retry
 * timeout (message 1) and user cancellation (message 2), and the cancelled flag it sets makes the
 * next onProgress return early. SharedPreferences timestamps let callers limit checks to one per
 * day, and re-prompts to one per two days after a cancel.
 */
package com.daldato.sync.autoUpdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.daldato.appupdate.CheckUpdateCallback;
import com.daldato.appupdate.DownloadCallback;
import com.daldato.appupdate.ExtraInfo;
import com.daldato.appupdate.ImeiParams;
import com.daldato.appupdate.LocaleParams;
import com.daldato.appupdate.UpdateListener;
import com.daldato.appupdate.UpdateManager;
import com.daldato.sync.R;
import com.daldato.sync.ui.DXSyncUI;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AutoUpdate implements UpdateListener {
	/**
	 * Message code for the retry timeout on updateHandler; onProgress and onDownloadResult remove
	 * any pending one, so it fires when two minutes pass with neither of them.
	 */
	final public static int AUTOUPDATE_MESSAGE_ID = 1;
	/**
	 * Message code StopConfirmListener posts to updateHandler to stop the download.
	 */
	final public static int CANCEL_DOWNLOAD = 2;
	/**
	 * 86,400,000 ms, one day between update checks.
	 */
	final static long UPDATE_INTERVAL = 24 * 60 * 60 * 1000;
	/**
	 * 172,800,000 ms, two days; the product still fits in int before it is widened to long.
	 */
	final static long UPDATE_INTERVAL_AFTER_CANCEL = 2 * 24 * 60 * 60 * 1000;
	/**
	 * Values stored under AUTOUPDATE_RESULT in the bundle of the what 1002 message that
	 * UpdateResultCallback sends to callbackHandler.
	 */
	final public static int AUTOUPDATE_ERROR = 0;
	final public static int AUTOUPDATE_NO_UPDATE = 1;
	final public static int AUTOUPDATE_SUCCESS = 2;
	/**
	 * Bundle keys for that message; the four version keys are filled only when the result is
	 * AUTOUPDATE_SUCCESS.
	 */
	final public static String AUTOUPDATE_RESULT = "result";
	final public static String AUTOUPDATE_NEW_VERSION_NUM = "newVersionCode";
	final public static String AUTOUPDATE_NEW_VERSION_NAME = "newVersionName";
	final public static String AUTOUPDATE_DESCRIPTION = "description";
	final public static String AUTOUPDATE_FORCE = "priority";
	/**
	 * Version of the installed package, cached at construction; UpdateResultCallback reports an
	 * update only for a strictly higher code.
	 */
	public int currentVersionCode;
	/**
	 * Set by updateHandler's CANCEL_DOWNLOAD case and cleared by the next onProgress, which then
	 * returns without posting the notification.
	 */
	public boolean cancelled = false;
	/**
	 * Loaded lazily from the private update_preference file by whichever timestamp method runs
	 * first.
	 */
	SharedPreferences preferences = null;
	static AutoUpdate instance = null;
	NotificationManager notificationManager;
	/**
	 * Built by the first onProgress, reused by onDownloadResult and then set back to null, so the
	 * next download builds a fresh one.
	 */
	Notification notification;
	public Context context;
	public Handler callbackHandler = null;
	public Handler progressHandler = null;
	public UpdateManager updateManager = null;
	/**
	 * Made with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that first creates AutoUpdate, and that thread must have one.
	 */
	public Handler updateHandler = new UpdateHandler(this);
	CheckUpdateCallback updateCallback = new UpdateResultCallback(this);
	private DownloadCallback downloadListener = new UpdateCallback(this);

	/**
	 * Leaves context, updateManager and callbackHandler unset; getInstance uses the private
	 * constructor instead.
	 */
	public AutoUpdate() {
	}

	public Handler getCallbackHandler() {
		return callbackHandler;
	}

	/**
	 * The setters write into the static instance, not necessarily into this object.
	 */
	public void setContext(Context context) {
		this.instance.context = context;
	}

	public void setCallbackHandler(Handler callbackHandler) {
		this.instance.callbackHandler = callbackHandler;
	}

	public void setProgressHandler(Handler progressHandler) {
		this.instance.progressHandler = progressHandler;
	}

	/**
	 * Creates the shared object on the first call, when context must be non-null because the
	 * constructor calls getApplicationContext on it. Later calls replace the stored callback or
	 * context only with a non-null value that differs, so passing null keeps the current one.
	 */
	public static AutoUpdate getInstance(Context context, Handler callback) {
		if (instance != null) {
			if (callback != null) {
				if (instance.getCallbackHandler() != callback)
					instance.setCallbackHandler(callback);
			}
			if (context != null) {
				if (instance.context != context)
					instance.setContext(context);
			}
			return instance;
		} else {
			instance = new AutoUpdate(context, callback);
			return instance;
		}
	}

	private AutoUpdate(Context context, Handler callback) {
		this.context = context.getApplicationContext();
		this.callbackHandler = callback;

		if (updateManager == null) {
			updateManager = UpdateManager.getInstance(this.context
					.getApplicationContext());
		}
		// Registering this object routes download progress and results to onProgress and
		// onDownloadResult.
		updateManager.setUpdateListener(this);
		currentVersionCode = getVersionCode();
	}

	/**
	 * Get verionCode of current APK.
	 * 
	 * @return versionCode value
	 */
	public int getVersionCode() {
		// Returns 0 when the package cannot be found, and then any positive versionCode from the
		// server counts as newer.
		int curVersionCode = 0;
		Context cxt = context.getApplicationContext();
		PackageManager pm = cxt.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
					0);
			curVersionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			curVersionCode = 0;
		}
		return curVersionCode;
	}

	/**
	 * First, get imei and locale of local devices. Then call update manager to
	 * check update.
	 */
	public void requestUpdate() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = "";
		String locale = "";
		// The check is sent only after the device ID and the first line of the lc.txt asset are
		// read. An IOException while opening or reading the asset skips the check, with no
		// callback at all. An empty asset gives a null locale.
		try {
			imei = tm.getDeviceId();
			InputStream isCfg = context.getAssets().open("lc.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(isCfg));
			locale = br.readLine();
			updateManager.checkUpdate(updateCallback, new ExtraInfo(
					new ImeiParams(imei), new LocaleParams(locale)));
			br.close();
		} catch (IOException ie) {
		}
	}

	public void registerListener() {
		// Hands download the UpdateCallback, whose start and failure hooks are empty; progress and
		// results come back through the UpdateListener methods below.
		updateManager.download(downloadListener);
	}

	/**
	 * Only check for update once per update_interval.
	 */
	public boolean shouldCheckUpdate() {
		// With no saved time the default -1 puts the limit far in the past, so the first call
		// returns true. For a last check at T, this returns false until now exceeds T +
		// 86,400,000.
		long lastCheckTime = getLastCheckTime();
		long now = System.currentTimeMillis();
		if (lastCheckTime + UPDATE_INTERVAL < now)
			return true;
		else
			return false;
	}

	/**
	 * requestUpdate does not record the check time, so it is written only here.
	 */
	public void saveLastCheckTime() {
		if (preferences == null) {
			preferences = context.getSharedPreferences("update_preference",
					Context.MODE_PRIVATE);
		}
		long now = System.currentTimeMillis();
		Editor editor = preferences.edit();
		editor.putLong("update_last_check", now);
		editor.commit();
	}

	private long getLastCheckTime() {
		if (preferences == null) {
			preferences = context.getSharedPreferences("update_preference",
					Context.MODE_PRIVATE);
		}
		return preferences.getLong("update_last_check", -1);
	}

	/**
	 * Same rule as shouldCheckUpdate, but measured from the last cancel time over a two-day
	 * window; it returns true when no cancel was ever saved.
	 */
	public boolean shouldPromptAgain() {
		long lastCheckTime = getLastCancelTime();
		long now = System.currentTimeMillis();
		if (lastCheckTime + UPDATE_INTERVAL_AFTER_CANCEL < now)
			return true;
		else
			return false;
	}

	public void saveLastCancelTime() {
		if (preferences == null) {
			preferences = context.getSharedPreferences("update_preference",
					Context.MODE_PRIVATE);
		}
		long now = System.currentTimeMillis();
		Editor editor = preferences.edit();
		editor.putLong("update_last_cancel", now);
		editor.commit();
	}

	private long getLastCancelTime() {
		if (preferences == null) {
			preferences = context.getSharedPreferences("update_preference",
					Context.MODE_PRIVATE);
		}
		return preferences.getLong("update_last_cancel", -1);
	}

	@Override
	public void onProgress(Context ctx, long bytes, long total) {

		// The first call after a reset only builds and posts the 0% notification; the percent from
		// bytes and total is computed from the second call on.
		int progress = 0;
		if (instance == null) {
			instance = getInstance(ctx, null);
		}
		// Any progress shows the download is alive, so the pending two-minute retry timeout is
		// dropped.
		instance.updateHandler.removeMessages(AUTOUPDATE_MESSAGE_ID);
		if (instance.cancelled) {
			instance.cancelled = false;
			return;
		}
		if (notification == null) {
			notificationManager = (NotificationManager) ctx
					.getSystemService(Context.NOTIFICATION_SERVICE);
			CharSequence tickerText = ctx
					.getString(R.string.statusbar_update_ticker);
			long when = System.currentTimeMillis();
			notification = new Notification(R.drawable.sync_icon_statusbar,
					tickerText, when);
			notification.ledARGB = 0xff0000ff;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			// FLAG_NO_CLEAR stops the user from dismissing the notification while the download
			// runs.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.icon = R.drawable.sync_icon_statusbar;
			Intent notificationIntent = new Intent(ctx, DXSyncUI.class);
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
					notificationIntent, 0);
			notification.contentIntent = contentIntent;
			notification.contentView = new RemoteViews(ctx.getPackageName(),
					R.layout.auto_update_status_view);
			notification.contentView.setProgressBar(R.id.auto_update_progress,
					100, 0, false);
			notification.contentView.setTextViewText(R.id.progress_text, ""
					+ progress + "%");
			// Id 1999 is shared by every download notification here and in UpdateHandler, so each
			// post replaces the last one.
			notificationManager.notify(1999, notification);
		} else {
			notificationManager = (NotificationManager) ctx
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (total != 0) {
				// bytes * 100 is computed in long before the cast; for example, 512 of 2048 bytes
				// gives 51200 / 2048 = 25. A zero total yields 0 instead of a division by zero.
				progress = (int) (bytes * 100 / total);
			} else {
				progress = 0;
			}

			if (instance == null) {
				instance = getInstance(ctx, null);
			}

			// StopDownloadDialogActivity sets progressHandler while resumed and clears it on
			// pause; when it is null the percent reaches only the notification.
			if (instance.progressHandler != null) {
				Message message = new Message();
				message.what = 0;
				message.arg1 = progress;
				instance.progressHandler.sendMessage(message);
			}

			notification.contentView.setProgressBar(R.id.auto_update_progress,
					100, progress, false);
			String text = ctx.getString(R.string.statusbar_update_downloading)
					+ progress + "%";
			notification.contentView.setTextViewText(R.id.progress_text, text);
			// From the second update on, tapping the notification opens the stop-download dialog
			// instead of DXSyncUI.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
					new Intent(ctx, StopDownloadDialogActivity.class), 0);

			notification.contentIntent = contentIntent;
			// A cancel seen at this point also skips the post and clears the flag.
			if (instance.cancelled) {
				instance.cancelled = false;
				return;
			}
			notificationManager.notify(1999, notification);
		}

	}

	@Override
	public void onDownloadFinished(Context context, String filePath, long total,
			long installSpaceNeeded) {

	}

	/**
	 * Uses the notification built by onProgress, or a new one when no progress came first.
	 * resultCode selects the outcome: 3 or 10 network error, 6 insufficient space, 5 device
	 * not ready, 4 file error, 2 retry. Other values post nothing.
	 */
	@Override
	public void onDownloadResult(Context cxt, String filePath, boolean success,
			int errorCode, String errorMsg, int resultCode) {

		if (instance == null) {
			instance = getInstance(cxt, null);
		}

		// Any result ends the current attempt, so the pending retry timeout is removed; a new one
		// is scheduled below only for resultCode 2.
		instance.updateHandler.removeMessages(AUTOUPDATE_MESSAGE_ID);
		if(instance.progressHandler != null) {
			Message message = new Message();
			// what 1 makes DownloadProgressHandler finish the stop-download activity.
			message.what = 1;
			instance.progressHandler.sendMessage(message);
		}
		notificationManager = (NotificationManager) cxt
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// notification is null here when no onProgress ran since the last result.
		if (notification == null) {
			notification = new Notification(R.drawable.sync_icon_statusbar, null,
					System.currentTimeMillis());
		}
		notification.ledARGB = 0xff0000ff;
		notification.when = System.currentTimeMillis();
		PendingIntent contentIntent = null;
		if (success) {
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.tickerText = cxt
					.getString(R.string.statusbar_update_lastevent_title);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_NEW_TASK is needed because cxt is not necessarily an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(filePath)),
					"application/vnd.android.package-archive");
			PendingIntent pendingIntent = PendingIntent.getActivity(cxt, 0,
					intent, 0);
			CharSequence contentTitle = cxt
					.getString(R.string.statusbar_update_lastevent_title);
			CharSequence contentText = cxt
					.getString(R.string.statusbar_update_lastevent_content);
			notification.setLatestEventInfo(cxt, contentTitle, contentText,
					pendingIntent);
			notificationManager.notify(1999, notification);
			// The installer view opens at once, and the notification keeps the same intent so it
			// can be opened again.
			cxt.startActivity(intent);
		} else {
			CharSequence contentTitle;
			contentIntent = PendingIntent.getActivity(cxt, 0,
					new Intent(cxt, DXSyncUI.class), 0);
			switch (resultCode) {
			case 3:
			case 10:
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				notification.tickerText = cxt
						.getString(R.string.statusbar_update_failed);
				contentTitle = cxt.getString(R.string.statusbar_update_failed);
				CharSequence contentText = cxt
						.getString(R.string.statusbar_update_network_error);
				notification.setLatestEventInfo(cxt, contentTitle, contentText,
						contentIntent);
				notificationManager.notify(1999, notification);
				break;
			case 6:
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				notification.tickerText = cxt
						.getString(R.string.statusbar_update_failed);
				contentTitle = cxt.getString(R.string.statusbar_update_failed);
				contentText = cxt
						.getString(R.string.statusbar_update_insufficient_space);
				notification.setLatestEventInfo(cxt, contentTitle, contentText,
						contentIntent);
				notificationManager.notify(1999, notification);
				break;
			case 5:
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				notification.tickerText = cxt
						.getString(R.string.statusbar_update_failed);
				contentTitle = cxt.getString(R.string.statusbar_update_failed);
				contentText = cxt
						.getString(R.string.statusbar_update_devices_not_ready);
				notification.setLatestEventInfo(cxt, contentTitle, contentText,
						contentIntent);
				notificationManager.notify(1999, notification);
				break;
			case 4:
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				notification.tickerText = cxt
						.getString(R.string.statusbar_update_failed);
				contentTitle = cxt.getString(R.string.statusbar_update_failed);
				contentText = cxt
						.getString(R.string.statusbar_update_file_error);
				notification.setLatestEventInfo(cxt, contentTitle, contentText,
						contentIntent);
				notificationManager.notify(1999, notification);
				break;
			case 2:
				// unstable network, retry after two minutes
				contentTitle = cxt.getString(R.string.statusbar_update_network_instable);
				contentText = cxt.getString(R.string.statusbar_update_retrying);
				notification.setLatestEventInfo(cxt, contentTitle, contentText,
						contentIntent);
				notificationManager.notify(1999, notification);
				// Schedules message 1; if no progress or result removes it within 120,000 ms,
				// UpdateHandler cancels the download and posts a network error.
				instance.updateHandler.sendEmptyMessageDelayed(AUTOUPDATE_MESSAGE_ID,
						2 * 60 * 1000);
				break;
			default:
				break;
			}
		}

		// Cleared so the first onProgress of the next download builds a fresh notification with a
		// new progress layout.
		notification = null;

	}

}
