/*
 * Click handler that opens BackupAndRestoreActivity from the main screen with an explicit intent
 * that carries no extras.
 */
package com.daldato.sync.ui;

import android.content.Intent;
import android.view.View;

class OpenBackupRestoreListener implements View.OnClickListener {
    final DXSyncUI ui;

    OpenBackupRestoreListener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(ui, BackupAndRestoreActivity.class);
        ui.startActivity(intent);
    }
}
