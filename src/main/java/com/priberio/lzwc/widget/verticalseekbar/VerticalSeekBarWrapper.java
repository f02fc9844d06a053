/*
 * Hosts a VerticalSeekBar as the first child of a FrameLayout and sizes it to the wrapper's
 * height. When the bar reports useViewRotation, it is measured lying flat and then turned with
 * setRotation, a pivot and translations. Otherwise it is given an exact height and centered
 * horizontally through its left margin. onMeasure wraps the bar's own size when the width is not
 * exact. onSizeChanged picks between the two layouts on every resize, and layoutChild lets other
 * code reapply the rotation at the current size.
 */
package com.priberio.lzwc.widget.verticalseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

public class VerticalSeekBarWrapper extends FrameLayout {

    public VerticalSeekBarWrapper(Context context) {
        this(context, null);
    }

    public VerticalSeekBarWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBarWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (isRotated()) {
            layoutChildRotated(w, h, oldw, oldh);
        } else {
            layoutChildNormal(w, h, oldw, oldh);
        }
    }

    private void layoutChildNormal(int w, int h, int oldw, int oldh) {

        final VerticalSeekBar seekBar = getChildSeekBar();
        if (seekBar != null) {
            // In the normal layout, the bar's exact height is the wrapper height minus vertical
            // padding, never below zero.
            final int hPadding = getPaddingLeft() + getPaddingRight();
            final int vPadding = getPaddingTop() + getPaddingBottom();
            final LayoutParams lp = (LayoutParams) seekBar.getLayoutParams();

            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = Math.max(0, h - vPadding);
            seekBar.setLayoutParams(lp);
            // This unconstrained pass only finds the bar's natural width, which is needed to
            // center it.
            seekBar.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            final int seekW = seekBar.getMeasuredWidth();
            final int seekH = lp.height;

            seekBar.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, w - hPadding), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(seekH, MeasureSpec.EXACTLY)
            );

            lp.gravity = Gravity.LEFT | Gravity.TOP;
            // Example: w=100 with 20 of horizontal padding gives 80 of room; a bar 30 wide gets a
            // left margin of (80-30)/2 = 25.
            lp.leftMargin = (Math.max(0, w - hPadding) - seekW) / 2;

            seekBar.setLayoutParams(lp);
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void layoutChildRotated(int w, int h, int oldw, int oldh) {
        final VerticalSeekBar seekBar = getChildSeekBar();
        if (seekBar != null) {
            final int hPadding = getPaddingLeft() + getPaddingRight();
            final int vPadding = getPaddingTop() + getPaddingBottom();


            // The specs are swapped because the bar is turned later: its width becomes the
            // wrapper's available height, exactly, and its height is capped by the available
            // width.
            seekBar.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, h - vPadding), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, w - hPadding), MeasureSpec.AT_MOST)
            );
        }
        applyRotation(w, h);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final VerticalSeekBar seekBar = getChildSeekBar();
        final int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        final int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        final int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // An exact width lets FrameLayout measure normally. Otherwise the wrapper takes the bar's
        // size plus padding, clamped by resolveSizeAndState.
        if (seekBar != null && wSpecMode != MeasureSpec.EXACTLY) {
            final int hPadding = getPaddingLeft() + getPaddingRight();
            final int vPadding = getPaddingTop() + getPaddingBottom();
            final int wPadded = Math.max(0, wSpecSize - hPadding);
            final int hPadded = Math.max(0, hSpecSize - vPadding);
            final int wMeasureSpec = MeasureSpec.makeMeasureSpec(wPadded, wSpecMode);
            final int hMeasureSpec = MeasureSpec.makeMeasureSpec(hPadded, hSpecMode);
            final int seekW;
            final int seekH;

            if (isRotated()) {
                // A rotated bar gets swapped specs, and its measured height is taken as its
                // on-screen width, and the reverse.
                seekBar.measure(hMeasureSpec, wMeasureSpec);
                seekW = seekBar.getMeasuredHeight();
                seekH = seekBar.getMeasuredWidth();
            } else {
                seekBar.measure(wMeasureSpec, hMeasureSpec);
                seekW = seekBar.getMeasuredWidth();
                seekH = seekBar.getMeasuredHeight();
            }

            final int measuredW = seekW + hPadding;
            final int measuredH = seekH + vPadding;

            setMeasuredDimension(
                    resolveSizeAndState(measuredW, widthMeasureSpec, 0),
                    resolveSizeAndState(measuredH, heightMeasureSpec, 0)
            );
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    void layoutChild() {
        applyRotation(getWidth(), getHeight());
    }

    private void applyRotation(final int w, final int h) {
        final VerticalSeekBar seekBar = getChildSeekBar();
        if (seekBar != null) {
            final boolean isLayoutLtr = ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_LTR;
            final int rotationAngle = seekBar.getRotationAngle();
            final int seekBarW = seekBar.getMeasuredWidth();
            final int seekBarH = seekBar.getMeasuredHeight();
            final int hPadding = getPaddingLeft() + getPaddingRight();
            final int vPadding = getPaddingTop() + getPaddingBottom();
            // dx centers the rotated bar across the width. Example: w=100, no padding, seekBarH=40
            // gives dx=30.
            final float dx = (Math.max(0, w - hPadding) - seekBarH) * 0.5f;
            final ViewGroup.LayoutParams lp = seekBar.getLayoutParams();

            lp.width = Math.max(0, h - vPadding);
            lp.height = LayoutParams.WRAP_CONTENT;
            seekBar.setLayoutParams(lp);

            // The pivot is the top-left corner in LTR layouts, and the top-right (the bar's full
            // length) in RTL layouts.
            seekBar.setPivotX(isLayoutLtr ? 0 : Math.max(0, h - vPadding));
            seekBar.setPivotY(0);

            switch (rotationAngle) {
                case VerticalSeekBar.ROTATION_ANGLE_CW_90:
                    seekBar.setRotation(90);
                    if (isLayoutLtr) {
                        // A 90 degree turn about the top-left swings the bar to the left of x=0.
                        // Shifting it by seekBarH+dx (70 in the dx example) puts it at x 30..70,
                        // centered.
                        seekBar.setTranslationX(seekBarH + dx);
                        seekBar.setTranslationY(0);
                    } else {
                        seekBar.setTranslationX(-dx);
                        seekBar.setTranslationY(seekBarW);
                    }
                    break;

                case VerticalSeekBar.ROTATION_ANGLE_CW_270:
                    seekBar.setRotation(270);
                    if (isLayoutLtr) {
                        seekBar.setTranslationX(dx);
                        // A 270 degree turn about the top-left makes the bar extend upward from
                        // y=0. Moving it down by its length brings it back inside the wrapper.
                        seekBar.setTranslationY(seekBarW);
                    } else {
                        seekBar.setTranslationX(-(seekBarH + dx));
                        seekBar.setTranslationY(0);
                    }
                    // Any other angle leaves the rotation and translations as they were.
                    break;
            }
        }
    }

    private VerticalSeekBar getChildSeekBar()
    {
        // Only the first child is considered; any other type gives null, and every layout step
        // then skips the bar.
        final View child = (getChildCount() > 0) ? getChildAt(0) : null;
        return (child instanceof VerticalSeekBar) ? (VerticalSeekBar) child : null;
    }

    private boolean isRotated()
    {
        VerticalSeekBar child = getChildSeekBar();
        return (child != null) && child.useViewRotation();
    }
}
