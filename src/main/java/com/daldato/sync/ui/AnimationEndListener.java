/*
 * Listens for an animation to finish. When it ends, it starts a thread that waits and then posts a
 * message to the owning handler's UI.
 */
package com.daldato.sync.ui;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
    final UiMessageHandler owner;

    AnimationEndListener(UiMessageHandler handler) {
        this.owner = handler;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        new DelayedMessageThread(this).start();
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
