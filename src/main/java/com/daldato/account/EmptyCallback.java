/*
 * Null-object callback: every method does nothing and getActivity returns null, so
 * BindPhoneManager can call it without null checks.
 */
package com.daldato.account;

import android.app.Activity;

final class EmptyCallback implements BindPhoneCallback {
    @Override
    public void onStart() {
    }

    @Override
    public void onNumberReady(String number, int results) {
    }

    @Override
    public void onCode(int code) {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onStatusChanged(int status, String phone, int progress) {
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onAccountChanged() {
    }

    @Override
    public Activity getActivity() {
        return null;
    }
}
