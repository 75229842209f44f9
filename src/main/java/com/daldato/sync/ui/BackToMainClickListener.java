/*
 * Click handler that first runs the activity's own back-press handling and then starts the
 * DXSyncUI screen, using that same activity as the context.
 */
package com.daldato.sync.ui;

import android.content.Intent;
import android.view.View;

class BackToMainClickListener implements View.OnClickListener {

    final BackupAndRestoreActivity activity;

    BackToMainClickListener(BackupAndRestoreActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
        Intent intent = new Intent(activity, DXSyncUI.class);
        activity.startActivity(intent);
    }
}
