package com.daldato.account.activity;

import android.content.Intent;
import android.view.animation.Animation;

/**
 * Opens the register screen once the fade has ended; its result is passed up by LoginActivity.
 */
class RegisterAnimationListener implements Animation.AnimationListener {

    final RegisterNavigationListener owner;

    final Intent intent;

    RegisterAnimationListener(RegisterNavigationListener owner, Intent intent) {
        this.owner = owner;
        this.intent = intent;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Starting only at animation end lets the fade finish. 1000 identifies this request when
        // its result returns to the owning activity.
        owner.activity.startActivityForResult(intent, 1000);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
