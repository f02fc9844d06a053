/*
 * Shows a message that the scan mode did not match and closes itself after a countdown. The
 * arguments carry the mode, the length in seconds and an optional dismiss listener. onViewCreated
 * binds the views and then starts an RxJava interval. Its ticks, delivered on the main thread,
 * rewrite the number in the countdown text; the last tick dismisses the dialog and calls the
 * listener. onDestroy disposes the interval so no tick touches views after the fragment is gone.
 */
package com.priberio.lzwc.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.priberio.R;
import com.priberio.decode.code.model.ScanType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * 扫码模式不匹配弹窗
 */
public class ScanModeNotMatchDialog extends AppCompatDialogFragment {
    /**
     * 标题
     */
    private TextView titleText;
    /**
     * 倒计时
     */
    private TextView countdownText;
    /**
     * 倒计时要执行的观察者
     */
    private DisposableObserver countdownObserver;
    /**
     * 弹窗消失的监听器
     */
    private OnDismissListener dismissListener;
    /**
     * 设置倒计时
     */
    private void setupCountdown(Bundle arguments) {
        if (arguments == null) {
            return;
        }
        // Missing values default to the tracing mode and a 3-second countdown.
        int type = arguments.getInt("type", ScanType.tracing.getValue());
        int second = arguments.getInt("second",3);
        Serializable serializable = arguments.getSerializable("listener");
        // The listener travels inside the arguments Bundle, which is why OnDismissListener extends
        // Serializable; any other stored object is ignored.
        if (serializable instanceof OnDismissListener) {
            dismissListener = (OnDismissListener) serializable;
        }

        // A type matching neither mode leaves the title and countdown text as the layout defines
        // them.
        if (type == ScanType.tracing.getValue()) {
            titleText.setText(getResources().getString(R.string.b0));
            // The count is put first in the text so that onNext finds it as the first number.
            countdownText.setText(second + getResources().getString(R.string.e));
        } else if (type == ScanType.authenticIdentification.getValue()) {
            titleText.setText(getResources().getString(R.string.a0));
            countdownText.setText(second + getResources().getString(R.string.d));
        }
        // Emits 1, 2, ... up to second, the first after one second and then one per second. With
        // second = 3 the ticks leave 2, 1, 0, so the dialog closes after three seconds. A second
        // of 0 emits nothing, so the timer never closes the dialog.
        countdownObserver = Observable.intervalRange(1, second, 1, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long countTime) {
                        String countdownString = countdownText.getText().toString();
                        int secondsLeft = (int) (second - countTime);
                        if (secondsLeft == 0) {
                            // Allowing state loss lets the timer close the dialog even after the
                            // host has saved its state.
                            dismissAllowingStateLoss();
                            if (dismissListener != null) {
                                dismissListener.onDismiss();
                            }
                        } else {
                            // Replaces only the first run of digits; for example, "2s" with
                            // secondsLeft 1 becomes "1s".
                            countdownString = countdownString.replaceFirst("\\d+", String.valueOf(secondsLeft));
                            countdownText.setText(countdownString);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors are only printed, and the dialog then stays open.
                        if (throwable != null) {
                            throwable.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initViews(View rootView) {
        titleText = rootView.findViewById(R.id.S0);
        countdownText = rootView.findViewById(R.id.O0);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.u, container);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownObserver != null) {
            countdownObserver.dispose();
            countdownObserver = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null && getActivity() != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            // Width is 85% of the display width, rounded; for example, 1080 px gives 918. The
            // height wraps the content.
            params.width = Math.round(dm.widthPixels * 0.85f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Views are bound first because setupCountdown writes to both text views.
        setupCountdown(getArguments());
    }

    /**
     * Serializable so an implementation can be stored in the arguments Bundle under "listener".
     */
    public interface OnDismissListener extends Serializable {
        /**
         * 弹窗消失
         */
        void onDismiss();
    }
}
