package com.daldato.account.activity;

import android.content.Intent;
import android.view.animation.Animation;

/**
 * Opens the register-complete screen once the fade has ended; RegisterActivity finishes on its result.
 */
class OpenRegisterCompleteListener implements Animation.AnimationListener {

    final RegisterTask owner;

    final Intent intent;

    OpenRegisterCompleteListener(RegisterTask owner, Intent intent) {
        this.owner = owner;
        this.intent = intent;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Starting only at animation end lets the fade finish. 3000 identifies this request when
        // its result returns.
        owner.activity.startActivityForResult(intent, 3000);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
