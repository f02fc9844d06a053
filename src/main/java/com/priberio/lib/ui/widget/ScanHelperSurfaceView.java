/*
 * Draws scan markers on a surface over camera frames. drawCodeAreaCenter maps a camera-frame point
 * to view coordinates and, on a single background thread, paints a bracketed target with a
 * crosshair, remembering the mapped point. The two success methods then paint a ringed dot at that
 * remembered point on the caller's thread, so they do nothing until a target has been drawn; while
 * either runs, its flag makes drawCodeAreaCenter drop requests. cleanCodeAreaImmediately wipes the
 * surface, and cleanCodeAreaWhenIdle does so after 500 ms unless a new target cancels it first; a
 * dirty flag skips scheduling when nothing was drawn. ACTION_DOWN touches are forwarded to a focus
 * listener.
 */
package com.priberio.lib.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.priberio.lib.listener.OnlyCompleteDisposableObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ScanHelperSurfaceView extends SurfaceView {
    /**
     * mDrawPointPaint only wipes the surface before a target is drawn; mDrawCodeAreaPaint is
     * reconfigured by every drawing method, so its init settings matter only until the first draw.
     */
    private Paint mDrawCodeAreaPaint, mDrawPointPaint;

    /**
     * 最新的点
     */
    private volatile List<ScanHelperDotPoint> mDotPositionList = new ArrayList<>();

    /**
     * SurfaceView 的大小是屏幕的大小，和相机帧的大小不一样。SurfaceView 竖屏模式下，看起来像相机帧被旋转了90度，
     * 所以这里用来将相机帧的坐标转为屏幕坐标。
     */
    private PointF cameraToViewPoint(int cameraRawHeight, int cameraRawWidth, int y, int x) {
        // Each axis is scaled by view size over frame size, then X is mirrored. Example: view
        // 1000x2000, frame width 500 and height 1000, x=100, y=250 gives viewY = 250*2 = 500 and
        // viewX = 100*2 = 200, mirrored to 1000-200 = 800. Before measurement both sizes are 0 and
        // every point maps to (0,0).
        float viewY = y * ((float) getMeasuredHeight() / cameraRawHeight);
        float viewX = x * ((float) getMeasuredWidth() / cameraRawWidth);

        // X 轴坐标反向
        viewX = getMeasuredWidth() - viewX;

        return new PointF(viewX, viewY);
    }

    /**
     * 解码成功的位置
     */
    private PointF mDecodeSuccessPoint;

    /**
     * 跟踪解码位置的线程池
     */
    private ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Handle of the pending delayed clear, kept so drawCodeAreaCenter can cancel it before drawing
     * a new target.
     */
    private OnlyCompleteDisposableObserver<Long> mHalfSecondDelayObservable;
    private float density;
    /**
     * Camera-frame point of the last accepted target; both start at 0, so a first request at
     * exactly (0,0) is treated as a repeat and ignored.
     */
    private int lastCenterY;
    private int lastCenterX;

    public ScanHelperSurfaceView(Context context) {
        this(context, null);
    }

    public ScanHelperSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanHelperSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The success markers scale their radii and stroke widths by this density.
        density = getResources().getDisplayMetrics().density;
        mFocusRectWidth = 50 * density;
        init();
    }

    private int mMeasuredWidth;
    private int mMeasuredHeight;

    private void init() {
        mDrawCodeAreaPaint = new Paint();
        mDrawCodeAreaPaint.setColor(Color.parseColor("#439057"));
        mDrawCodeAreaPaint.setStyle(Paint.Style.STROKE);
        mDrawCodeAreaPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mDrawCodeAreaPaint.setAntiAlias(true);

        mDrawPointPaint = new Paint();
        mDrawPointPaint.setColor(Color.WHITE);
        mDrawPointPaint.setStyle(Paint.Style.FILL);
        mDrawPointPaint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mMeasuredWidth = getMeasuredWidth();
        mMeasuredHeight = getMeasuredHeight();
    }

    /**
     * Only one listener is held; setting another replaces it, and null stops forwarding.
     */
    private FocusRequestListener mListener;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN requests focus, with view coordinates rather than camera-frame ones;
        // super still decides the return value, which controls whether later events of the same
        // gesture are delivered.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float caughtFocusPositionX = event.getX();
                float caughtFocusPositionY = event.getY();
                if (mListener != null) {
                    mListener.focusCenter(caughtFocusPositionX, caughtFocusPositionY);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Each is false only while its success method is drawing.
     */
    private boolean mTraceSuccessAnimationIdled = true;
    private boolean mVerifySuccessAnimationIdled = true;

    /**
     * 绘制焦点方框
     */
    public void drawCodeAreaCenter(int cameraHeight, int cameraWidth, int y, int x) {
        // Drops the request while a success marker is being drawn, so the target cannot overwrite
        // it.
        if (!mTraceSuccessAnimationIdled || !mVerifySuccessAnimationIdled) {
            return;
        }

        // Same camera point as last time: nothing is redrawn, and any pending delayed clear stays
        // scheduled.
        if (lastCenterX == x && lastCenterY == y) {
            return;
        }

        // Cancels the pending delayed clear so it cannot wipe the target that is about to be
        // drawn.
        if (mHalfSecondDelayObservable != null && !mHalfSecondDelayObservable.isDisposed()) {
            mHalfSecondDelayObservable.dispose();
        }
        // Updated on the calling thread before the queued draw runs, so a repeat arriving while
        // that draw waits is still skipped.
        lastCenterX = x;
        lastCenterY = y;

        // The single-thread executor runs draws one at a time in submission order; if the holder
        // or canvas is null the task quits without touching mDecodeSuccessPoint or isCanvasClean.
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SurfaceHolder surfaceHolder = getHolder();
                if (surfaceHolder == null) return;
                Canvas canvas = surfaceHolder.lockCanvas();
                if (canvas == null) return;

                //清除残影
                mDrawPointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                // drawPaint with CLEAR sets every pixel to transparent, removing whatever the
                // locked buffer still held.
                canvas.drawPaint(mDrawPointPaint);
                mDrawPointPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

                PointF pointF = cameraToViewPoint(cameraHeight, cameraWidth, y, x);
                // Set on the worker thread; the success methods later read it to place their
                // marker.
                mDecodeSuccessPoint = pointF;
                float pX = pointF.x;
                float pY = pointF.y;

                // Sizes here are raw pixels, not scaled by density: a 160 px square whose corner
                // arms are 80/3 ≈ 26.7 px, and cross segments of about 13.3 px that stop 10 px
                // from the center, leaving a 20 px gap around it.
                float rectHalfWidth = 80f;
                float halfCornerLength = rectHalfWidth / 3f;

                float crossLineMarginDepth = 10f;
                float crossLineHalfLength = halfCornerLength / 2f;

                RectF targetRect = new RectF(pX - rectHalfWidth, pY - rectHalfWidth
                        , pX + rectHalfWidth, pY + rectHalfWidth);

                // Color, width and style are reset on every draw because the success methods leave
                // this paint filled and in another color.
                mDrawCodeAreaPaint.setColor(Color.parseColor("#FFDA00"));
                mDrawCodeAreaPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
                mDrawCodeAreaPaint.setStyle(Paint.Style.STROKE);

                //创建自定义的Path
                Path path = new Path();

                //左上角
                path.moveTo(targetRect.left, targetRect.top + halfCornerLength);
                path.lineTo(targetRect.left, targetRect.top);
                path.lineTo(targetRect.left + halfCornerLength, targetRect.top);
                //右上角
                path.moveTo(targetRect.right - halfCornerLength, targetRect.top);
                path.lineTo(targetRect.right, targetRect.top);
                path.lineTo(targetRect.right, targetRect.top + halfCornerLength);
                //右下角
                path.moveTo(targetRect.right, targetRect.bottom - halfCornerLength);
                path.lineTo(targetRect.right, targetRect.bottom);
                path.lineTo(targetRect.right - halfCornerLength, targetRect.bottom);
                //左下角
                path.moveTo(targetRect.left + halfCornerLength, targetRect.bottom);
                path.lineTo(targetRect.left, targetRect.bottom);
                path.lineTo(targetRect.left, targetRect.bottom - halfCornerLength);

                //中心十字的四段短线
                path.moveTo(targetRect.centerX() - crossLineHalfLength - crossLineMarginDepth, pY);
                // Each cross segment runs from its outer end toward the center and stops
                // crossLineMarginDepth short of it.
                path.lineTo(targetRect.centerX() - crossLineMarginDepth, pY);
                path.moveTo(targetRect.centerX(), pY - crossLineHalfLength - crossLineMarginDepth);
                path.lineTo(targetRect.centerX(), pY - crossLineMarginDepth);
                path.moveTo(targetRect.centerX() + crossLineHalfLength + crossLineMarginDepth, pY);
                path.lineTo(targetRect.centerX() + crossLineMarginDepth, pY);
                path.moveTo(targetRect.centerX(), pY + crossLineHalfLength + crossLineMarginDepth);
                path.lineTo(targetRect.centerX(), pY + crossLineMarginDepth);

                // One drawPath call strokes all eight separate subpaths: four corner L-shapes and
                // four cross segments.
                canvas.drawPath(path, mDrawCodeAreaPaint);

                // Posting shows the frame; marking the canvas dirty lets cleanCodeAreaWhenIdle
                // schedule a clear.
                surfaceHolder.unlockCanvasAndPost(canvas);
                isCanvasClean = false;
            }
        });
    }

    private float mFocusRectWidth;

    /**
     * 跟踪成功时在解码位置绘制标记
     */
    public void drawCodeAreaOnTraceSuccess() {
        // Needs a target drawn at least once; the point survives clears, so later calls reuse the
        // last target's position.
        if (mDecodeSuccessPoint == null) return;
        // Runs synchronously on the caller's thread; the flag blocks drawCodeAreaCenter, and every
        // return after this line sets it back to true.
        mTraceSuccessAnimationIdled = false;//动画启动
        float pX = mDecodeSuccessPoint.x;
        float pY = mDecodeSuccessPoint.y;

        SurfaceHolder surfaceHolder = getHolder();
        if (surfaceHolder == null) {
            mTraceSuccessAnimationIdled = true;
            return;
        }
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas == null) {
            mTraceSuccessAnimationIdled = true;
            return;
        }

        //清除残影
        mDrawCodeAreaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The wipe removes the target brackets before the marker is drawn.
        canvas.drawPaint(mDrawCodeAreaPaint);
        mDrawCodeAreaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        mDrawCodeAreaPaint.setStyle(Paint.Style.STROKE);
        mDrawCodeAreaPaint.setColor(Color.WHITE);

        //外圈
        mDrawCodeAreaPaint.setStrokeWidth(3 * density);
        // The ring's stroke is centered on 15 dp and so covers 13.5 to 16.5 dp; the 12 dp disk
        // below leaves a 1.5 dp gap. At density 2 that is a 27 to 33 px ring around a 24 px disk.
        canvas.drawCircle(pX, pY, 15 * density, mDrawCodeAreaPaint);

        //内圈
        mDrawCodeAreaPaint.setStyle(Paint.Style.FILL);
        mDrawCodeAreaPaint.setColor(Color.parseColor("#439057"));
        canvas.drawCircle(pX, pY, 12 * density, mDrawCodeAreaPaint);

        surfaceHolder.unlockCanvasAndPost(canvas);
        isCanvasClean = false;//操作过绘图工具，所以没清除过图案

        mTraceSuccessAnimationIdled = true;//动画结束
    }

    /**
     * 认证成功时在解码位置绘制标记
     */
    public void drawCodeAreaOnAuthenticationSuccess() {
        // Same steps as the trace-success marker, guarded by the other flag, with only the inner
        // fill color different.
        if (mDecodeSuccessPoint == null) return;
        mVerifySuccessAnimationIdled = false;
        float pX = mDecodeSuccessPoint.x;
        float pY = mDecodeSuccessPoint.y;

        SurfaceHolder surfaceHolder = getHolder();
        if (surfaceHolder == null) {
            mVerifySuccessAnimationIdled = true;
            return;
        }
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas == null) {
            mVerifySuccessAnimationIdled = true;
            return;
        }

        //清除残影
        mDrawCodeAreaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(mDrawCodeAreaPaint);
        mDrawCodeAreaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        mDrawCodeAreaPaint.setStyle(Paint.Style.STROKE);
        mDrawCodeAreaPaint.setColor(Color.WHITE);

        //外圈
        mDrawCodeAreaPaint.setStrokeWidth(3 * density);
        canvas.drawCircle(pX, pY, 15 * density, mDrawCodeAreaPaint);

        //内圈
        mDrawCodeAreaPaint.setStyle(Paint.Style.FILL);
        mDrawCodeAreaPaint.setColor(Color.parseColor("#0080FF"));
        canvas.drawCircle(pX, pY, 12 * density, mDrawCodeAreaPaint);

        surfaceHolder.unlockCanvasAndPost(canvas);
        isCanvasClean = false;//操作过绘图工具，所以没清除过图案

        mVerifySuccessAnimationIdled = true;//动画结束
    }

    /**
     * True after a wipe, false after any drawing; only cleanCodeAreaWhenIdle reads it.
     */
    private boolean isCanvasClean = true;

    /**
     * 清理各个画布的最新痕迹
     */
    public void cleanCodeAreaImmediately() {
        SurfaceHolder surfaceHolder = getHolder();
        if (surfaceHolder == null) return;
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas == null) return;

        // CLEAR ignores the color argument and makes every pixel transparent.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        surfaceHolder.unlockCanvasAndPost(canvas);
        // A pending delayed clear is not cancelled here and will still fire and wipe again.
        isCanvasClean = true;
    }

    /**
     * 半秒过去后清理各个画布的最新痕迹
     */
    @SuppressLint("CheckResult")
    public void cleanCodeAreaWhenIdle() {
        // Nothing has been drawn since the last wipe, so no timer is scheduled.
        if (isCanvasClean)
            return;
        // The timer completes after 500 ms on the main thread, which then locks and clears the
        // surface. A new target cancels it, but the success methods do not, so a marker drawn
        // within those 500 ms is wiped when it fires.
        mHalfSecondDelayObservable = Observable.timer(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new OnlyCompleteDisposableObserver<Long>() {
                    @Override
                    public void onComplete() {
                        cleanCodeAreaImmediately();
                    }
                });
    }

    /**
     * 查看跟踪成功的动画是否完成了
     *
     * @return boolean 类型结果：true 表示完成了；false 表示还没完成
     */
    public boolean isTraceSuccessAnimationIdled() {
        return mTraceSuccessAnimationIdled;
    }

    /**
     * 查看认证成功的动画是否完成了
     *
     * @return boolean 类型结果：true 表示完成了；false 表示还没完成
     */
    public boolean isVerifySuccessAnimationIdled() {
        return mVerifySuccessAnimationIdled;
    }

    /**
     * Receives ACTION_DOWN positions in view pixels, not in camera-frame coordinates.
     */
    public interface FocusRequestListener {
        /**
         * 指定对焦中心
         */
        void focusCenter(float x, float y);
    }

    public void setFocusRequestListener(FocusRequestListener listener) {
        this.mListener = listener;
    }
}
