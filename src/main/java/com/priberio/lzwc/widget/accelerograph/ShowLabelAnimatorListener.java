/*
 * Ends an animation by turning the view's label on with empty text and notifying its
 * FinishListent; the label stays blank until setText passes a positive value no lower than the
 * last one.
 */
package com.priberio.lzwc.widget.accelerograph;

import android.animation.Animator;

class ShowLabelAnimatorListener extends AcceleratorAccelerographView.AnimatorListener {
    @Override
    public void onAnimationEnd(Animator animation) {
        view.showLabel = true;
        view.text="";
        if (view.finishListener != null) view.finishListener.onFinish();
    }
    AcceleratorAccelerographView view;
    protected ShowLabelAnimatorListener(AcceleratorAccelerographView view) {
        // AnimatorListener is an inner class of the view, so the enclosing instance must be
        // supplied to its constructor this way.
        view.super();
        this.view = view;
    }
}
