package com.daldato.account.activity;

import android.content.Intent;
import android.view.animation.Animation;

/**
 * Opens the retrieve-password screen once the fade has ended; its result is passed up by LoginActivity.
 */
class OpenRetrievePasswordListener implements Animation.AnimationListener {

    final AccountLookupTask owner;

    final Intent intent;

    OpenRetrievePasswordListener(AccountLookupTask owner, Intent intent) {
        this.owner = owner;
        this.intent = intent;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Starting only at animation end lets the fade finish. 1002 identifies this request when
        // its result returns to the owning activity.
        owner.activity.startActivityForResult(intent, 1002);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
