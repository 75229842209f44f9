/*
 * Picks the dialog for a tapped data row: contacts, SMS and call log use types 0, 2 and 1, and
 * each opens a different dialog id when the sync manager reports pending changes for that type.
 */
package com.daldato.sync.ui;

import android.view.View;

class DialogButtonClickListener implements View.OnClickListener {
    final DXSyncUI ui;

    DialogButtonClickListener(DXSyncUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View view) {
        // A view that matches none of the three rows shows no dialog.
        if (view.equals(ui.contactLayout)) {
            if (ui.syncManager.hasPendingChanges(0)) {
                ui.showDialog(10);
            } else {
                ui.showDialog(3);
            }
        } else if (view.equals(ui.smsLayout)) {
            if (ui.syncManager.hasPendingChanges(2)) {
                ui.showDialog(11);
            } else {
                ui.showDialog(4);
            }
        } else if (view.equals(ui.callLogLayout)) {
            if (ui.syncManager.hasPendingChanges(1)) {
                ui.showDialog(12);
            } else {
                ui.showDialog(5);
            }
        }
    }
}
