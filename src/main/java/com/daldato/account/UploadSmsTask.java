/*
 * Sends the verification SMS from the selected slot, then polls the server until the account's
 * bound phone matches this SIM. doUpload first gets the connector, returning 569 on failure, then
 * sends once; a sent message is published as progress 1761, which the main thread records as
 * lastSendTime. Polling ends with 0, 556 or 569. onResult applies the outcome to the manager's
 * status and progress only while the task is current.
 */
package com.daldato.account;

import com.prilelor.client.api.NebulaException;
import com.daldato.account.net.CloudConnector;

import java.io.IOException;
import java.net.URISyntaxException;

class UploadSmsTask extends BindTask {
    private String verifyCode = null;

    private String response = null;

    public UploadSmsTask(BindPhoneManager manager, String accountName,
            String verifyCode) {
        super(manager, accountName);
        this.verifyCode = verifyCode;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return doUpload(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        onProgress(progress);
    }

    protected Integer doUpload(Void... param) {
        // Subscriber ID of the selected slot; verifyPhone later compares the server's bound phone
        // against it.
        String number = manager.numberStore.getSubscriberIdForSlot(manager.selectedSlot);
        boolean sent = false;
        CloudConnector cloudConnector;

        try {
            cloudConnector = CloudConnector.getInstance(manager.context);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return 569;
        } catch (IOException e) {
            e.printStackTrace();
            return 569;
        } catch (NebulaException e) {
            e.printStackTrace();
            return 569;
        }

        // Result of a failed send: stays 1762 unless sendVerifySms reported 571.
        int failure = 1762;
        try {
            // The body runs once, so a failed send is not retried.
            for (int i = 0; i < 1; i++) {
                try {
                    sent = BindPhoneManager.sendVerifySms(manager.context,
                            cloudConnector, manager.moNumber, verifyCode,
                            manager.selectedSlot);
                } catch (NebulaException e) {
                    // 571: the SIM's IMSI is unknown
                    if (e.getErrorCode() == 571) {
                        failure = 571;
                    }
                    e.printStackTrace();
                }
            }
        } finally {
            if (sent) {
                publishProgress(1761);
            } else {
                // Returning from finally discards any exception thrown in the try, so a failed
                // send yields 571 without an IMSI and 1762 otherwise.
                return failure;
            }
        }

        boolean gotResponse = false;
        // Because the check post-increments, the body runs up to 31 times, about 7.75 minutes of
        // sleep: after pass 31 it compares 30 < 30.
        final int loopCount = 30;
        int loopIndex = 0;
        try {
            do {
                // Sleep 15 seconds
                Thread.sleep(1000 * 15);

                try {
                    response = BindPhoneManager.queryPhone(manager.context,
                            accountName);
                    // A different bound number, or one the server does not confirm for this SIM,
                    // keeps the polling going.
                    if (response != null
                            && cloudConnector.verifyPhone(response, number)) {
                        return 0;
                    }
                    // Records that the last query answered, so a null answer on the final pass
                    // yields 556.
                    gotResponse = true;
                } catch (NebulaException e) {
                    e.printStackTrace();
                    gotResponse = false;
                }
            } while (loopIndex++ < loopCount && isStale());
        } catch (InterruptedException e) {
            // interrupted: stop polling
        }

        // Example: if the last query returned null the result is 556; if it returned another
        // number or threw, 569.
        return gotResponse && response == null ? 556 : 569;
    }

    protected void onProgress(Integer... progress) {
        // Progress of a cancelled task, or for an account that is no longer current, is dropped.
        if (isStale()) {
            // doUpload publishes only 1761; any other value is reported as 1762.
            switch (progress[0]) {
                case 1761: {
                    manager.lastSendTime = System.currentTimeMillis();
                    manager.callback.onCode(1761);
                    break;
                }
                default: {
                    manager.callback.onCode(1762);
                    break;
                }
            }
        }
    }

    protected void onResult(Integer result) {
        if (isStale()) {
            switch (result) {
                case 0:
                    // Success reaches the callback only through the status change, not through
                    // onCode.
                    manager.bindedPhone = response;
                    manager.thisSimBinded = true;
                    manager.updateStatus(4, 102);
                    return;

                case 556:
                    manager.updateStatus(3, 103);
                    return;

                case 569:
                case 571:
                case 1762:
                    // A failure falls back to status 4 when a bound phone was already known,
                    // otherwise resets to 1, and the code then goes to onCode.
                    if (manager.bindedPhone != null) {
                        manager.updateStatus(4, 103);
                    } else {
                        manager.updateStatus(1, -1);
                    }
                    break;
            }

            manager.callback.onCode(result);
        }
    }
}
