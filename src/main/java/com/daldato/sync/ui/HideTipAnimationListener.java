package com.daldato.sync.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the fade-out ends, the backup tip is hidden.
 */
class HideTipAnimationListener implements Animation.AnimationListener {
    final UiMessageHandler owner;

    HideTipAnimationListener(UiMessageHandler handler) {
        this.owner = handler;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        owner.ui.backupTipView.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
