/*
 * Click handler on the login screen that opens registration. With a network, it fades out the
 * parent view and hands the prepared intent to a RegisterAnimationListener; without one, it shows
 * a toast and opens network settings.
 */
package com.daldato.account.activity;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.daldato.account.util.NetworkUtils;
import com.daldato.sync.R;

class RegisterNavigationListener implements View.OnClickListener {

	final LoginActivity activity;
	
	RegisterNavigationListener(LoginActivity activity) {
		this.activity = activity;
	}
	
    @Override
	public void onClick(View v) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // Jump to register page with animation
            Intent intent = new Intent();
            intent.setClass(activity, RegisterActivity.class);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade);
            animation.setAnimationListener(new RegisterAnimationListener(this, intent));
            // Fill-after keeps the faded state once the animation ends, so the view does not snap
            // back before the next screen appears.
            animation.setFillEnabled(true);
            animation.setFillAfter(true);
            activity.findViewById(R.id.parent_view).startAnimation(animation);
        } else {
            Toast.makeText(activity, R.string.error_no_connectivity, Toast.LENGTH_SHORT).show();
            NetworkUtils.openNetworkSettings(activity);
            return;
        }
    }
    
}
