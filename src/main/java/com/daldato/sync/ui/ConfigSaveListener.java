/*
 * Dialog button handler that reopens the restore flow, passing the item and the three checked
 * flags stored on its RestoreClickListener to that listener's fragment.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;

class ConfigSaveListener implements DialogInterface.OnClickListener {

    final RestoreClickListener request;

    ConfigSaveListener(RestoreClickListener request) {
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        request.fragment.showRestoreDialog(request.item, request.contactChecked, request.smsChecked, request.callLogChecked);

    }

}
