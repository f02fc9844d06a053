/*
 * Hides the activity's focus view when an animation ends or is cancelled, so it is left invisible
 * either way; start and repeat events are ignored.
 */
package com.priberio.lzwc.home.ui;

import android.animation.Animator;
import android.view.View;

class FocusViewHideListener implements Animator.AnimatorListener {
    /**
     * Must be assigned before the animation finishes, because both the end and cancel callbacks
     * read its focusView.
     */
    MainActivity activity;

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.focusView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        activity.focusView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
