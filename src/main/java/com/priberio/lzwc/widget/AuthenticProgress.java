/*
 * A custom View that draws a bar made of two pieces split by a slanted gap, and animates a filled
 * progress shape over it. onMeasure stores the size, creates the gradient paint and builds the
 * background and left-segment paths. onDraw always paints the background, and while active also
 * fills the left segment and the progress shape. Three ValueAnimators drive the shared progress
 * field: advanceProgress runs it up to 95, resetProgress runs it back to 0, and finishProgress
 * runs it to 100 and then calls back. Every animation frame rebuilds progressPath from progress,
 * width and height, but nothing is filled until start sets active.
 */
package com.priberio.lzwc.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class AuthenticProgress extends View {

    private Paint backgroundPaint; // 背景画笔
    private Paint progressPaint;   // 进度画笔
    private Path backgroundPath;   // 绘制背景进度条的路径
    private Path progressPath;     // 绘制真实进度条的路径
    private RectF leftRect;        // 左侧半圆的范围
    private RectF rightRect;       // 右侧半圆的范围
    private Path leftPath;         // 左侧半圆所在路径
    private float density;         // 密度
    /**
     * A value of -1 means no progress shape is drawn. Because onDraw skips progressPath while
     * progress is below 0, the path is never drawn before the first animator frame has built it.
     */
    private float progress = -1f;  // 进度
    /**
     * width and height are taken from the measure specs in onMeasure, and every path builder reads
     * them.
     */
    private int width;
    private int height;
    private ValueAnimator loadingAnimator;  // 加载进度条动画
    private ValueAnimator resetAnimator;    // 重置进度条动画
    private ValueAnimator completeAnimator; // 完成进度条的动画
    /**
     * Set by start, cleared by stop, and also cleared when the reset animation reaches 0. Only
     * this flag controls whether the filled parts are drawn.
     */
    private boolean active;                 // 进度条是否激活


    public AuthenticProgress(Context context) {
        this(context, null);
    }

    public AuthenticProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AuthenticProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // density turns the fixed gap of 5 dp into pixels, for both the background and the
        // progress shape.
        density = getResources().getDisplayMetrics().density;
        initBackgroundPaint();
    }

    /**
     * 初始化背景画笔
     */
    private void initBackgroundPaint() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.parseColor("#45FFFFFF"));
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        // The gradient runs vertically from top to bottom over the height, so the paint is created
        // only once a positive height is known. Later measures reuse it even if the height
        // changes.
        if (progressPaint == null && height > 0) {
            progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            LinearGradient progressShader = new LinearGradient(height,
                    0, height, height,
                    new int[]{Color.parseColor("#5580FF"), Color.parseColor("#5F88FF"), Color.parseColor("#3065FF")},
                    new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP);
            progressPaint.setShader(progressShader);
        }
        // Order matters here, because createLeftPath reuses the leftRect that createBackgroundPath
        // sets.
        createBackgroundPath();
        createLeftPath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(backgroundPath, backgroundPaint);
        if (active) {
            // The left segment is filled whole as soon as the bar is active, whatever the progress
            // value is.
            canvas.drawPath(leftPath, progressPaint);
            if (progress >= 0) {
                canvas.drawPath(progressPath, progressPaint);
            }
        }
    }

    /**
     * 激活进度条
     */
    public void start() {
        active = true;
        invalidate();
    }

    /**
     * 重置进度条
     */
    public void stop() {
        active = false;
        // Setting -1 hides the progress shape on the next draw, while active=false hides the left
        // fill.
        progress = -1;
        if (completeAnimator != null && completeAnimator.isRunning()) {
            // cancel also fires onAnimationEnd; the aborted progress must not report completion
            completeAnimator.removeAllListeners();
            completeAnimator.cancel();
        }
        if (loadingAnimator != null && loadingAnimator.isRunning()) {
            loadingAnimator.cancel();
        }
        if (resetAnimator != null && resetAnimator.isRunning()) {
            resetAnimator.cancel();
        }
        invalidate();
    }

    /**
     * 完成进度条
     */
    public void finishProgress(Callback callback) {
        // Completion starts from 0 if no loading animation was ever created.
        float oldProgress = 0;

        if (loadingAnimator != null) {
            loadingAnimator.cancel();
            // After cancel or its end (resting at 95) the animator keeps its last value, so
            // completion resumes from where loading stopped rather than jumping back to 0.
            oldProgress = Float.parseFloat(loadingAnimator.getAnimatedValue().toString());
        }

        // This check comes after loading has been cancelled, so a repeated call during completion
        // still stops loading but does not restart completion.
        if (completeAnimator != null && completeAnimator.isRunning()) {
            return;
        }
        // For example, if loading stopped at 60, completion animates 60 to 100 in 1000 ms.
        completeAnimator = ValueAnimator.ofFloat(oldProgress, 100f);
        completeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = Float.parseFloat(animation.getAnimatedValue().toString());
                updateProgressPath();
                invalidate();
            }
        });

        completeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This only runs when the animation ends. stop strips the listeners before it
                // cancels, so a stopped run never calls back.
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        completeAnimator.setRepeatCount(0);
        completeAnimator.setStartDelay(0);
        completeAnimator.setDuration(1000);
        completeAnimator.start();
    }

    /**
     * 推进进度条
     */
    public void advanceProgress(int second) {
        float oldProgress = 0;

        // A loading animation that is already running is left as it is. Its target and duration do
        // not change.
        if (loadingAnimator != null && loadingAnimator.isRunning()) {
            return;
        }

        // Loading resumes from the value of the interrupted reset. For example, a reset at 40
        // makes loading run from 40 to 95.
        if (resetAnimator != null && resetAnimator.isRunning()) {
            resetAnimator.cancel();
            oldProgress = Float.parseFloat(resetAnimator.getAnimatedValue().toString());
        }

        // Loading stops at 95 and leaves the last 5 units for finishProgress.
        loadingAnimator = ValueAnimator.ofFloat(oldProgress, 95);
        loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = Float.parseFloat(animation.getAnimatedValue().toString());
                updateProgressPath();
                invalidate();
            }
        });

        loadingAnimator.setRepeatCount(0);
        loadingAnimator.setStartDelay(0);
        // The whole duration applies to whatever range is left, so a resumed run from 40 covers 55
        // units in the same time that a fresh run covers 95. The long literal makes the
        // multiplication use long arithmetic.
        loadingAnimator.setDuration(second * 1000L);
        loadingAnimator.start();
    }

    /**
     * 重置进度条
     */
    public void resetProgress(int second) {
        // Nothing happens if a reset is already running or if loading never started.
        if (resetAnimator != null && resetAnimator.isRunning()) {
            return;
        }
        if (loadingAnimator == null) {
            return;
        }

        loadingAnimator.cancel();
        // After cancel, the animator keeps its last value, so the reset starts from the bar's
        // current position.
        float oldProgress = Float.parseFloat(loadingAnimator.getAnimatedValue().toString());
        resetAnimator = ValueAnimator.ofFloat(oldProgress, 0);
        resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = Float.parseFloat(animation.getAnimatedValue().toString());
                // At 0 the flag is cleared, so the left fill disappears too. progress stays at 0
                // rather than -1.
                if (progress <= 0) {
                    active = false;
                }
                updateProgressPath();
                invalidate();
            }
        });
        resetAnimator.setRepeatCount(0);
        resetAnimator.setStartDelay(0);
        resetAnimator.setDuration(second * 1000L);
        resetAnimator.start();
    }

    /**
     * 进度条是否激活中
     */
    public boolean isActive() {
        return active;
    }

    /**
     * 进度条执行完毕时的回调
     *
     * @param callback 回调接口
     */
    public void runOnComplete(Callback callback) {
        // If completion has already reached 100, the callback runs now. If it is still running,
        // the callback waits for its end. If no completion animator exists, the callback is
        // dropped. stop's removeAllListeners also discards callbacks added here.
        if (completeAnimator != null && Float.parseFloat(completeAnimator.getAnimatedValue().toString()) == 100) {
            callback.onComplete();
        } else if (completeAnimator != null) {
            completeAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    callback.onComplete();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * 更新当前进度条形状
     */
    private void updateProgressPath() {
        progressPath = new Path();
        // endX is the right cap's starting edge and startX the slanted left edge of the top line.
        // Both are fractions of width, like the background path.
        float endX = width * 0.328F;
        float startX = width * 0.35F;
        // This is the same 5 dp gap that createBackgroundPath uses, so the progress shape lines up
        // with the background's right segment.
        float gap = (12 - 7) * density;
        float total = width - endX;
        float pxPerUnit = (total - height) / 100;

        // Progress 0..100 moves the right cap's left edge from width*0.328 up to width - height,
        // so at 100 the cap meets the background's right end. With width 300 and height 20,
        // pxPerUnit = (201.6-20)/100 = 1.816 px per unit.
        endX += pxPerUnit * progress; // 终点位置
        startX += gap;                // 起点位置

        // The shape traces the background's right segment: from the slanted top corner to the
        // moving right cap, around the cap, and back to the slanted bottom corner.
        progressPath.moveTo(startX, 0);
        progressPath.lineTo(endX, 0);
        // rightRect is reused as scratch and overwrites the rectangle that createBackgroundPath
        // left there.
        rightRect = new RectF(endX, 0, height + endX, height);
        progressPath.arcTo(rightRect, -90, 180);
        progressPath.lineTo(width * 0.32F + gap, height);
        progressPath.close();
    }

    /**
     * 创建背景路径
     */
    private void createBackgroundPath() {
        backgroundPath = new Path();
        // The background has two pieces: a left segment with a rounded start and a slanted end,
        // and a right segment with a slanted start and a rounded end, separated by a gap.
        leftRect = new RectF(0, 0, height, height);
        // With an empty path, arcTo starts the contour at the arc itself. Starting at 90 degrees
        // and sweeping 180 traces the left half-circle from the bottom up to the top.
        backgroundPath.arcTo(leftRect, 90, 180);
        backgroundPath.lineTo(width * 0.35F, 0);
        backgroundPath.lineTo(width * 0.32F, height);
        backgroundPath.lineTo(0, height);

        float gap = (12 - 7) * density;

        // The right segment starts gap pixels to the right of the left segment's slanted edge.
        // With width 300 and density 2, the left segment's top edge ends at 105 and the right
        // segment starts at 115.
        backgroundPath.moveTo(width * 0.35F + gap, 0);
        backgroundPath.lineTo(width - height, 0);
        rightRect = new RectF(width - height, 0, width, height);
        // Sweeping 180 degrees from -90 traces the right half-circle from the top down to the
        // bottom, which rounds the right end.
        backgroundPath.arcTo(rightRect, -90, 180);
        backgroundPath.lineTo(width * 0.32F + gap, height);
        backgroundPath.close();
    }

    /**
     * 创建左侧路径
     */
    private void createLeftPath() {
        leftPath = new Path();
        // This has the same outline as the background's left segment. It is filled with the
        // gradient while the bar is active.
        leftPath.arcTo(leftRect, 90, 180);
        leftPath.lineTo(width * 0.35F, 0);
        leftPath.lineTo(width * 0.32F, height);
        leftPath.lineTo(0, height);
        leftPath.close();
    }

    /**
     * Receives the completion notice from finishProgress or runOnComplete.
     */
    public interface Callback {
        void onComplete();
    }
}
