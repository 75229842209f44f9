/*
 * Handles the sync button. Without a network it shows the no-network dialog, without a connected
 * account it starts login, and otherwise it only shows a connecting toast.
 */
package com.daldato.sync;

import android.view.View;
import android.widget.Toast;

class SyncButtonListener implements View.OnClickListener {
	final mainActivity activity;

	SyncButtonListener(mainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.isNetworkConnected()) {
			if (!activity.helper.isAccountConnected(activity)) {
				activity.startLoginFlow();
			} else {
				Toast.makeText(activity, R.string.connecting_to_server,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			activity.showNoNetworkDialog();
		}
	}
}
