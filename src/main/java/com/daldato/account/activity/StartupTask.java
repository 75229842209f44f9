package com.daldato.account.activity;

import android.content.Intent;
import android.os.AsyncTask;

/**
 * Asynchronous task that opens the register or login screen when it is done.
 */

class StartupTask extends AsyncTask<Void, Void, Void> {

	final MainActivity activity;

	StartupTask(MainActivity activity) {
	    this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
	    return runInBackground(params);
	}

	@Override
	protected void onPostExecute(final Void result) {
	    onStartupResult(result);
	}

	protected Void runInBackground(Void... params) {
		return null;
	}

	protected void onStartupResult(Void result) {
		// Check if the user should be taken to register or just log in
		Intent intent = activity.getIntent();
		if (intent != null && intent.hasExtra("action")
		        && "action_register".equals(intent.getStringExtra("action"))) {
		    Intent i = new Intent(activity, RegisterActivity.class);
		    // Both branches use request code 1, so the activity cannot tell from the code which
		    // screen returned.
		    activity.startActivityForResult(i, 1);
		} else {
		    Intent i = new Intent(activity, LoginActivity.class);
		    if (intent != null && intent.hasExtra("account_name")) {
		        i.putExtra("account_name", intent.getStringExtra("account_name"));
		    }
		    activity.startActivityForResult(i, 1);
		}
	}

}
