/*
 * Draws a horizontal bar split by the percent label: the reached part grows with progress, the
 * label follows its end and the unreached part fills what remains. Height comes from the text and
 * the thicker bar, so the height setters relayout while the color and progress setters only
 * redraw.
 */
package com.priberio.lzwc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带百分比文字的水平进度条：已完成部分、百分比文字、未完成部分依次排列
 */
public class NumberProgressBar extends View {

    /**
     * Kept within 0 to max by setProgress.
     */
    private int progress = 0;
    private final int max = 100;

    /**
     * Bar thicknesses in raw pixels, not scaled by density.
     */
    private float reachedBarHeight = 6;
    private float unreachedBarHeight = 3;
    private int reachedBarColor = Color.rgb(66, 145, 241);
    private int unreachedBarColor = Color.rgb(204, 204, 204);

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(reachedBarColor);
        // 12 scaled pixels, so it follows the user's font size setting.
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textHeight = (int) (textPaint.descent() - textPaint.ascent());
        int height = (int) Math.max(textHeight, Math.max(reachedBarHeight, unreachedBarHeight)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float offset = 4 * getResources().getDisplayMetrics().density;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The label and two gaps are taken out of the width first; e.g. width 300, no padding,
        // label 30, gap 8 (density 2), progress 50 gives 0 + 254 * 50 / 100 = 127.
        float reachedEnd = left + (right - left - textWidth - 2 * offset) * progress / max;

        reachedPaint.setColor(reachedBarColor);
        if (reachedEnd > left) {
            canvas.drawRect(left, centerY - reachedBarHeight / 2, reachedEnd, centerY + reachedBarHeight / 2, reachedPaint);
        }
        // At 0 the label sits at the left edge; at 100 the label plus gap end exactly at right, so
        // no unreached bar is drawn.
        float textStart = progress > 0 ? reachedEnd + offset : left;
        // Shifting the baseline by half of descent plus ascent centres the text on centerY.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + offset;
        unreachedPaint.setColor(unreachedBarColor);
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - unreachedBarHeight / 2, right, centerY + unreachedBarHeight / 2, unreachedPaint);
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Out of range values clamp, e.g. 130 shows 100% and -5 shows 0%.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setReachedBarHeight(float height) {
        reachedBarHeight = height;
        requestLayout();
    }

    public void setUnreachedBarHeight(float height) {
        unreachedBarHeight = height;
        requestLayout();
    }

    public void setProgressTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setReachedBarColor(int color) {
        reachedBarColor = color;
        invalidate();
    }

    public void setUnreachedBarColor(int color) {
        unreachedBarColor = color;
        invalidate();
    }
}
