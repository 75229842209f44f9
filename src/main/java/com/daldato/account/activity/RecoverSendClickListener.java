/*
 * Send button of the phone lookup prompt. It closes the prompt, then starts
 * RetrievePasswordSendCodeTask with the account name and phone number held by the lookup task.
 */
package com.daldato.account.activity;

import android.content.DialogInterface;

class RecoverSendClickListener implements DialogInterface.OnClickListener {

    final PhoneLookupTask task;

    RecoverSendClickListener(PhoneLookupTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        RetrievePasswordSendCodeTask resetAccountTask = new RetrievePasswordSendCodeTask(task.activity);
        // execute returns the running task, which is stored in the activity's codeTask.
        task.activity.codeTask = resetAccountTask.execute(new String[] {task.accountName, task.phoneNumber});
    }
}
