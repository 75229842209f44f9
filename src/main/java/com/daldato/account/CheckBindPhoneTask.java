/*
 * Checks in the background whether the account has a bound phone and, if so, whether this SIM is
 * the bound one. checkBindPhone reduces the outcome to 0 for bound, 556 for none and 569 for any
 * server or network error, keeping the number and SIM flag in fields. On the main thread the
 * result is applied to the manager only while the task is current, moving its status to 4, 3 or 1.
 */
package com.daldato.account;

import android.text.TextUtils;

import com.prilelor.client.api.NebulaException;

class CheckBindPhoneTask extends BindTask {

    String bindedNumber;

    boolean thisSimBinded;

    public CheckBindPhoneTask(BindPhoneManager manager, String accountName) {
        super(manager, accountName);
    }

    protected Integer checkBindPhone(Void... param) {
        int ret = 0;

        try {
            bindedNumber = BindPhoneManager.queryPhone(manager.context, accountName);
            if (TextUtils.isEmpty(bindedNumber)) {
                // no phone bound to the account
                ret = 556;
            } else {
                thisSimBinded = manager.checkThisSimBinded();
                ret = 0;
            }
        } catch (NebulaException e) {
            e.printStackTrace();
            ret = 569;
        }

        return ret;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return checkBindPhone(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onCheckResult(result);
    }

    protected void onCheckResult(Integer result) {
        if (isStale()) {
            switch (result) {
                case 0:
                    manager.bindedPhone = bindedNumber;
                    manager.thisSimBinded = thisSimBinded;
                    manager.notifyStatus(4);
                    break;
                case 556:
                    manager.notifyStatus(3);
                    break;
                case 569:
                    manager.notifyStatus(1);
                    break;
                default:
                    manager.callback.onCode(result);
                    break;
            }
        }
    }
}
