/*
 * Animator listener that hides the view's progress arc when an animation ends and then calls the
 * view's FinishListent if one is set.
 */
package com.priberio.lzwc.widget.accelerograph;

import android.animation.Animator;

class ShowProgressAnimatorListener extends AcceleratorAccelerographView.AnimatorListener {
    @Override
    public void onAnimationEnd(Animator animation) {
        view.showProgressArc = false;
        if (view.finishListener != null) view.finishListener.onFinish();
    }
    AcceleratorAccelerographView view;
    protected ShowProgressAnimatorListener(AcceleratorAccelerographView view) {
        view.super();
        this.view = view;
    }
}
