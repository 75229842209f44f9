/*
 * Click handler that calls startRecover on the held recover activity, whichever view was clicked.
 */
package com.daldato.sync.ui;

import android.view.View;

class ConfigRecoverStartListener implements View.OnClickListener {

    final ConfigRecoverActivity activity;

    ConfigRecoverStartListener(ConfigRecoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startRecover();
    }

}
