/*
 * Coordinates binding a phone to an account through one shared manager that holds the flow's state
 * and starts three background tasks. A status from 1 to 5 drives resume: it starts a bound-phone
 * check, offers the SIM chooser and fetches the number to text, or only reports to the callback.
 * The tasks write their results into this object's package-private fields and report through
 * notifyStatus or updateStatus, which forward to the current callback. Call start with an account
 * before resume, because every task rejects an empty account name.
 */
package com.daldato.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.prilelor.client.api.NebulaException;
import com.daldato.account.device.DeviceManager;
import com.daldato.account.device.SimCardInfo;
import com.daldato.account.util.AsyncDialogUtils;
import com.daldato.account.net.CloudConnector;
import com.daldato.sync.R;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;

public class BindPhoneManager {
    private static BindPhoneManager instance = null;

    /**
     * Do-nothing callback used in place of null; several methods compare against it by identity to
     * skip work when no real listener is attached.
     */
    public static final BindPhoneCallback emptyCallback = new EmptyCallback();

    /**
     * Starts at 1 and returns to 1 on failure or account switch; checking sets 2, no bound phone
     * 3, bound 4, uploading 5.
     */
    private int status;

    /**
     * Last progress sent to the callback; notifyStatus keeps it, and UploadSmsTask sets 102, 103
     * or -1 with its final status.
     */
    private int bindingProgress;

    /**
     * Number the verification SMS goes to, cached after GetMoNumberTask succeeds; while null,
     * requestMoNumber fetches it and startUploadSms refuses to run.
     */
    String moNumber = null;

    String bindedPhone = null;

    boolean thisSimBinded = false;

    long lastSendTime;

    Context context = null;

    BindPhoneCallback callback = emptyCallback;

    String currentAccount;

    DeviceManager numberStore;

    /**
     * SIM slot used for sending and subscriber lookups; -1 until the chooser dialog sets one.
     */
    int selectedSlot = -1;

    CheckBindPhoneTask checkBindPhoneTask;

    UploadSmsTask uploadSmsTask;

    GetMoNumberTask moNumberTask;

    /**
     * Filled while the task fields are still null; cancelTask rebuilds it so indexes 0, 1 and 2
     * map to the current check, upload and number tasks.
     */
    BindTask[] tasks = {
            checkBindPhoneTask, uploadSmsTask, moNumberTask
    };

    BindPhoneManager(Context context, BindPhoneCallback callback) {
        this.context = context;
        this.callback = callback != null ? callback : emptyCallback;
        numberStore = DeviceManager.getInstance(context);
        status = 1;
    }

    public synchronized static BindPhoneManager getInstance(Context context,
            BindPhoneCallback callback) {
        if (instance == null) {
            instance = new BindPhoneManager(context, callback);
        } else {
            // Later calls keep all state but rebind callback and context, so the latest caller
            // receives every report.
            instance.callback = callback != null ? callback : emptyCallback;
            instance.context = context;
        }
        return instance;
    }

    public void start(String accountName, BindPhoneCallback callback) {
        // As in getInstance, a null callback is replaced by the empty one.
        this.callback = callback != null ? callback : emptyCallback;
        switchAccount(accountName);
        // Re-sends the current status so a newly attached callback learns where the flow stands.
        notifyStatus(this.status);
        this.callback.onReady();
    }

    private boolean switchAccount(String accountName) {
        boolean changed = false;
        if (!TextUtils.equals(currentAccount, accountName)) {
            // Tasks are cancelled and status reset only when leaving a previous account, not on
            // the first assignment.
            if (!TextUtils.isEmpty(currentAccount)) {
                cancelAllTasks();
                notifyStatus(1);
            }
            currentAccount = accountName;
            changed = true;
            callback.onAccountChanged();
        }
        return changed;
    }

    public final void cancelTask(int type) {
        tasks = new BindTask[] {
                checkBindPhoneTask, uploadSmsTask, moNumberTask
        };
        // A type outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        BindTask task = tasks[type];
        if (AsyncDialogUtils.isTaskRunning(task))
            task.cancel(true);
    }

    public final void cancelAllTasks() {
        final int count = tasks.length;
        for (int i = 0; i < count; i++) {
            cancelTask(i);
        }
    }

    public void resume(String accountName, String verifyCode) {
        // Status 1 starts the check and 3 offers the SIM chooser; 2, 4 and 5 only report to the
        // callback.
        switch (status) {
            case 1:
                startCheckBindPhone(accountName);
                break;

            case 2:
                callback.onCode(2);
                break;

            case 3:
                showNumberChooser(verifyCode);
                break;

            case 4:
                callback.onStart();
                break;
            case 5:
                callback.onCode(5);
                break;
            default:
                // nothing here.
                break;
        }

        Log.d("BindPhoneManager", "[Entry-#####] Current BindPhone Manager: " + toString());
    }

    public void showNumberChooser(String verifyCode) {
        // No dialog can be shown without a real callback, and nothing is chosen once this SIM is
        // bound.
        if (callback == emptyCallback || thisSimBinded) {
            return;
        }
        final SimCardInfo[] numbers = numberStore.getSimInfos();
        final int count = numbers.length;
        // With two or more SIMs the user picks one; with one or none the number is requested at
        // once using the current selectedSlot.
        if (count > 1) {
            String mSendNumberItems[] = new String[count];
            for (int i = 0; i < count; i++) {
                mSendNumberItems[i] = numbers[i].getDisplayLabel();
            }
            Activity activity = callback.getActivity();
            // Without a live Activity the chooser is skipped and no number is requested.
            if (activity != null && !activity.isFinishing()) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.dlg_choose_send_number)
                        .setNegativeButton(R.string.back, new CancelDialogListener(this))
                        .setSingleChoiceItems(mSendNumberItems, 0,
                                new NumberChoiceListener(this, numbers, verifyCode))
                        .setCancelable(false)
                        .create()
                        .show();
            } else {
                Log.w("BindPhoneManager", "No Acitivty Avaialble");
            }
            return;
        }

        requestMoNumber(verifyCode);
    }

    public void requestMoNumber(String verifyCode) {
        if (moNumber == null) {
            callback.onLoading();
            moNumberTask = new GetMoNumberTask(this, currentAccount, verifyCode);
            moNumberTask.execute();
        } else {
            callback.onNumberReady(this.moNumber, 0);
        }
    }

    public void startUploadSms(String accountName, String verifyCode) {
        if (callback != emptyCallback) {
            // Code 569 is reported when no destination number has been fetched yet.
            if (moNumber == null) {
                callback.onCode(569);
                return;
            }
            notifyStatus(5);
            uploadSmsTask = new UploadSmsTask(this, accountName, verifyCode);
            uploadSmsTask.execute();
        }
    }

    public boolean isGetMoNumberRunning() {
        return AsyncDialogUtils.isTaskRunning(moNumberTask);
    }

    public void onBindingFinished() {
        callback.onStopped();
    }

    public final boolean isThisSimBinded() {
        return thisSimBinded;
    }

    public final synchronized void startCheckBindPhone(String accountName) {
        // Synchronized so two callers cannot both pass this test and start a second check; none
        // starts while an upload runs.
        if (!(AsyncDialogUtils.isTaskRunning(uploadSmsTask) || AsyncDialogUtils
                .isTaskRunning(checkBindPhoneTask))) {
            notifyStatus(2);
            checkBindPhoneTask = new CheckBindPhoneTask(this, accountName);
            checkBindPhoneTask.execute();
        }
    }


    /**
     * I/O and URI errors become NebulaException 569, and server errors other than 556 are rethrown
     * to the caller.
     */
    static String queryPhone(Context context, String accountName) throws NebulaException {
        String phone = null;
        try {
            phone = CloudConnector.getInstance(context).getBoundPhone(accountName);
        } catch (NebulaException e) {
            // 556: no phone bound, reported as null
            if (e.getErrorCode() != 556) {
                throw e;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new NebulaException(569);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            throw new NebulaException(569);
        }
        return phone;
    }

    public static boolean sendVerifySms(Context ctx, CloudConnector cloudConnector,
            String number,
            String verifyCode, int slot) throws NebulaException {
        DeviceManager store = DeviceManager.getInstance(ctx);
        String imsi = store.getSubscriberIdForSlot(slot);
        // An empty subscriber ID or one of only zero digits is rejected with 571 before anything
        // is sent.
        if (TextUtils.isEmpty(imsi) || imsi.matches("[0]+")) {
            throw new NebulaException(571);
        }

        if (TextUtils.isEmpty(number)) {
            throw new NebulaException(569);
        }

        // The message joins a fixed prefix, the session token, the subscriber ID and the verify
        // code with commas.
        final String content = "133," + cloudConnector.getSessionToken() + "," + imsi + ","
                + verifyCode;
        boolean sent = false;
        store.sendText(number, null, content, null, null, slot);
        // Always true once sendText returns; failures surface only as exceptions.
        sent = true;
        return sent;
    }

    final boolean checkThisSimBinded() throws NebulaException {
        boolean ret = false;

        try {
            numberStore.getSubscriberIdForSlot(selectedSlot);
            // The result is the server's verifyImsi answer for bindedPhone; I/O and URI errors
            // become 569 with the original message.
            ret = CloudConnector.getInstance(context).verifyImsi(bindedPhone);
        } catch (IOException e) {
            e.printStackTrace();
            throw new NebulaException(569, e.getMessage());
        } catch (URISyntaxException e) {
            e.printStackTrace();
            throw new NebulaException(569, e.getMessage());
        }

        return ret;
    }

    final void notifyStatus(int status) {
        updateStatus(status, bindingProgress);
    }

    final void updateStatus(int status, int progress) {
        this.status = status;
        this.bindingProgress = progress;

        // Each change carries the currently known bound phone, which may be null.
        callback.onStatusChanged(status, bindedPhone, progress);
    }

    public final int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "BindPhoneManager [mContext=" + context + ", mStatus=" + status
                + ", mBindingProgress=" + bindingProgress + ", moNumber=" + moNumber
                + ", mBindedPhone=" + bindedPhone + ", mThisSimBinded=" + thisSimBinded
                + ", lastSendTime=" + lastSendTime + ", mCallbackHandler="
                + callback + ", mCurrAccountName=" + currentAccount
                + ", mCheckBindPhoneTask=" + checkBindPhoneTask + ", mUploadSMSTask="
                + uploadSmsTask + ", mGetMONumberTask=" + moNumberTask
                + ", tasks=" + Arrays.toString(tasks) + "]";
    }

}
