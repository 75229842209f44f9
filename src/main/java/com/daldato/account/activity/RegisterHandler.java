/*
 * Message handler for RegisterActivity that records the what value of messages 1001, 1002 and 1003
 * in requestCode. Only 1003 also shows the duplicated-account error on the name field.
 */
package com.daldato.account.activity;

import android.os.Handler;
import android.os.Message;

import com.daldato.sync.R;

class RegisterHandler extends Handler {

    final RegisterActivity activity;

    RegisterHandler(RegisterActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // A what value outside these three leaves requestCode unchanged.
        switch (msg.what) {
        case 1001:
            activity.requestCode = 1001;
            break;
        case 1002:
            activity.requestCode = 1002;
            break;
        case 1003:
            activity.requestCode = 1003;
            activity.showNameError(R.string.error_account_duplicated);
            break;
        }
    }
}
