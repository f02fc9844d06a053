/*
 * A seek bar that stores its rotation angle and, when inside a VerticalSeekBarWrapper, asks it to
 * lay the bar out again after each change.
 */
package com.priberio.lzwc.widget.verticalseekbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 竖直拖动条：放在 {@link VerticalSeekBarWrapper} 中，由外层按 rotationAngle（90 或 270）旋转摆放，
 * 触摸事件随视图旋转一并转换
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    public static final int ROTATION_ANGLE_CW_90 = 90;
    public static final int ROTATION_ANGLE_CW_270 = 270;

    /**
     * Defaults to 90 until setRotationAngle changes it.
     */
    private int rotationAngle = ROTATION_ANGLE_CW_90;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(int angle) {
        // Only 90 and 270 pass; any other angle, e.g. 180, throws before anything is stored.
        if (angle != ROTATION_ANGLE_CW_90 && angle != ROTATION_ANGLE_CW_270) {
            throw new IllegalArgumentException("Invalid angle specified :" + angle);
        }
        rotationAngle = angle;
        // Outside the wrapper the angle is only stored.
        if (getParent() instanceof VerticalSeekBarWrapper) {
            ((VerticalSeekBarWrapper) getParent()).layoutChild();
        }
    }

    /**
     * 旋转由外层 VerticalSeekBarWrapper 通过视图旋转完成
     */
    public boolean useViewRotation() {
        // Always reports true, whatever the angle.
        return true;
    }
}
