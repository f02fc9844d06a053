/*
 * Draws a percentage label as text running along a white outline: a flat line, a rising diagonal,
 * and a small circle on newer platforms. init fixes every size in density pixels, and onMeasure
 * always reports the fixed 100dp by 80dp size. setPercent stores the formatted text, decides
 * whether anything is drawn, and calls invalidate. Each onDraw then rebuilds the path from those
 * fixed sizes and resets the shared Paint when it is done.
 */
package com.priberio.lzwc.widget.percent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.priberio.R;
import com.priberio.lib.utils.DensityUtil;

public class PercentText extends View {

    private Paint paint;
    private Path path;
    private int lineColor;
    private int backgroundColor;
    private int width;
    private int height;
    private int strokeWidth;
    private int textSize;
    private int bottomOffset;
    private int lineLength;
    private int diagonalX;
    private int diagonalY;
    private int extraMargin;
    private int textOffsetX;
    private int textOffsetY;
    private int arcWidth;
    private int arcHeight;
    private String percentText = "";
    private boolean hasPercent;
    private int offsetX;

    public PercentText(Context context) {
        super(context);
        init(context);
    }

    public PercentText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PercentText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever super measured with the fixed size from init, so layout parameters and
        // parent constraints do not change the view's size.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void init(Context context) {
        // Drawing goes through a software layer, so the canvas used by drawPercent is not hardware
        // accelerated.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        lineColor = context.getResources().getColor(R.color.white);
        backgroundColor = context.getResources().getColor(android.R.color.transparent);
        path = new Path();
        paint = new Paint();
        width = DensityUtil.dip2px(context, 100);
        height = DensityUtil.dip2px(context, 80);

        strokeWidth = DensityUtil.dip2px(context, 1);
        textSize = DensityUtil.dip2px(context, 12);

        bottomOffset = DensityUtil.dip2px(context, 5);
        lineLength = DensityUtil.dip2px(context, 50);
        diagonalX = DensityUtil.dip2px(context, 15);
        diagonalY = DensityUtil.dip2px(context, 15);
        extraMargin = DensityUtil.dip2px(context, 10);
        textOffsetX = DensityUtil.dip2px(context, 10);
        // Negative, so the text sits 10dp above the path rather than below it.
        textOffsetY = DensityUtil.dip2px(context, -10);
        arcWidth = DensityUtil.dip2px(context, 10);
        arcHeight = DensityUtil.dip2px(context, 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPercent(canvas);
    }

    private void drawPercent(Canvas canvas) {
        // The view is cleared on every draw, so a zero percent leaves it blank.
        canvas.drawColor(backgroundColor);
        if (!hasPercent) {
            return;
        }

        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        // the path is rebuilt on every draw
        path.reset();
        // With height 80dp and bottomOffset 5dp, the line starts at y=75dp, runs 50dp right, then
        // 15dp up and right, ending at (65dp, 60dp).
        path.moveTo(0 - offsetX, height - bottomOffset);
        path.rLineTo(lineLength, 0);
        path.rLineTo(diagonalX, -diagonalY);
        int startX = lineLength + diagonalX;
        int startY = height - bottomOffset - diagonalY;
        // The arc's bounding box is 10dp by 10dp, with its bottom-left corner at the diagonal's
        // end: x from 65dp to 75dp, y from 50dp to 60dp.
        int endX = startX + arcWidth;
        int endY = startY - arcHeight;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Draws a full 360 degree circle starting at -225 degrees; because forceMoveTo is
            // false, the path joins it to the diagonal. Below API 21 this call is skipped, so only
            // the two lines are drawn.
            path.arcTo(startX, endY, endX, startY, -225, 360, false);
        }

        canvas.drawPath(path, paint);
        paint.setStrokeWidth(lineColor);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // The text follows the whole path, starting 10dp along it.
        canvas.drawTextOnPath(percentText, path, textOffsetX, textOffsetY, paint);
        // Every Paint setting is reapplied at the top of each draw, so the reset makes sure
        // nothing carries over between draws.
        paint.reset();
    }

    public void setPercent(int percent) {
        // A zero percent turns drawing off. The text is still updated; for example, 42 becomes
        // "42%".
        if (percent == 0) {
            hasPercent = false;
        } else {
            hasPercent = true;
        }
        percentText = percent + "%";
        invalidate();
    }
}
