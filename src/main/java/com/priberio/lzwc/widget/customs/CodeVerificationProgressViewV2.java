/*
 * Draws a vertical gauge of 40 short horizontal segments stacked from the bottom, lighting those
 * covered by currentProgress in a colour ramp chosen by the scan type and leaving the rest
 * half-transparent white. setProgress clamps the value to 0..100 and animates currentProgress with
 * a ValueAnimator whose update listener redraws; for types other than tracing it also restarts a
 * 3-second RxJava timer that animates the bar back to 0. complete() drives the bar to 100 and
 * holds off setProgress until it gets there. setScanType changes the ramp and visibility and
 * empties the bar.
 */
package com.priberio.lzwc.widget.customs;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.priberio.decode.code.model.ScanType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.concurrent.TimeUnit;

/**
 * 分格显示的验证进度
 */

public class CodeVerificationProgressViewV2 extends View {

    public CodeVerificationProgressViewV2(Context context) {
        this(context, null);
    }

    public CodeVerificationProgressViewV2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeVerificationProgressViewV2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initPaint runs after the field initialisers below, which run in declaration order once
        // super() returns, so tickStrokeWidth is already set.
        initPaint();
    }

    /** 密度 */
    private float density = getResources().getDisplayMetrics().density;
    /** 每一格线宽 */
    private int tickStrokeWidth = Math.round(density * 5);
    /** 格子数量 */
    private int segmentCount = 40;
    /** 每一格代表的百分比 */
    private float percentPerSegment = 100f / segmentCount;
    /** 画笔 */
    private Paint paint;
    /** 每个格子的半宽 */
    private float halfStrokeWidth = tickStrokeWidth / 2f;
    /** 格子左右间距 */
    private int tickGap = Math.round(density * 3);
    /** 进度动画 */
    private ValueAnimator animator;
    /**
     * Pending 3-second timeout, used only for types other than tracing.
     */
    private DisposableObserver<Long> timeoutObserver;

    /** 目标重绘进度 */
    private int targetProgress = 0;
    /** 当前绘制进度 */
    private int currentProgress = 0;
    /**
     * Selects the colour ramp of the lit segments; tracing also skips the timeout.
     */
    private ScanType scanType = ScanType.tracing;

    /** 是否正在完成 */
    private boolean completing = false;

    /**
     * 最小值宽度
     */
    private int viewWidth;
    /**
     * 最小值高度
     */
    private int viewHeight;

    /**
     * 测量该视图及其内容以确定测量宽度和测量高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽 = 25dp
        viewWidth = Math.round(density * 25);
        // 高 = 每个格子高度 * 格子数 + 上下格子各半个格子高度 + 中间个格子 一半的间距
        viewHeight = Math.round(tickStrokeWidth * segmentCount)
                + Math.round(halfStrokeWidth * 2) + Math.round(tickStrokeWidth / 2f * (segmentCount - 1));
        // With density 3 the tick width is 15, so height = 600 + 15 + round(292.5) = 908 and width
        // is 75; the parent's sizes are replaced and only the modes are kept.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.getMode(heightMeasureSpec))
        );
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(tickStrokeWidth);
        paint.setColor(Color.WHITE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    private int currentSegment = -1;

    /**
     * 导入需要在这里绘制的所有内容
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lit segment count, 2.5% each, rounded up so any non-zero progress lights at least one:
        // 1% gives 1 and 50% gives 20.
        int currentSegment = (int) Math.ceil(currentProgress / percentPerSegment);
        // 绘制刻度
        for (int i = 1; i <= segmentCount; i++) {
            // y: 从底部向上逐格排列
            float y = viewHeight - halfStrokeWidth - tickStrokeWidth / 2f - (i - 1) * tickStrokeWidth;
            // 格子之间再留出半个线宽的间距
            if (i != 1) {
                // Each step up moves 1.5 tick widths, one width plus a half-width gap: with width
                // 15, segment 1 sits at height - 15 and segment 2 at height - 37.5.
                y += -(tickStrokeWidth / 2f) * (i - 1);
            }
            // Segment 1 and every tenth segment span from tickGap; the others start 45% across, so
            // width 75 and gap 9 give x of about 25.7, and all end at width - tickGap.
            float startX = (i != 1 && i % 10 != 0) ? (viewWidth - tickGap * 2) * .45f : tickGap;
            if (currentSegment >= i) {
                // 已完成的格子使用渐变色
                if (scanType == ScanType.tracing) {
                    // 190 / segmentCount is integer division, giving 4, so for tracing the red
                    // part runs from 190 at segment 1 to 34 at segment 40 and blue from 205 to 49,
                    // with green fixed at 255.
                    paint.setColor(Color.rgb(190 - (190 / segmentCount * (i - 1)), 255, 175 - (175 / segmentCount * (i - 1)) + 30));
                } else {
                    // For other types red runs from 190 to 34 and green from 230 to 74, with blue
                    // fixed at 255.
                    paint.setColor(Color.rgb(190 - (190 / segmentCount * (i - 1)), 160 - (160 / segmentCount * (i - 1)) + 70, 255));
                }
                paint.setAlpha(255);
            } else {
                paint.setColor(Color.WHITE);
                // Unlit segments are white at half alpha, 127.
                paint.setAlpha(255 / 2);
            }
            // canvas 坐标点为左上角，所以需要 -
            canvas.drawLine(startX, y, viewWidth - tickGap, y, paint);

        }
    }

    public void setScanType(ScanType type) {
        // qr and tracing hide the view but keep its space; any type change stops the animation and
        // empties the bar.
        if (type == ScanType.qr || type == ScanType.tracing) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
        }
        this.scanType = type;
        if (null != animator) {
            animator.cancel();
        }
        currentProgress = 0;
        invalidate();
    }

    /**
     * 进度动画
     */
    public void setProgress(int progress) {

        // Ignored while complete() is animating to 100; out-of-range values are clamped to 0..100.
        if (completing) {
            return;
        }

        if (progress > 100) {
            progress = 100;
        }
        if (progress < 0) {
            progress = 0;
        }

        int start = currentProgress;
        targetProgress = progress;

        // Only types other than tracing get the timeout that drops the bar to 0.
        if (scanType != ScanType.tracing) {
            resetTimer();
        }

        if (null != animator) {
            animator.cancel();
        }
        //接入动画
        animator = ValueAnimator.ofInt(start, targetProgress).setDuration((long) (targetProgress / 100f * 100));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                if (!(value instanceof Integer)) {
                    return;
                }
                currentProgress = (int) value;
                invalidate();
            }
        });
        animator.start();
    }

    public void complete() {

        // Blocks setProgress, including a pending timeout's setProgress(0), until the update
        // listener sees 100.
        completing = true;

        int start = currentProgress;
        targetProgress = 100;

        if (null != animator) {
            animator.cancel();
        }

        //接入动画
        animator = ValueAnimator.ofInt(start, targetProgress).setDuration(500 - targetProgress / 100 * 500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                if (!(value instanceof Integer)) {
                    return;
                }
                currentProgress = (int) value;
                invalidate();

                // Reaching 100 lets setProgress work again.
                if (currentProgress == targetProgress) {
                    completing = false;
                }
            }
        });
        animator.start();
    }

    private void resetTimer() {
        // Same restart pattern as the other gauge: dispose the live timer, run once more, then
        // create a fresh 3-second timer.
        if (null != timeoutObserver && !timeoutObserver.isDisposed()) {
            timeoutObserver.dispose();
            resetTimer();
        } else {
            timeoutObserver = Observable.timer(3L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Long>() {
                        @Override
                        public void onNext(Long aLong) {
                            onTimeoutTick(aLong);
                        }

                        public void onTimeoutTick(Long aLong) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                            // setProgress(0) restarts the timer for types other than tracing; the
                            // next completion finds 0 and does nothing.
                            if (currentProgress != 0) {
                                setProgress(0);
                            }
                        }
                    });
        }
    }
}
