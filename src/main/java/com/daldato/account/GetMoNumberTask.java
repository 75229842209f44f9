/*
 * Fetches from the server, by verify code and the selected slot's subscriber ID, the number the
 * verification SMS must go to. The result is 0 on success, 571 when the server reports 571, and
 * 569 for any other failure, unexpected runtime exceptions included. While the task is current, a
 * fetched number is cached in the manager and each result goes to onNumberReady with that number,
 * or null after a failure.
 */
package com.daldato.account;

import com.prilelor.client.api.NebulaException;
import com.daldato.account.net.CloudConnector;

import java.io.IOException;
import java.net.URISyntaxException;

class GetMoNumberTask extends BindTask {

    private String verifyCode = null;

    private String moNumber = null;

    public GetMoNumberTask(BindPhoneManager manager, String accountName, String verifyCode) {
        super(manager, accountName);
        this.verifyCode = verifyCode;
    }

    protected Integer getMoNumber(Void... param) {
        boolean succeeded = false;
        try {
            moNumber = CloudConnector.getInstance(manager.context).queryImsi(
                    verifyCode, manager.numberStore.getSubscriberIdForSlot(manager.selectedSlot));
            succeeded = true;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NebulaException e) {
            if (e.getErrorCode() == 571) {
                return 571;
            }
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return succeeded ? 0 : 569;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return getMoNumber(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onGetMoNumberResult(result);
    }

    protected void onGetMoNumberResult(Integer result) {
        if (isStale()) {
            switch (result) {
                case 0:
                    manager.moNumber = moNumber;
                    break;
            }
            manager.callback.onNumberReady(moNumber, result);
        }
    }
}
