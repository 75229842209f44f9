/*
 * Turns integer message codes into UI changes on the main screen: toasts, the backup tip banner,
 * per-row restore progress, the sync-finished and update dialogs, and screen launches. The
 * message's what selects the action, arg1 mostly carries a row index or a value, and arg2 carries
 * an extra count. Each case wraps its work in its own try block and returns, so a failed view
 * update ends only that message, and any code not matched here is passed to SyncDialogHelper.
 * Several cases read or replace the dialog fields held by the screen, which later cases test to
 * see whether a dialog is already showing.
 */
package com.daldato.sync.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldato.sync.R;
import com.daldato.sync.SyncDialogHelper;
import com.daldato.sync.worker.RequestQueue;
import com.daldato.sync.utils.NotificationUtil;
import com.daldato.sync.widget.CustomAlertBuilder;

class UiMessageHandler extends Handler {
    /**
     * The screen whose views, managers, flags and dialog fields every case reads and changes.
     */
    final DXSyncUI ui;

    UiMessageHandler(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void handleMessage(Message msg) {
        int op = msg.what;
        // arg1 serves as the row index, called mode, for the 72x progress codes and as plain data
        // for others such as 53, 107 and 112.
        int mode = msg.arg1;

        // Any message whose arg1 is 3 is dropped here before its code is looked at, so no case
        // below ever sees mode 3.
        if (mode == 3) {
            return;
        }

        try {
            switch (op) {
                // Feedback was sent: a toast, and the feedback input is emptied.
                case 51:
                    try {
                        Toast.makeText(ui, R.string.toast_feedback_send, Toast.LENGTH_SHORT).show();
                        ui.feedbackInput.setText("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Feedback was not sent: only a toast, so the typed text stays in the input for
                // another try.
                case 52:
                    try {
                        Toast.makeText(ui, R.string.toast_feedback_not_send, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Shows the backup tip banner posted by SyncStateCheckThread: arg1 -2 picks the
                // first-use text, and any other value is the day count put into the suggestion
                // string, so 14 shows that text with 14 filled in.
                case 53:
                    try {
                        int days = msg.arg1;
                        ui.backupTipView.setVisibility(View.VISIBLE);
                        if (days == -2) {
                            ui.backupTipView.setText(R.string.sync_tip_first_time_use);
                        } else {
                            ui.backupTipView.setText(ui.getString(R.string.sync_tip_suggest_to_backup, days));
                        }
                        // The fade-in animation is kept on the screen and its listener is given
                        // this handler, so the step after the fade-in can reach back here.
                        ui.slideAnimation =
                                AnimationUtils.loadAnimation(ui, R.anim.anim_alpha_show);
                        ui.slideAnimation.setAnimationListener(new AnimationEndListener(this));
                        ui.backupTipView.startAnimation(ui.slideAnimation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Fades the tip banner out; the animation is kept in the screen's fadeAnimation
                // field and its listener is given this handler.
                case 54:
                    try {
                        ui.fadeAnimation =
                                AnimationUtils.loadAnimation(ui, R.anim.anim_alpha_disappear);
                        ui.fadeAnimation.setAnimationListener(new HideTipAnimationListener(this));
                        ui.backupTipView.startAnimation(ui.fadeAnimation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Opens the wireless settings through the screen.
                case 101:
                    try {
                        ui.openWirelessSettings();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Tells the screen that sync has started.
                case 104:
                    try {
                        ui.onSyncStarted();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case 106:
                    try {
                        // Sync is resumed before the resumed callback runs, so the UI change
                        // follows the manager's new state.
                        ui.syncManager.resumeSync();
                        ui.onSyncResumed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Codes 107, 108 and 109 update the contact, SMS and call-log rows, indices 0, 2
                // and 1, and pass arg1 and arg2 through unchanged.
                case 107:
                    try {
                        ui.updateRow(0, msg.arg1, msg.arg2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case 108:
                    try {
                        ui.updateRow(2, msg.arg1, msg.arg2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case 109:
                    try {
                        ui.updateRow(1, msg.arg1, msg.arg2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Codes 111 and 811 are consumed with no action, which also keeps them out of
                // SyncDialogHelper in the default branch.
                case 111:
                case 811:
                    return;
                // arg1 names the row to sync; the flags are the same pair used when the 727, 730
                // and 732 stages end.
                case 112:
                    try {
                        ui.getRow(msg.arg1).startSyncWithFlags(true, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Builds the sync-finished summary from the queue's pending counts; returning
                // while finishDialog is showing keeps a second copy from stacking on top.
                case 200: {
                    int[] counts;
                    try {
                        if (ui.finishDialog != null && ui.finishDialog.isShowing()) {
                            return;
                        }

                        counts = RequestQueue.getInstance(ui).pendingCounts();

                        // While the screen is not resumed, the dialog waits for onResume, which
                        // shows the shared pending counts (the queue counted the items already).
                        if (!ui.resumed) {
                            ui.dialogShown = true;
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    try {
                        LayoutInflater inflater = (LayoutInflater) ui.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        CustomAlertBuilder builder = new CustomAlertBuilder(ui);
                        builder.setHappyTitle(R.string.dlg_finish_sync_title);

                        View v = inflater.inflate(R.layout.dlg_finish_sync, null);
                        // MAX follows the array length, so the reset loop below covers every entry
                        // even though only indices 0, 1 and 2 are shown.
                        int MAX = counts.length;

                        TextView label = (TextView) v.findViewById(R.id.dlg_finish_sync_item_con);
                        TextView value = (TextView) v.findViewById(R.id.dlg_finish_sync_item_value_con);
                        // A type whose count is 0 or less has its label and value hidden, so
                        // counts {3, 0, 5} show contacts 3 and SMS 5 and hide the call-log line.
                        if (counts[0] > 0) {
                            label.setText(ui.getTypeName(0));
                            value.setText(String.valueOf(counts[0]));
                            label.setVisibility(View.VISIBLE);
                            value.setVisibility(View.VISIBLE);
                        } else {
                            label.setVisibility(View.GONE);
                            value.setVisibility(View.GONE);
                        }

                        label = (TextView) v.findViewById(R.id.dlg_finish_sync_item_sms);
                        value = (TextView) v.findViewById(R.id.dlg_finish_sync_item_value_sms);
                        if (counts[2] > 0) {
                            label.setText(ui.getTypeName(2));
                            value.setText(String.valueOf(counts[2]));
                            label.setVisibility(View.VISIBLE);
                            value.setVisibility(View.VISIBLE);
                        } else {
                            label.setVisibility(View.GONE);
                            value.setVisibility(View.GONE);
                        }

                        label = (TextView) v.findViewById(R.id.dlg_finish_sync_item_call);
                        value = (TextView) v.findViewById(R.id.dlg_finish_sync_item_value_call);
                        if (counts[1] > 0) {
                            label.setText(ui.getTypeName(1));
                            value.setText(String.valueOf(counts[1]));
                            label.setVisibility(View.VISIBLE);
                            value.setVisibility(View.VISIBLE);
                        } else {
                            label.setVisibility(View.GONE);
                            value.setVisibility(View.GONE);
                        }

                        // Every entry of the array from pendingCounts is set back to 0 once its
                        // values have been copied into the text views.
                        for (int i = 0; i < MAX; i++) {
                            counts[i] = 0;
                        }

                        // The never-show area toggles the notify-deleting setting, and the OK and
                        // detail buttons get their own listeners built on this handler.
                        final RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dlg_finish_sync_never_show_click_area);
                        layout.setOnClickListener(new NeverShowClickListener(this, layout));
                        builder.setView(v);
                        builder.setPositiveButton(R.string.dlg_ok, new ClearDataListener(this));
                        builder.setNegativeButton(R.string.dlg_detail, new ConfirmMessageListener(this));

                        // The dialog is stored before it is shown, so the guard at the top of this
                        // case sees it on the next 200 message.
                        ui.finishDialog = builder.create();
                        ui.finishDialog.show();
                    } catch (Exception e) {
                    }
                    return;
                }
                // Restore start: any old progress dialog is dismissed first so only one spinner
                // remains, notifications are cleared, a new spinner dialog is stored in
                // progressDialog, and the queue is started with ui.mainHandler passed to it.
                case 201:
                    try {
                        if (ui.progressDialog != null && ui.progressDialog.isShowing()) {
                            ui.progressDialog.dismiss();
                        }

                        NotificationUtil.cancelNotifications(ui);
                        CustomAlertBuilder builder = new CustomAlertBuilder(ui);
                        builder.setTitle(R.string.backup_dlg_initializing_restore_downloading);
                        builder.showProgressCircle("");
                        ui.progressDialog = builder.create();
                        ui.progressDialog.show();

                        // continue init restore
                        RequestQueue.getInstance(ui).startSync(ui.mainHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Unstable network: a toast, then control falls into 203; only a failure to show
                // the toast returns early and skips the configuration screen.
                case 202:
                    try {
                        Toast.makeText(ui, R.string.network_instable, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // falls through to the restore configuration screen
                case 203:
                    // Dismisses the restore spinner left by 201, then opens ConfigRecoverActivity
                    // in a new task with loadnew set to true.
                    try {
                        if (ui.progressDialog != null && ui.progressDialog.isShowing()) {
                            ui.progressDialog.dismiss();
                        }

                        Intent i = new Intent(ui, ConfigRecoverActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("loadnew", true);
                        ui.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Background data is off: sync is paused first, and the prompt is built only while
                // ui.tipDialog is null, so while that field stays set, later 601 messages only
                // pause sync.
                case 601:
                    try {
                        ui.syncManager.pauseSync();

                        if (ui.tipDialog == null) {
                            CustomAlertBuilder builder = new CustomAlertBuilder(ui);
                            builder.setTitle(R.string.dlg_background_data_disabled_title);
                            builder.setMessage(R.string.dlg_background_data_disabled_msg);
                            builder.setPositiveButton(R.string.dlg_background_data_disabled_enable, new ConfirmDialogListener(this));
                            builder.setNegativeButton(R.string.dlg_no, new ConfirmDismissListener(this));

                            ui.tipDialog = builder.create();
                            ui.tipDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Codes 721 and 722 show row arg1's progress view with stage 1; 723 to 726 below
                // show stages 2 to 5.
                case 721:
                case 722:
                    try {
                        ui.backupHelper.showProgress(mode);
                        ui.backupHelper.showStageText(mode, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case 723:
                    try {
                        // The syncing check means a row already in its syncing state is not
                        // switched again on every stage message.
                        SyncModeRow row = ui.getRow(mode);
                        if (!row.syncing) {
                            row.showSyncing();
                        }
                        ui.backupHelper.showStageText(mode, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case 724:
                    try {
                        SyncModeRow row = ui.getRow(mode);
                        if (!row.syncing) {
                            row.showSyncing();
                        }
                        ui.backupHelper.showStageText(mode, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case 725:
                    try {
                        SyncModeRow row = ui.getRow(mode);
                        if (!row.syncing) {
                            row.showSyncing();
                        }
                        ui.backupHelper.showStageText(mode, 4);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case 726:
                    try {
                        SyncModeRow row = ui.getRow(mode);
                        if (!row.syncing) {
                            row.showSyncing();
                        }
                        ui.backupHelper.showStageText(mode, 5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Stage end for 727, 730 and 732: progress is hidden, then the row's worker is
                // started before startSyncWithFlags, in that order for each of these codes.
                case 727:
                case 730:
                case 732:
                    try {
                        ui.backupHelper.hideProgress(mode);
                        ui.getRow(mode).startSyncWorker();
                        ui.getRow(mode).startSyncWithFlags(true, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Passes arg2 as the count to advanceProgress for row arg1.
                case 728:
                    try {
                        int count = msg.arg2;
                        ui.backupHelper.advanceProgress(mode, count);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Code 729 hides row arg1's progress view, and 731 below shows it again, both
                // without changing the stage text.
                case 729:
                    try {
                        ui.backupHelper.hideProgress(mode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case 731:
                    try {
                        ui.backupHelper.showProgress(mode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Logs the account out through the sync manager, passing the screen.
                case 971:
                    try {
                        ui.syncManager.logout(ui);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                // Update-check result: only result 2 reaches the dialog, and every other result
                // returns silently. On a screen that is not resumed, the bundle is kept in
                // pendingArgs with pendingUpdate set, so no dialog is created on a hidden screen.
                case 1002: {
                    Bundle b;
                    try {
                        b = msg.getData();
                        int result = b.getInt("result");

                        switch (result) {
                            case 2:
                                if (!ui.resumed) {
                                    ui.pendingUpdate = true;
                                    ui.pendingArgs = b;
                                    return;
                                }
                                break;
                            default:
                                return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    try {
                        Dialog dialog = null;

                        // Priority, new version code, name and description come straight from the
                        // bundle, and a null from createUpdateDialog means nothing is shown.
                        dialog = ui.createUpdateDialog(b.getInt("priority"), b.getInt("newVersionCode"), b.getString("newVersionName"),
                                b.getString("description"));
                        if (dialog != null) {
                            dialog.show();
                        }
                    } catch (Exception e) {
                    }
                    return;
                }
                // Any code not handled above, including unknown ones, goes to SyncDialogHelper
                // together with the main handler.
                default:
                    SyncDialogHelper.handleMessage(msg, ui, ui.mainHandler);
            }
        } catch (Exception e) {
            // The outer catch covers anything thrown outside a case's own try, such as a failure
            // in SyncDialogHelper in the default branch.
            e.printStackTrace();
        }
    }
}
