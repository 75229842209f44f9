/*
 * Draws sync progress bars for the sync screen, indexed by type 0 for contacts, 1 for call log and
 * 2 for SMS. Progress only grows: setProgress ignores values below the highest one recorded for a
 * type, and clearProgress resets that floor to the first step. showProgress must run before
 * anything is drawn, since it makes the bar visible and computes the heights it is drawn with;
 * hideProgress moves the bar to the last step, clears its floor and hides it. Showing a bar also
 * starts the monitor task when none is running.
 */
package com.daldato.sync.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daldato.sync.R;
import com.daldato.sync.SyncDialogHelper;

/**
 * Holds progress bars in sync UI
 */
class SyncProgressHolder {
    final DXSyncUI ui;
    int[] maxProgress;

    ImageView[] progressBars;
    ImageView[] progressBgs;
    private RelativeLayout[] containers;

    private int barOffset;
    private int progressHeight;
    private int containerHeight;

    public SyncProgressHolder(DXSyncUI ui) {
        this.ui = ui;
        maxProgress = new int[5];

        containers = new RelativeLayout[4];
        containers[0] = ui.contactLayout;
        containers[1] = ui.callLogLayout;
        containers[2] = ui.smsLayout;

        progressBars = new ImageView[4];
        progressBars[1] = (ImageView) ui.findViewById(R.id.calllog_progress);
        progressBars[2] = (ImageView) ui.findViewById(R.id.sms_progress);
        progressBars[0] = (ImageView) ui.findViewById(R.id.contact_progress);

        progressBgs = new ImageView[4];
        progressBgs[1] = (ImageView) ui
                .findViewById(R.id.calllog_progress_bg);
        progressBgs[2] = (ImageView) ui.findViewById(R.id.sms_progress_bg);
        progressBgs[0] = (ImageView) ui
                .findViewById(R.id.contact_progress_bg);

        // maxProgress starts at 0, so these calls keep it at 0 and draw only if a bar is already
        // shown.
        resetProgress(1);
        resetProgress(2);
        resetProgress(0);
    }

    public final void beginStage(int type) {
        showProgress(type);
        showStageText(type, ui.syncManager.getSyncCount(type));
    }

    public final void showProgress(int type) {
        progressBars[type].setVisibility(View.VISIBLE);
        progressBgs[type].setVisibility(View.VISIBLE);
        // These sizes are shared fields, so they hold the values of the type shown last, and
        // setProgress for any type draws with them.
        progressHeight = progressBars[type].getLayoutParams().height;
        containerHeight = containers[type].getLayoutParams().height;
        barOffset = containerHeight - progressHeight;

        SyncModeRow row = null;
        switch (type) {
            case 0:
                row = ui.contactRow;
                break;
            case 1:
                row = ui.callLogRow;
                break;
            case 2:
                row = ui.smsRow;
                break;
            default:
                return;
        }
        row.showSyncing();
        // A new monitor task starts only when none is running, so several categories share one
        // task.
        if (ui.syncTask == null || ui.syncTask.getStatus() != AsyncTask.Status.RUNNING) {
            ui.syncTask = new SyncMonitorTask(ui);
            ui.syncTask.execute();
        }

        // Draws the first step; if the recorded maximum is already higher nothing changes until
        // clearProgress.
        setProgress(type, SyncDialogHelper.PROGRESS_STEPS[0]);
    }

    public void hideProgress(int type) {
        // The last step is drawn before the floor is cleared, so the bar reaches its end before it
        // is hidden.
        setProgress(type, SyncDialogHelper.PROGRESS_STEPS[6]);
        clearProgress(type);
        progressBars[type].setVisibility(View.INVISIBLE);
        progressBgs[type].setVisibility(View.INVISIBLE);

        ui.getRow(type).startSyncTask();
    }

    /**
     * True only when the bar exists and is shown, SyncDialogHelper.isValidProgress returns false
     * for the value, and the value is above the recorded maximum.
     */
    public final boolean shouldAdvance(int type, int progress) {
        return progressBars[type] != null
                && progressBars[type].isShown()
                && !SyncDialogHelper.isValidProgress(progress)
                && progress > maxProgress[type];
    }

    public final void advanceProgress(int type, int progress) {
        if (shouldAdvance(type, progress)) {
            setProgress(type, progress);
        }
    }

    /**
     * parseProgressStage indexes PROGRESS_STEPS, which has at least 7 entries, and stages 1 to 5
     * also set the row's status text; case 5 runs on into default, which only breaks.
     */
    public final void showStageText(int type, int parseProgressStage) {
        setProgress(type, SyncDialogHelper.PROGRESS_STEPS[parseProgressStage]);
        SyncModeRow row = ui.getRow(type);

        switch (parseProgressStage) {
            case 1:
                row.syncStatus.setText(R.string.sync_stage_prepare);
                break;
            case 2:
                row.syncStatus.setText(R.string.sync_stage_apply_local);
                break;
            case 3:
                row.syncStatus.setText(R.string.sync_stage_uploading);
                break;
            case 4:
                row.syncStatus.setText(R.string.sync_stage_get_server);
                break;
            case 5:
                row.syncStatus.setText(R.string.sync_stage_restore);
            default:
                break;
        }
    }

    /**
     * Redraws at the current maximum without raising it.
     */
    public final void resetProgress(int type) {
        setProgress(type, maxProgress[type]);
    }

    public final void setProgress(int type, int progress) {
        // An equal value still redraws, which resetProgress depends on.
        if (progress >= maxProgress[type]) {
            maxProgress[type] = progress;
            ImageView progressBar = progressBars[type];
            if (progressBar.isShown()) {
                // Width is the percentage of 91.25% of screen width, for example on a 1080 px
                // screen progress 50 gives 1080 * 50 * 0.9125 / 100 = 492.75, cut to 492; height
                // runs from barOffset to containerHeight.
                progressBar.layout(0, barOffset, (int) (ui.screenWidth * progress * 0.9125 / 100),
                        containerHeight);
                // Copies the width just drawn into the layout params, so a later layout pass uses
                // it.
                fitWidth(progressBar);
            }
        }
    }

    public final void clearProgress(int type) {
        // Resets the floor to the first step so the next showProgress can draw from the start.
        maxProgress[type] = SyncDialogHelper.PROGRESS_STEPS[0];
    }

    public final void fitWidth(ImageView imageView) {
        imageView.getLayoutParams().width = imageView.getWidth();
    }
}
