/*
 * Turns the update-check answer from UpdateManager into one message with what 1002 on AutoUpdate's
 * callbackHandler, whose bundle holds AUTOUPDATE_RESULT as ERROR, NO_UPDATE or SUCCESS. When
 * callbackHandler is null, the message is dropped.
 */
package com.daldato.sync.autoUpdate;

import android.os.Bundle;
import android.os.Message;

import com.daldato.appupdate.CheckUpdateCallback;

import java.util.Map;

class UpdateResultCallback implements CheckUpdateCallback {
    final AutoUpdate autoUpdate;

    UpdateResultCallback(AutoUpdate autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onError() {
        Message message = new Message();
        // Errors and no-update answers use the same what 1002 as results, so receivers tell them
        // apart only by the AUTOUPDATE_RESULT value.
        message.what = 1002;
        Bundle bundle = new Bundle();
        bundle.putInt(AutoUpdate.AUTOUPDATE_RESULT, AutoUpdate.AUTOUPDATE_ERROR);
        message.setData(bundle);
        if (autoUpdate.callbackHandler != null) {
            autoUpdate.callbackHandler.sendMessage(message);
        }
    }

    @Override
    public void onNoUpdate() {
        Message message = new Message();
        message.what = 1002;
        Bundle bundle = new Bundle();
        bundle.putInt(AutoUpdate.AUTOUPDATE_RESULT, AutoUpdate.AUTOUPDATE_NO_UPDATE);
        message.setData(bundle);
        if (autoUpdate.callbackHandler != null) {
            autoUpdate.callbackHandler.sendMessage(message);
        }
    }

    @Override
    public void onResult(int newVersionCode, String newVersionName,
            String description, int priority, Map extra) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        message.what = 1002;
        // A new code must be strictly higher than the installed one: with 12 installed, 12 reports
        // NO_UPDATE and 13 reports SUCCESS. Only SUCCESS adds the version number, name,
        // description and priority under their keys.
        if (newVersionCode <= autoUpdate.currentVersionCode) {
            bundle.putInt(AutoUpdate.AUTOUPDATE_RESULT, AutoUpdate.AUTOUPDATE_NO_UPDATE);
        } else {
            bundle.putInt(AutoUpdate.AUTOUPDATE_RESULT, AutoUpdate.AUTOUPDATE_SUCCESS);
            bundle.putInt(AutoUpdate.AUTOUPDATE_NEW_VERSION_NUM, newVersionCode);
            bundle.putString(AutoUpdate.AUTOUPDATE_NEW_VERSION_NAME, newVersionName);
            bundle.putString(AutoUpdate.AUTOUPDATE_DESCRIPTION, description);
            bundle.putInt(AutoUpdate.AUTOUPDATE_FORCE, priority);
        }
        message.setData(bundle);
        if (autoUpdate.callbackHandler != null) {
            autoUpdate.callbackHandler.sendMessage(message);
        }
    }
}
