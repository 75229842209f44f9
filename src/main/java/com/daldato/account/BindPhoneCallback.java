/*
 * Callback through which the binding manager reports status, result codes, fetched numbers and
 * account switches, and gets an Activity for dialogs.
 */
package com.daldato.account;

import android.app.Activity;

public interface BindPhoneCallback {
    void onStart();

    void onCode(int code);

    void onStatusChanged(int status, String phoneNumber, int progress);

    void onNumberReady(String number, int errCode);

    void onReady();

    void onLoading();

    void onStopped();

    // Nullable
    Activity getActivity();

    void onAccountChanged();
}
