/*
 * Custom view that draws a circular scan overlay: a tinted mask with a clear circle, a thin ring,
 * a green progress arc, a 60-tick dial, a coloured sweep of ticks and a centred percentage label.
 * onDraw paints these layers in a fixed order, each gated by its own show flag, and all of them
 * share one Paint that each step reconfigures. setGears animates the sweep through the "sweep"
 * property, so the ObjectAnimator calls setSweep, which invalidates on every step. setText feeds
 * the label, whose value can only rise. Geometry is computed in onSizeChanged from the view's
 * size.
 */
package com.priberio.lzwc.widget.accelerograph;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.priberio.R;
import com.priberio.lib.utils.DensityUtil;

public class AcceleratorAccelerographView extends View {

    /**
     * tickAngle is 6 degrees so that the 60 ticks in tickCount cover exactly one full turn.
     */
    private int tickAngle, tickCount;
    private int textSize;
    private Paint paint;
    private Path path;
    private int centerX;
    private int centerY;
    private int radius;
    private int colorTrack;
    /**
     * Label shown with a trailing percent sign; while it is empty, drawLabel draws nothing.
     */
    String text = "";

    private Context context;
    /**
     * Number of coloured ticks drawn by drawSweepTicks, moved frame by frame by the animator
     * through setSweep.
     */
    private int sweep;
    private int ringInset;

    private int colorPrimary;
    private int colorLabel;
    boolean showLabel = false;
    private boolean showTicks = false;
    private boolean showSweep;
    private ObjectAnimator sweepAnimator;
    private int colorTransparent;
    private int colorMask;
    private int labelStroke;
    private boolean showMask = true;
    private int startAngle = -90;
    private int colorTrackLight;
    private float strokeWidth;
    private int arcRadius;
    private boolean showTrack = true;
    private int colorGreen;
    boolean showProgressArc;
    private int viewHeight;
    private int viewWidth;
    /**
     * Package-visible so the label and progress animator listeners can call onFinish.
     */
    FinishListent finishListener;


    public AcceleratorAccelerographView(Context context) {
        super(context);
        init(context);
    }

    public AcceleratorAccelerographView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AcceleratorAccelerographView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        // The radius comes from half the height only, minus 15dp; e.g. a height of 600px at
        // density 3 gives 300 - 45 = 255px, whatever the width.
        radius = centerY - DensityUtil.dip2px(context, 15);
    }

    private void init(Context context) {
        // A software layer lets drawMask's DST_IN pass work on this view's own pixels, which is
        // how the circle cuts through the mask colour.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.context = context;


        colorTrack = this.context.getResources().getColor(R.color._cccccc);
        // Alpha 76 and 178 out of 255 are roughly 30% and 70% opaque white.
        colorDim = Color.argb(76, 255, 255, 255);
        colorTrackLight = Color.argb(178, 255, 255, 255);
        colorLabel = this.context.getResources().getColor(R.color._41c3ff);
        colorGreen = this.context.getResources().getColor(R.color._22ac38);
        colorTransparent = this.context.getResources().getColor(R.color.transparency);
        colorMask = this.context.getResources().getColor(R.color.color_scan_mask);
        colorPrimary = this.context.getResources().getColor(R.color.colorPrimary);


        path = new Path();
        paint = new Paint();

        ringInset = DensityUtil.dip2px(this.context, 8);

        strokeWidth = DensityUtil.dip2px(this.context, 1);

        textSize = DensityUtil.dip2px(this.context, 20);

        labelStroke = DensityUtil.dip2px(this.context, 1);
        tickWidth = DensityUtil.dip2px(this.context, 2);

        arcSize = DensityUtil.dip2px(this.context, 120);

        // tickAngle times tickCount must stay 360, or the dial will not close into a full circle.
        tickAngle = 360 / 60;
        tickCount = 60;
    }

    private int colorDim;
    private float sweepAngle;
    private int arcSize;
    private int tickWidth;

    /**
     * The mask is drawn first because its DST_IN pass would also clear anything already drawn
     * inside the circle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawMask(canvas); // 扫描区域mask

        drawTrack(canvas); // 外圈轨迹

        drawProgress(canvas); // 绿色进度条

        drawTicks(canvas); // 白色背景线

        drawSweepTicks(canvas); // 进度扫描线

        drawLabel(canvas); // 百分比文字
    }

    private void drawMask(Canvas canvas) {
        if (!showMask) return;
        canvas.save();

        canvas.drawColor(colorMask);

        //此参数是颜色混合模式
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        paint.setXfermode(mode);
        paint.setColor(colorTransparent);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // 透视区域
        int circleRadius = radius - ringInset;
        // DST_IN keeps the destination only as far as the source alpha allows, so drawing
        // colorTransparent here decides how clear the hole is.
        canvas.drawCircle(centerX, centerY, circleRadius, paint);

        canvas.restore();

        // The reset clears the xfermode; otherwise every later layer would also cut through the
        // mask instead of drawing on top of it.
        paint.reset();//重置

    }

    private void drawTrack(Canvas canvas) {
        if (!showTrack) return;
        canvas.save();

        // 半径一样
        arcRadius = radius - ringInset;

        paint.setColor(colorTrackLight);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);  //设置消除锯齿

        canvas.drawCircle(centerX, centerY, arcRadius, paint);

        canvas.restore();
    }

    private void drawProgress(Canvas canvas) {
        if (!showProgressArc) return;
        canvas.save();

        // 半径一样
        arcRadius = radius - ringInset;

        paint.setColor(colorGreen);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);  //设置消除锯齿

        // Starts at -90 degrees (12 o'clock) and runs clockwise by sweepAngle, e.g. 90 draws the
        // upper-right quarter.
        canvas.drawArc(centerX - arcRadius, centerY - arcRadius,
                centerX + arcRadius, centerY + arcRadius,
                -90, sweepAngle, false, paint);

        canvas.restore();
    }

    private void drawTicks(Canvas canvas) {
        if (!showTicks) return;
        canvas.save();

        paint.setColor(colorDim);

        int startX = centerX;
        int startY = centerY - radius;
        int endX = startX;
        // Each tick starts on the circle of the given radius and reaches 10dp outward; it is drawn
        // at 12 o'clock and rotated into place.
        int endY = startY - DensityUtil.dip2px(context, 10);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(tickWidth);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);

        for (int i = 0; i < tickCount; i++) {
            // 每隔15格画一条长刻度
            int lineStartY = startY;
            // With i at 0, 15, 30 and 45 the start moves 6dp inward, giving four longer ticks at
            // 12, 3, 6 and 9 o'clock.
            if (i % 15 == 0)
                lineStartY = startY + DensityUtil.dip2px(context, 6);
            canvas.drawLine(startX, lineStartY, endX, endY, paint);
            // The rotations add up across the loop; restore undoes the whole turn so later layers
            // are not rotated.
            canvas.rotate(tickAngle, centerX, centerY);
        }

        path.reset(); // 重置所有点
        canvas.restore();
    }

    private void drawSweepTicks(Canvas canvas) {
        if (!showSweep) return;
        canvas.save();
        int startX = centerX;
        int startY = centerY - radius;
        int endX = startX;
        int endY = startY - DensityUtil.dip2px(context, 10);

        if (highlighted) paint.setColor(colorGreen);
        else paint.setColor(colorPrimary);

        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(tickWidth);
        paint.setAntiAlias(true);

        // Draws sweep ticks clockwise from 12 o'clock; e.g. sweep 30 covers half the dial, with
        // long ticks at i = 0 and 15.
        for (int i = 0; i < sweep; i++) {
            // 每隔15格画一条长刻度
            int lineStartY = startY;
            if (i % 15 == 0)
                lineStartY = startY + DensityUtil.dip2px(context, 6);
            canvas.drawLine(startX, lineStartY, endX, endY, paint);
            canvas.rotate(tickAngle, centerX, centerY);
        }

        path.reset(); // 重置所有点
        canvas.restore();
    }

    private boolean highlighted;

    private void drawLabel(Canvas canvas) {
        if (!showLabel) return;

        // 无数据时，不显示加速器按钮
        if (text.isEmpty()) return;

        paint.setAntiAlias(true);
        paint.setStrokeWidth(labelStroke);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(colorLabel);
        float halfWidth = paint.measureText(text) / 2;
        int height = (int) (paint.descent() - paint.ascent());
        float left = centerX - halfWidth;
        // Centres the text horizontally and puts the baseline half a line height below the centre;
        // e.g. ascent -40 and descent 10 give height 50 and a baseline at centerY + 25.
        float top = centerY + height / 2;

        canvas.drawText(text, left, top, paint);
        path.reset();
    }


    public void setGears(int sweep) {
        // 有动画，不处理
        if (animating) return;
        // 数值过大，异常，不显示
        if (sweep > tickCount) return;
        // 已高亮，不处理
        if (highlighted) return;

        // 为0时，隐藏扫描线和文字
        if (sweep == 0) {
            showSweep = false;
            showLabel = false;
            showTicks = true;
            invalidate();
            return;
        }


        // The animation runs from sweepStart, the value the last finished animation reached, to
        // this target; calls that arrive during the 100 ms run are dropped, not queued.
        targetSweep = sweep;
        showTicks = true;
        showSweep = true;
        startSweepAnimation();
    }

    /**
     * Callback fired by the label and progress animator listeners when their animation ends.
     */
    public interface FinishListent {
        void onFinish();
    }

    public void setFinishListener(FinishListent listener) {
        this.finishListener = listener;
    }


    private int lastValue = 0;
    private boolean textLocked;
    private boolean locked;

    /**
     * Only non-decreasing integer strings are accepted, e.g. "40" then "35" leaves the label at
     * 40%; a non-numeric string makes Integer.parseInt throw NumberFormatException.
     */
    public void setText(String text) {
        if (locked) return;
        if (textLocked) return;
        int value = Integer.parseInt(text);
        // 最低限制
        if (value < lastValue) return;

        lastValue = value;
        // 无数据，不显示
        if (lastValue <= 0) return;

        this.text = text + "%";
        invalidate();
    }

    /**
     * sweepStart is where the next animation begins and only moves when an animation ends.
     */
    int sweepStart = 0;
    int targetSweep = 0;


    /**
     * No-op adapter so subclasses override only the callbacks they need; as an inner class it
     * needs an enclosing view, hence view.super() in its subclasses.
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

    private void startSweepAnimation() {
        // ObjectAnimator finds setSweep by the property name "sweep", so renaming that setter
        // stops the animation; e.g. going from 0 to 30 calls setSweep with values in between over
        // 100 ms.
        sweepAnimator = ObjectAnimator.ofInt(this, "sweep", sweepStart, targetSweep);

        sweepAnimator.setDuration(100);
        animating = true;
        sweepAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Storing the reached value makes the next setGears continue from here instead of
                // starting again at 0.
                sweepStart = targetSweep;
                animating = false;
            }
        });

        sweepAnimator.start();
    }

    boolean animating;


    public int getSweep() {
        return sweep;
    }

    /**
     * Called by the animator on each frame; invalidate redraws the dial with the new tick count.
     */
    public void setSweep(int sweep) {
        this.sweep = sweep;
        invalidate();
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    /**
     * Drives the progress arc; the getter and setter pair matches what ObjectAnimator needs for a
     * property named "sweepAngle".
     */
    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

}
