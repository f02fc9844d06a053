/*
 * Draws a scan overlay: a mask colour over the whole view with a circular hole, a ring in
 * baseColor around the hole and, once a level arrives, up to ten dots, a clockwise arc from 12
 * o'clock and a leader line carrying a percentage text. setLevel accepts only rising levels and
 * animates the "sweep" property to level × 36 degrees, and setSweep stores the angle and redraws.
 * When a sweep ends at 360 the view becomes highlighted and locked, runs one 500 ms full-circle
 * loop, then calls reset(), and the next onDraw restores the defaults. setText shows
 * non-decreasing percentages while the view is neither locked nor waiting to reset.
 */
package com.priberio.lzwc.widget.accelerograph;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.priberio.R;

public class AccelerographView extends View {
    private Context context;
    private RectF arcBounds;
    private Path path;
    private Paint paint;
    private Rect bounds;

    // 3种颜色
    private int baseColor;
    private int progressColor;
    private int transparentColor;

    private int centerX, centerY;
    /**
     * Number of dots drawDots paints, taken from the level; set to 0 once the sweep completes a
     * full circle.
     */
    int dotCount;
    private int ringRadius, circleRadius;
    private int sweepAngle;
    /**
     * -90 degrees puts the arc's start at 12 o'clock, and a positive sweep runs clockwise from
     * there.
     */
    private int startAngle = -90;
    /**
     * Highest level accepted so far; setLevel ignores any level that is not above it.
     */
    private int maxLevel;

    // 视图尺寸及圆环内缩距离
    private int viewHeight;
    private int viewWidth;
    private int ringInset;

    // 线宽及延长线长度
    private float ringStrokeWidth;
    private int dotStrokeWidth, arcStrokeWidth, lineLength;

    //变化值
    int lastSweep = 0;
    /**
     * targetSweep is the arc angle for the latest level; lastSweep is where the next sweep
     * animation starts and is updated when a sweep ends.
     */
    int targetSweep = 0;

    // 默认展示遮罩和圆环
    private boolean showMask = true;
    private boolean showRing = true;
    // 默认不展示
    private boolean showDots = false;
    private boolean showArc = false;
    private boolean showLine = false;

    /**
     * Set by reset(); the next onDraw clears it and calls resetState, and setText ignores input
     * while it is set.
     */
    private boolean needsReset;

    /**
     * Set when the arc reaches 360; while set, setLevel and setText do nothing until reset()
     * clears it.
     */
    boolean locked;
    /**
     * Switches the dots and arc from baseColor to progressColor.
     */
    boolean highlighted;
    boolean animating;

    // 文字
    private String text = "";

    // 扫码遮罩
    private int scanMaskColor;

    // 填充百分比
    private int maxPercent = 0;

    public AccelerographView(Context context) {
        super(context);
        init(context);
    }

    public AccelerographView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AccelerographView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;

        centerX = w / 2;
        centerY = h / 2;
        // ringRadius depends on height only: h = 600 gives centerY 300 and ringRadius 250, so the
        // mask hole and ring use 250 - ringInset = 220.
        ringRadius = centerY - 50;
    }

    private void init(Context context) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.context = context;
        baseColor = this.context.getResources().getColor(R.color._cccccc);
        progressColor = this.context.getResources().getColor(R.color._22ac38);

        transparentColor = this.context.getResources().getColor(R.color.transparency);

        scanMaskColor = this.context.getResources().getColor(R.color.color_scan_mask);

        arcBounds = new RectF();
        path = new Path();
        paint = new Paint();
        bounds = new Rect();
        // These sizes are raw pixels and are not scaled by screen density.
        ringInset = 30;
        ringStrokeWidth = 7f;
        dotStrokeWidth = 20;
        arcStrokeWidth = 9;
        lineLength = 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Applies a reset requested by reset() before anything is drawn, so this frame shows only
        // the mask and ring.
        if (needsReset) {

            needsReset = false;

            canvas.save();
            canvas.drawColor(transparentColor, PorterDuff.Mode.DST);
            paint.reset();

            // reset state
            resetState();
        }

        // Order matters: drawRing sets circleRadius, which drawLabel reads to place the leader
        // line, and each later layer paints over the earlier ones.
        drawMask(canvas);
        drawRing(canvas);
        drawDots(canvas);
        drawArc(canvas);
        drawLabel(canvas);
    }

    private void drawMask(Canvas canvas){
        if(!showMask){
            return;
        }
        canvas.save();

        // Fills the whole view with the mask colour; the DST_IN circle below then scales the mask
        // inside the hole by the alpha of transparentColor.
        canvas.drawColor(scanMaskColor);

        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        paint.setXfermode(xfermode);
        paint.setColor(transparentColor);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        int holeRadius = ringRadius - ringInset;
        canvas.drawCircle(centerX, centerY, holeRadius, paint);

        canvas.restore();

        // Drops the xfermode and other settings so the following layers draw normally.
        paint.reset();
    }

    private void drawRing(Canvas canvas) {
        if (!showRing) return;

        // Kept in a field because drawLabel positions the leader line from it.
        circleRadius = ringRadius - ringInset;

        paint.setColor(baseColor);
        paint.setStrokeWidth(ringStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        canvas.drawCircle(centerX, centerY, circleRadius, paint);
    }

    private void drawDots(Canvas canvas) {
        if (!showDots) return;

        paint.setColor(baseColor);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(dotStrokeWidth);

        if (highlighted) {
            paint.setColor(progressColor);
        }
        else {
            paint.setColor(baseColor);
        }

        int dotX = centerX;
        int dotY = centerY - ringRadius;
        canvas.save();
        // Dots sit on radius ringRadius, outside the drawn circle, starting at 12 o'clock; each
        // rotation moves the next one 36 degrees clockwise, so level 10 goes all the way round.
        for (int i = 0; i < dotCount; i++ )
        {
            canvas.drawPoint(dotX, dotY, paint);
            canvas.rotate(360 / 10f, centerX, centerY);
        }
        canvas.restore();
    }
    //绘制进度圆弧
    private void drawArc(Canvas canvas) {
        if (!showArc) return;

        canvas.save();

        int left = centerX - ringRadius;
        int top = centerY - ringRadius;
        int right = centerX + ringRadius;
        int bottom = centerY + ringRadius;

        if (highlighted) {
            paint.setColor(progressColor);
        }
        else {
            paint.setColor(baseColor);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(arcStrokeWidth);

        arcBounds.set(left, top, right, bottom);
        // Level 4, for example, animates sweepAngle to 144, giving an arc from 12 o'clock to about
        // 5 o'clock over the dots.
        path.addArc(arcBounds, startAngle, sweepAngle);
        canvas.drawPath(path, paint);
        // path is shared with drawLabel, so it is emptied after each use.
        path.reset();

        canvas.restore();
    }

    private void drawLabel(Canvas canvas) {
        if (!showLine) return;

        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);

        // With centerX 300, ringRadius 250 and circleRadius 220: x = 550 and y = 110, the line
        // runs from 790 left to 570 and then slants down to (555, 170), and the text starts at 580
        // just above it.
        int x = centerX + ringRadius;
        int y = centerY - circleRadius + 30;

        path.moveTo(x + lineLength, y);
        path.rLineTo(-lineLength + 20, 0);
        path.rLineTo(-15, 60);

        paint.setColor(baseColor);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawPath(path, paint);
        paint.setStrokeWidth(2);

        paint.setTextSize(50);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        paint.setColor(baseColor);

        canvas.drawText(text, x + 30, y - 10, paint);

        path.reset();
    }

    /**
     * 填充值
     */
    public void setLevel(int level){
        // Only a level above every earlier one is applied: level 3 shows three dots and animates
        // to 108 degrees, and a later 2 or 3 is ignored.
        if(locked){
            return;
        }
        if(level <= maxLevel){
            return;
        }

        dotCount = level;
        maxLevel = level;

        showDots = true;
        showArc = true;
        showLine = true;

        // set the target sweep
        targetSweep = level * 36;

        // animate!
        startSweepAnimation();
    }

    /**
     * 填充百分比
     */
    public void setText(String value){

        // Ignored while locked or while a reset is pending; value must be a decimal integer,
        // otherwise Integer.parseInt throws NumberFormatException.
        if(locked){
            return;
        }

        if(needsReset){
            return;
        }

        int percent = Integer.parseInt(value);
        // An equal percentage passes and a lower one is dropped; 0 is stored but shows no text.
        if(percent < maxPercent){
            return;
        }

        maxPercent = percent;

        if(maxPercent <= 0) {
            return;
        }

        text = value + "%";
        invalidate();
    }

    private void startSweepAnimation() {
        // ObjectAnimator drives the "sweep" property through getSweep and setSweep, so every frame
        // calls setSweep, which redraws.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "sweep", lastSweep, targetSweep);

        animator.setDuration(50);
        animator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                AccelerographView.this.animating = false;

                AccelerographView.this.lastSweep = targetSweep;

                // 完全填充
                if ( AccelerographView.this.targetSweep == 360 ) {
                    // A full circle (level 10) colours the dots and arc with progressColor, hides
                    // the dots, blocks further input and starts the closing loop.
                    AccelerographView.this.highlighted = true;
                    AccelerographView.this.dotCount = 0;

                    AccelerographView.this.locked = true;

                    startLoopAnimation();
                }
            }

        });

        animator.start();
    }

    /**
     * Sweeps a full circle once in 500 ms and then calls reset(), which clears the view on the
     * next draw.
     */
    final void startLoopAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "sweep", 0, 360);
        animator.setDuration(500);
        animator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                reset();
            }

        });
        animator.start();
    }

    public int getSweep() {
        return sweepAngle;
    }

    public void setSweep(int sweep) {
        sweepAngle = sweep;
        invalidate();
    }

    /**
     * Lock and highlight clear at once; everything else waits for the next onDraw through
     * needsReset.
     */
    public void reset(){
        // reset on next draw
        locked = false;
        highlighted = false;

        targetSweep = 0;
        lastSweep = 0;

        needsReset = true;
        invalidate();
    }

    /**
     * Restores the defaults so only the mask and ring show; text is kept, but showLine false hides
     * it.
     */
    private void resetState() {
        showMask = true;
        showRing = true;
        showLine = false;
        showDots = false;
        showArc = false;
        dotCount = 0;
        sweepAngle = 0;
        maxPercent = 0;
        lastSweep = 0;
        targetSweep = 0;
        maxLevel = 0;
    }

    /**
     * Adapter with empty callbacks, so the listeners above override only onAnimationEnd.
     */
    public abstract class AnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
