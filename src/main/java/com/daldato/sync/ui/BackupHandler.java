/*
 * Turns integer message codes, sent by worker threads, into changes on the backup and restore
 * screen: list refreshes, progress dialog text and percent, result dialogs, and the start of the
 * next backup or restore step. The no-argument Handler constructor binds it to the looper of the
 * thread that creates it, so every case runs there. The four progress fields keep the last
 * progress state from one message to the next. Cases that show a result dialog first check
 * activity.active: if it is true the dialog appears at once, and otherwise a show flag is set on
 * the activity. The whole switch sits inside one try, so an exception only skips the rest of its
 * own case.
 */
package com.daldato.sync.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daldato.sync.R;
import com.daldato.sync.widget.CustomAlertBuilder;
import com.daldato.sync.model.backup.BackupEntry;

import java.util.HashMap;

class BackupHandler extends Handler {
    int progressCurrent;
    int progressTotal;
    int progressType;
    String progressText;
    final BackupAndRestoreActivity activity;

    BackupHandler(BackupAndRestoreActivity activity) {
        super();
        progressText = "";
        // progressTotal starts at 1, not 0. Case 201 divides by it without a zero check, and it
        // only gets a new value there when progressType is 0, 1 or 2.
        progressTotal = 1;
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        // Only case 11 uses this inflater, to build the note-editing view.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            switch (msg.what) {
                case 2:
                    activity.localView.showCounts();
                    break;
                case 3:
                    // A failure to reload the list is printed and ignored, so the handler keeps
                    // running.
                    try {
                        activity.loadBackupList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Case 105 closes the progress dialog, reloads the local counts and then shows
                // managed dialog 1, or sets showRestoreDialog when the activity is not active.
                case 105:
                    try {
                        if (activity.progressDialog != null) {
                            activity.progressDialog.dismiss();
                        }
                        activity.localView.loadCounts();
                        if (activity.active) {
                            try {
                                // removeDialog drops any cached instance of dialog 1, so
                                // showDialog builds it again instead of reusing the old one; an
                                // error here is ignored.
                                activity.removeDialog(1);
                            } catch (Exception e) {}

                            activity.showDialog(1);
                        } else {
                            activity.showRestoreDialog = true;
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 0:
                    // The value 5 is what case 1's formula, 5 - backups.length, gives when there
                    // are no backups.
                    activity.updateFootMessage(5);
                    activity.backupAdapter.notifyDataSetChanged();
                    activity.restoreAdapter.notifyDataSetChanged();
                    break;
                case 10:
                    // Case 10 copies the backups array into backupList and then falls through to
                    // case 1, which refreshes the footer, guide and adapters.
                    activity.backupList.clear();
                    activity.backupList.addAll(java.util.Arrays.asList(activity.backups));
                    // falls through
                case 1:
                    // For example, 3 backups give updateFootMessage(2). A null backups array
                    // throws here, and the outer catch handles it.
                    activity.updateFootMessage(5 - activity.backups.length);
                    activity.guideLayout.setVisibility(View.GONE);
                    activity.backupAdapter.notifyDataSetChanged();
                    activity.restoreAdapter.notifyDataSetChanged();
                    activity.updateLastBackupTime();
                    break;
                case 9:
                    // Case 9 is the empty state: the list is cleared, the footer shows 5 and the
                    // guide layout becomes visible.
                    activity.backupList.clear();
                    activity.updateFootMessage(5);
                    activity.guideLayout.setVisibility(View.VISIBLE);
                    activity.backupAdapter.notifyDataSetChanged();
                    activity.restoreAdapter.notifyDataSetChanged();
                    break;
                case 5:
                    // arg1 carries the backup id. The backup then starts with the stored restoreId
                    // and noteText.
                    activity.backupId = msg.arg1;
                    activity.startBackup(activity.restoreId, activity.backupId, activity.noteText);
                    activity.showBackupList();
                    break;
                // Case 6 is what BackupThread sends when performBackup returns 1. It closes any
                // progress, cancelling or confirm dialog before it shows dialog 0.
                case 6:
                    if (activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                    }
                    if (activity.cancellingDialog != null && activity.cancellingDialog.isShowing()) {
                        activity.cancellingDialog.dismiss();
                    }
                    if (activity.backupDialog != null && activity.backupDialog.isShowing()) {
                        activity.backupDialog.dismiss();
                    }
                    try {
                        if (activity.active) {
                            try {
                                activity.removeDialog(0);
                            } catch (Exception e) {}
                            activity.showDialog(0);
                        } else {
                            activity.showNoteDialog = true;
                        }
                    } catch (Exception e) {
                    }
                    // The list reload runs whether the dialog was shown, deferred through
                    // showNoteDialog, or failed.
                    activity.startLoadThread();
                    break;
                // Case 7 is what BackupThread sends when performBackup returns -1. The failure
                // dialog is shown now, or showBackupFailed is set for later.
                case 7:
                    if (activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                    }
                    if (activity.cancellingDialog != null && activity.cancellingDialog.isShowing()) {
                        activity.cancellingDialog.dismiss();
                    }
                    if (activity.backupDialog != null && activity.backupDialog.isShowing()) {
                        activity.backupDialog.dismiss();
                    }
                    try {
                        if (activity.active) {
                            activity.showNoNetworkDialog(R.string.backup_dlg_backup_failed_message, false);
                        } else {
                            activity.showBackupFailed = true;
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 14:
                    if (activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                    }
                    if (activity.cancellingDialog != null && activity.cancellingDialog.isShowing()) {
                        activity.cancellingDialog.dismiss();
                    }
                    if (activity.backupDialog != null && activity.backupDialog.isShowing()) {
                        activity.backupDialog.dismiss();
                    }
                    try {
                        // Unlike case 7, this failure dialog (sent for a result of -2) is shown
                        // without checking activity.active.
                        activity.showNoNetworkDialog(R.string.backup_dlg_backup_failed_server_backuping_message, false);
                    } catch (Exception e) {
                    }
                    break;
                case 13:
                    // Case 13, sent for a result of 2, only closes the cancelling dialog.
                    if (activity.cancellingDialog != null) {
                        activity.cancellingDialog.dismiss();
                    }
                    break;
                // Codes 103 and 106 share the same restore-failure path.
                case 103:
                case 106:
                    try {
                        if (activity.progressDialog != null) {
                            activity.progressDialog.dismiss();
                        }
                        if (activity.active) {
                            activity.showNoNetworkDialog(R.string.backup_dlg_restore_failed_message, false);
                        } else {
                            activity.showRestoreFailed = true;
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 101:
                    // RestoreThread sends this code with arg1 = fetch result, arg2 = slot id and
                    // obj = an int[3] of counts. A result of 0 goes on to the restore itself; any
                    // other value is treated as a failure.
                    int ret = msg.arg1;
                    int[] counts = (int[]) msg.obj;
                    if (ret == 0) {
                        activity.performRestore(msg.arg2, counts);
                    } else {
                        try {
                            if (activity.progressDialog != null) {
                                activity.progressDialog.dismiss();
                            }
                            if (activity.active) {
                                activity.showNoNetworkDialog(R.string.backup_dlg_restore_failed_message, false);
                            } else {
                                activity.showRestoreFailed = true;
                            }
                        } catch (Exception e) {
                        }
                        // cancelSync sits outside the inner try, so it runs even if showing the
                        // failure dialog threw.
                        activity.cancelSync();
                    }
                    break;
                case 200:
                    // Download progress: arg1 picks the data type (0 contacts, 2 SMS, 1 call log)
                    // and arg2 is the current item. For example, 30 of contactCount 120 sets the
                    // bar to 30*100/120 = 25.
                    progressType = msg.arg1;
                    progressCurrent = msg.arg2;
                    activity.showRestoreProgress();
                    if (progressType == 0) {
                        progressText = activity.getString(R.string.backup_dlg_downloading_contact);
                        progressTotal = activity.contactCount;
                    } else if (progressType == 2) {
                        progressText = activity.getString(R.string.backup_dlg_downloading_sms);
                        progressTotal = activity.smsCount;
                    } else if (progressType == 1) {
                        progressText = activity.getString(R.string.backup_dlg_downloading_calllog);
                        progressTotal = activity.callLogCount;
                    }
                    try {
                        // When the total is 0 the percent is left unchanged, but the label and the
                        // count text are still set.
                        if (progressTotal > 0) {
                            activity.progressDialog.setProgress(progressCurrent * 100 / progressTotal);
                        }
                        // The label is followed directly by the counts, for example the label then
                        // "30/120".
                        progressText += progressCurrent + "/" + progressTotal;
                        activity.progressDialog.setMessage(progressText);
                    } catch (Exception e) {
                    }
                    break;
                case 201:
                    // Restore progress uses the same type mapping with restoring labels. There is
                    // no zero check, so a total of 0 throws an ArithmeticException inside the
                    // inner try and the message is not updated.
                    progressType = msg.arg1;
                    progressCurrent = msg.arg2;
                    activity.showRestoreProgress();
                    if (progressType == 0) {
                        progressText = activity.getString(R.string.backup_dlg_restoring_contact);
                        progressTotal = activity.contactCount;
                    } else if (progressType == 2) {
                        progressText = activity.getString(R.string.backup_dlg_restoring_sms);
                        progressTotal = activity.smsCount;
                    } else if (progressType == 1) {
                        progressText = activity.getString(R.string.backup_dlg_restoring_calllog);
                        progressTotal = activity.callLogCount;
                    }
                    try {
                        activity.progressDialog.setProgress(progressCurrent * 100 / progressTotal);
                        progressText += progressCurrent + "/" + progressTotal;
                        activity.progressDialog.setMessage(progressText);
                    } catch (Exception e) {
                    }
                    break;
                case 100:
                    Bundle bundle = msg.getData();
                    // A new map for each message means that counts missing from this bundle do not
                    // carry over from an earlier restore.
                    activity.restoredCounts = new HashMap<String, Integer>();
                    if (bundle.containsKey("contact_count")) {
                        // Each of the three counts is copied only when its key is present in the
                        // bundle.
                        activity.restoredCounts.put("contact_count", bundle.getInt("contact_count"));
                    }
                    if (bundle.containsKey("sms_count")) {
                        activity.restoredCounts.put("sms_count", bundle.getInt("sms_count"));
                    }
                    if (bundle.containsKey("calllog_count")) {
                        activity.restoredCounts.put("calllog_count", bundle.getInt("calllog_count"));
                    }
                    activity.startRestore(msg.arg1, msg.arg2);
                    break;
                case 104:
                    try {
                        activity.showRestoreProgress();
                        activity.updateRestoreProgress();
                    } catch (Exception e) {
                    }
                    break;
                case 11:
                    // Case 11 builds the note-editing dialog from the slotid and note values in
                    // the bundle.
                    try {
                        CustomAlertBuilder builder = new CustomAlertBuilder(activity);
                        builder.setTitle(R.string.backup_dlg_title_edit_note);
                        View view = inflater.inflate(R.layout.dlg_add_note, (ViewGroup) activity
                                .findViewById(R.id.dlg_add_note_layout));
                        activity.noteEdit = (EditText) view.findViewById(R.id.dlg_add_note_edit_text);
                        activity.noteLengthText = (TextView) view.findViewById(R.id.dlg_add_note_text_length);
                        // The watcher is attached before setText, so it also sees the initial note
                        // text.
                        activity.noteEdit.addTextChangedListener(activity.noteWatcher);
                        builder.setView(view);
                        Bundle data = msg.getData();
                        final int slotId = data.getInt("slotid");
                        String note = data.getString("note");
                        activity.noteEdit.setText(note);
                        // This puts the cursor at the end of the note. A null note throws here,
                        // and the inner catch then skips the dialog.
                        activity.noteEdit.setSelection(note.length());
                        // The listener receives this handler and the slot id of the note being
                        // edited.
                        builder.setPositiveButton(R.string.dlg_yes, new NoteDialogListener(this, slotId));
                        builder.create().show();
                    } catch (Exception e) {
                    }
                    break;
                case 8:
                    // Case 8 sets the new label on the first entry whose slotId matches, in both
                    // backups and backupList at the same index. The loop is bounded by both
                    // lengths.
                    Bundle data = msg.getData();
                    int slotId = data.getInt("slotid");
                    String n = data.getString("note");
                    // When backups is null nothing changes and the adapters are not notified.
                    if (activity.backups != null) {
                        for (int i = 0; i < activity.backups.length && i < activity.backupList.size(); i++) {
                            if (activity.backups[i].slotId == slotId) {
                                activity.backups[i].label = n;
                                ((BackupEntry) activity.backupList.get(i)).label = n;
                                break;
                            }
                        }
                        activity.backupAdapter.notifyDataSetChanged();
                        activity.restoreAdapter.notifyDataSetChanged();
                    }
                    break;
                case 12:
                    try {
                        // arg1 is passed as the string resource for the dialog message.
                        activity.showNoNetworkDialog(msg.arg1, false);
                    } catch (Exception e) {
                    }
                    break;
                case 4:
                    // Backup progress is read from the bundle. progress_type maps 1 to contacts, 2
                    // to SMS and 4 to call log, and defaults to -1 when the key is missing, so
                    // nothing is updated in that case.
                    if (activity.progressDialog != null) {
                        data = msg.getData();
                        progressCurrent = data.getInt("progress_current");
                        progressTotal = data.getInt("progress_total");
                        progressType = data.getInt("progress_type", -1);
                        progressText = "";
                        if (progressType == 1) {
                            progressText = activity.getString(R.string.backup_dlg_backuping_contact);
                        } else if (progressType == 2) {
                            progressText = activity.getString(R.string.backup_dlg_backuping_sms);
                        } else if (progressType == 4) {
                            progressText = activity.getString(R.string.backup_dlg_backuping_calllog);
                        }
                        if (progressType > 0) {
                            try {
                                // Type 9 moves only the bar and keeps the previous message. Other
                                // positive types, such as 3, show the counts with no label. For
                                // example, 50 of 200 gives 25 percent.
                                if (progressType != 9) {
                                    progressText += progressCurrent + "/" + progressTotal;
                                    activity.progressDialog.setMessage(progressText);
                                }
                                // A total of 0 throws inside the inner try, which leaves the bar
                                // unchanged.
                                activity.progressDialog.setProgress(progressCurrent * 100 / progressTotal);
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
                case 102:
                    // Restore progress read from the bundle. Unlike case 4 it does not check
                    // progressDialog for null, and a missing type reads as 0, so only the counts
                    // are shown.
                    data = msg.getData();
                    progressCurrent = data.getInt("progress_current");
                    progressTotal = data.getInt("progress_total");
                    progressType = data.getInt("progress_type");
                    progressText = "";
                    if (progressType == 1) {
                        progressText = activity.getString(R.string.backup_dlg_restoring_contact);
                    } else if (progressType == 2) {
                        progressText = activity.getString(R.string.backup_dlg_restoring_sms);
                    } else if (progressType == 4) {
                        progressText = activity.getString(R.string.backup_dlg_restoring_calllog);
                    }
                    progressText += progressCurrent + "/" + progressTotal;
                    try {
                        activity.progressDialog.setProgress(progressCurrent * 100 / progressTotal);
                        activity.progressDialog.setMessage(progressText);
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // This outer catch prints errors from any case that has no inner try of its own, such
            // as cases 2, 5 and 8.
            e.printStackTrace();
        }
    }
}
