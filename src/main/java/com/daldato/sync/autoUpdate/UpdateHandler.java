/*
 * Handles the two control messages of AutoUpdate on the thread of the Looper this handler was
 * created on. Message 1 is the retry timeout, scheduled two minutes after a resultCode 2 result:
 * it cancels the download and replaces notification 1999 with a network-error failure. Message 2
 * comes from the stop button: it marks the shared instance cancelled, cancels the download, waits
 * one second and removes notification 1999.
 */
package com.daldato.sync.autoUpdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.daldato.appupdate.UpdateManager;
import com.daldato.sync.R;
import com.daldato.sync.ui.DXSyncUI;

class UpdateHandler extends Handler {
    final AutoUpdate autoUpdate;

    UpdateHandler(AutoUpdate autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case AutoUpdate.AUTOUPDATE_MESSAGE_ID: {
                // Drops any duplicate timeout still queued, so the failure notice is posted once.
                this.removeMessages(AutoUpdate.AUTOUPDATE_MESSAGE_ID);
                // updateManager is fetched again if unset, as when AutoUpdate was made with the
                // public constructor.
                if (autoUpdate.updateManager == null) {
                    autoUpdate.updateManager = UpdateManager.getInstance(autoUpdate.context
                            .getApplicationContext());
                }
                autoUpdate.updateManager.cancelDownload();
                CharSequence contentTitle;
                CharSequence contentText;
                PendingIntent contentIntent = null;
                Context cxt = autoUpdate.context.getApplicationContext();
                autoUpdate.notificationManager = (NotificationManager) cxt
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                CharSequence tickerText = cxt
                        .getString(R.string.statusbar_update_failed);
                long when = System.currentTimeMillis();
                // A new notification replaces the progress one, so the no-clear flag and progress
                // layout are gone, and FLAG_AUTO_CANCEL lets a tap dismiss it.
                autoUpdate.notification = new Notification(
                        R.drawable.sync_icon_statusbar, tickerText, when);
                autoUpdate.notification.ledARGB = 0xff0000ff;
                autoUpdate.notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                autoUpdate.notification.flags |= Notification.FLAG_AUTO_CANCEL;
                contentTitle = cxt
                        .getString(R.string.statusbar_update_failed);
                contentIntent = PendingIntent.getActivity(cxt, 0,
                        new Intent(cxt, DXSyncUI.class), 0);
                contentText = cxt
                        .getString(R.string.statusbar_update_network_error);
                autoUpdate.notification.setLatestEventInfo(cxt, contentTitle,
                        contentText, contentIntent);
                autoUpdate.notificationManager.notify(1999,
                        autoUpdate.notification);

                break;
            }
            case AutoUpdate.CANCEL_DOWNLOAD: {
                // The flag makes the next onProgress call return without re-posting the
                // notification removed below.
                autoUpdate.instance.cancelled = true;
                if (autoUpdate.updateManager == null) {
                    autoUpdate.updateManager = UpdateManager.getInstance(autoUpdate.context
                            .getApplicationContext());
                }
                autoUpdate.updateManager.cancelDownload();

                try {
                    // Sleeps on this handler's thread, holding up every other message on its
                    // Looper for one second before the notification is removed.
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {

                }
                Context cxt = autoUpdate.context.getApplicationContext();
                autoUpdate.notificationManager = (NotificationManager) cxt
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                autoUpdate.notificationManager.cancel(1999);
                break;
            }
            default:
                break;
        }
    }
}
