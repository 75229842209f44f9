/*
 * On click, posts message 5 with the owner's slot id in arg1 to the holder's handler. This
 * listener does not dismiss the dialog.
 */
package com.daldato.sync.ui;

import android.content.DialogInterface;
import android.os.Message;

class SendSlotMessageListener implements DialogInterface.OnClickListener {
    final ReplaceSlotClickListener owner;

    SendSlotMessageListener(ReplaceSlotClickListener listener) {
        owner = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        Message message = new Message();
        message.what = 5;
        message.arg1 = owner.slot.slotId;
        owner.holder.handler.sendMessage(message);
    }
}
