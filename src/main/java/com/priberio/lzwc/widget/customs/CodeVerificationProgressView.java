/*
 * Draws a vertical percentage scale: eleven dots from 0% at the bottom to 100% at the top, and a
 * white percentage label inside a circle that moves up the scale with currentProgress. setProgress
 * animates currentProgress toward the new value over 500 ms, redrawing each frame, and restarts a
 * 3-second RxJava timer whose completion animates the label back to 0. After 100 is reached, new
 * values are refused until onDraw has drawn 100; onDraw then clears targetProgress and starts the
 * fall back to 0.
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

import com.priberio.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.concurrent.TimeUnit;

/**
 * @Description 码验证显示进度
 */

public class CodeVerificationProgressView  extends View {

    /** 密度 */
    private float density;
    /** 画笔 */
    private Paint paint;
    /**
     * Pending 3-second timeout; when it completes, progress animates back to 0.
     */
    private DisposableObserver<Long> timeoutObserver;

    /** 内边距 */
    private int padding;
    /** 目标重绘进度 */
    private int targetProgress = 0;
    /** 当前绘制进度 */
    private int currentProgress = 0;

    /**
     * Current progress animation; it is cancelled before a new one starts, so only one updates
     * currentProgress.
     */
    private ValueAnimator timerAnimator;

    public CodeVerificationProgressView(Context context) {
        this(context, null);
    }

    public CodeVerificationProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeVerificationProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        // 20dp in pixels, so density 3 gives 60.
        padding = Math.round(density * 20);
        initPaint();
    }

    /** 最小值宽度 */
    private int viewWidth;
    /** 最小值高度，200dp 加上下内边距 */
    private int viewHeight;

    /**
     * 测量该视图及其内容以确定测量宽度和测量高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is fixed whatever the parent asks for, and only the measure modes are kept:
        // density 3 gives width 90 and height 600 + 120 = 720.
        viewWidth = Math.round(density * 30);
        viewHeight = Math.round(density * 200) + padding * 2;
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
        paint.setColor(Color.WHITE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 导入需要在这里绘制的所有内容
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float gapTop = 0;
        float gapBottom = 0;
        if (currentProgress >= 0) {
            // 数字
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.sp_10));
            float centerX = viewWidth / 2f;
            // Maps progress onto the scale from the bottom up: with height 720 and padding 60,
            // progress 0 gives y 660, 50 gives 360 and 100 gives 60.
            float centerY = viewHeight - ((viewHeight - padding * 2f) / 100f * currentProgress + padding);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Baseline that centres the text vertically on centerY.
            float baseLineY = (fontMetrics.bottom - fontMetrics.top) / 2 + centerY-fontMetrics.bottom;
            canvas.drawText(currentProgress + "%", centerX, baseLineY, paint);

            // 圈
            float circleHalfWidth = fontMetrics.bottom - fontMetrics.top;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);
            canvas.drawCircle(viewWidth / 2f, centerY, fontMetrics.bottom - fontMetrics.top, paint);

            // Vertical span of the circle, used below to skip the scale dots it covers.
            gapTop = centerY - circleHalfWidth;
            gapBottom = centerY + circleHalfWidth;
        }

        // Eleven dots, one every tenth of the scale; i = 10 is the bottom and i = 0 the top.
        float disY = (viewHeight - padding * 2f) / 10;
        for (int i = 10; i >= 0; i--) {
            float pointX = viewWidth / 2f;
            float pointY;
            if (i == 10) {
                pointY = viewHeight - padding;
            } else {
                pointY = viewHeight - (10 - i) * disY - padding;
            }

            // 圈内的刻度不绘制
            if (pointY > gapTop && pointY < gapBottom) {
                continue;
            }
            paint.setStyle(Paint.Style.FILL);
            // The dots at both ends and the middle (i = 0, 5, 10) are larger and opaque; the rest
            // are half transparent.
            if (i % 5 == 0) {
                paint.setStrokeWidth(20);
                paint.setAlpha(255);
            } else {
                paint.setStrokeWidth(10);
                paint.setAlpha(127);
            }
            canvas.drawPoint(pointX, pointY, paint);
        }

        // Once 100 has been drawn, the target is cleared so setProgress accepts input again, and
        // the bar animates back to 0.
        if (targetProgress == 100 && currentProgress == 100) {
            targetProgress = 0;
            setProgress(targetProgress);
        }
    }

    /**
     * 进度动画
     */
    public void setProgress(int progress) {
        // While targetProgress is 100, new values wait for onDraw to show 100 and release it;
        // out-of-range values are dropped, not clamped.
        if (targetProgress == 100) {
            return;
        }

        if (progress < 0 || progress > 100) {
            return;
        }

        // Each accepted value restarts the 3-second timeout.
        resetTimer();
        targetProgress = progress;

        int start = currentProgress;

        if (timerAnimator != null) {
            timerAnimator.cancel();
        }

        //接入动画
        timerAnimator = ValueAnimator.ofInt(start, targetProgress).setDuration(500);
        timerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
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
        timerAnimator.start();
    }

    private void resetTimer() {
        // A live timer is disposed and the method runs again, which then takes the else branch and
        // creates a new one, so only one timer is live.
        if (timeoutObserver != null && !timeoutObserver.isDisposed()) {
            timeoutObserver.dispose();
            resetTimer();
        } else {
            // Observable.timer emits one value after 3 seconds and then completes; observeOn
            // delivers the callbacks on the main thread, where the view is changed.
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
                            // Runs only if no newer setProgress call replaced this timer, and
                            // animates the bar back to 0.
                            if (currentProgress != 0) {
                                setProgress(0);
                            }
                        }
                    });
        }
    }

}
