/*
 * Click handler that passes any view click to the recover activity's onBackPressed, so that view
 * acts like the Back key.
 */
package com.daldato.sync.ui;

import android.view.View;

class ConfigRecoverBackListener implements View.OnClickListener {

    final ConfigRecoverActivity activity;

    ConfigRecoverBackListener(ConfigRecoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }

}
