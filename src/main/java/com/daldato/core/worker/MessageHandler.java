package com.daldato.core.worker;

import android.os.Handler;
import android.os.Message;

/** StatController's messages: 0 sends store "r", 1 store "o" over Wi-Fi, 2 store "o" over any network. */
class MessageHandler extends Handler {

    final StatController owner;

    MessageHandler(StatController owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored.
        switch (msg.what) {
            case 0:
                owner.retryPending();
                break;
            case 1:
                owner.reportIfDue(0);
                break;
            case 2:
                owner.reportIfDue(1);
                break;
        }
    }
}
