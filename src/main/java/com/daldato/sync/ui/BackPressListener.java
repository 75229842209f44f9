/*
 * Click listener that makes a view click act like pressing the back key on the given activity.
 */
package com.daldato.sync.ui;

import android.view.View;

class BackPressListener implements View.OnClickListener {
    final SyncLogActivity activity;

    BackPressListener(SyncLogActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.onBackPressed();
    }
}
