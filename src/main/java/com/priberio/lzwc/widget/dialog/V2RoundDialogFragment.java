/*
 * Builds a general confirm dialog with a title, an optional message and up to two buttons. The
 * texts travel in the arguments Bundle filled by Builder, while build hands the click listeners to
 * the fragment directly. onViewCreated binds the views, and applyArguments fills them, hiding or
 * shrinking parts whose text is empty. Each button click first dismisses the dialog and then runs
 * its listener. showDialog adds the fragment with the class's simple name as tag.
 */
package com.priberio.lzwc.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.priberio.R;
import com.priberio.lzwc.App;

/**
 * 带圆角的对话框
 */
public class V2RoundDialogFragment extends AppCompatDialogFragment {
    /**
     * Set by the first showDialog call; later calls on the same instance dismiss it before showing
     * again.
     */
    private boolean showing = false;
    /**
     * Kept only in memory, not in the Bundle; build sets them through setClickListeners.
     */
    private View.OnClickListener negativeListener, positiveListener;
    private TextView titleText;
    private QMUISpanTouchFixTextView messageText;
    private TextView negativeButton;
    private TextView positiveButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The click listeners are not kept with the saved state: a restored dialog closes, and
        // its caller shows a new one with them (LaunchActivity does so in onCreate).
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.t, container);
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
            // Width is 85% of the display width, rounded; for example, 720 px gives 612. The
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
        // initViews runs first because applyArguments writes to the views it looks up.
        applyArguments(getArguments());
    }

    /**
     * 设置参数
     *
     * @param arguments 参数
     */
    private void applyArguments(Bundle arguments) {
        if (arguments == null) {
            return;
        }
        // An empty or missing title keeps the title text from the layout.
        String title = arguments.getString("title","");
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        CharSequence message = arguments.getCharSequence("message","");
        // With no message, the view is shrunk to zero height and its top margin removed so no
        // blank gap remains; the cast requires its parent to be a RelativeLayout.
        if (TextUtils.isEmpty(message)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageText.getLayoutParams();
            params.height = 0;
            params.topMargin = 0;
            messageText.setLayoutParams(params);
        } else {
            messageText.setText(message);
        }
        String negative = arguments.getString("action_negative_text", "");
        // Without negative text the button is hidden; this must come before the positive branch,
        // which checks its visibility.
        if (TextUtils.isEmpty(negative)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negative);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses before calling the listener, so the listener runs while the dialog
                    // is closing.
                    dismissAllowingStateLoss();
                    if (negativeListener != null) {
                        negativeListener.onClick(view);
                    }
                }
            });
        }
        String positive = arguments.getString("action_positive_text", "");
        // With no positive text, the positive button keeps its layout text and gets no click
        // listener.
        if (!TextUtils.isEmpty(positive)) {
            // When the positive button is the only visible one, it gets another background
            // drawable.
            if (negativeButton.getVisibility() != View.VISIBLE) {
                positiveButton.setBackgroundResource(R.drawable.c);
            }
            positiveButton.setText(positive);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click on a hidden button is ignored.
                    if (view.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    dismissAllowingStateLoss();
                    if (positiveListener != null) {
                        positiveListener.onClick(view);
                    }
                }
            });
        }
    }

    private void initViews(View rootView) {
        titleText = rootView.findViewById(R.id.T0);
        messageText = rootView.findViewById(R.id.M0);
        messageText.setMovementMethodDefault();
        negativeButton = rootView.findViewById(R.id.v0);
        positiveButton = rootView.findViewById(R.id.x0);
    }

    /**
     * 设置按钮的点击事件
     *
     * @param negativeListener 左边按键点击事件
     * @param positiveListener 右边按键点击事件
     */
    private void setClickListeners(View.OnClickListener negativeListener, View.OnClickListener positiveListener) {
        // Plain fields, so the listeners last only as long as this instance.
        this.negativeListener = negativeListener;
        this.positiveListener = positiveListener;
    }

    public void showDialog(FragmentManager fm) {
        // If this instance was already shown through this method, the earlier display is dismissed
        // first; the first call only marks it as shown.
        if (showing) {
            this.dismissAllowingStateLoss();
        } else {
            showing = true;
        }
        super.show(fm, V2RoundDialogFragment.class.getSimpleName());
    }

    public static class Builder {
        /**
         * One Bundle collects all builder texts and is handed to the fragment in build.
         */
        private Bundle arguments = new Bundle();
        private View.OnClickListener negativeListener, positiveListener;

        public Builder() {

        }

        /**
         * 设置标题
         *
         * @param title 标题
         * @return 当前builder
         */
        public Builder setTitle(String title) {
            arguments.putString("title", title);
            return this;
        }

        public Builder setTitleRes(int resId){
            // Resolves the text right away from the application's resources, so the Bundle stores
            // the string and not the id.
            String title = App.getInstance().getApplicationContext().getResources().getString(resId);
            return setTitle(title);
        }

        /**
         * 设置消息体
         *
         * @param message 消息体
         * @return 当前builder
         */
        public Builder setMessage(CharSequence message) {
            arguments.putCharSequence("message", message);
            return this;
        }

        /**
         * 设置左侧按钮（取消按钮)
         *
         * @param textRes  按钮文本的索引
         * @param listener 点击事件的处理
         * @return 当前builder
         */
        public Builder setNegativeButton(@StringRes int textRes, View.OnClickListener listener) {
            // Resolves the text the same way as setTitleRes; the listener stays in the builder
            // until build.
            String negativeText = App.getInstance().getApplicationContext().getResources().getString(textRes);
            arguments.putString("action_negative_text", negativeText);
            this.negativeListener = listener;
            return this;
        }

        /**
         * 设置右侧按钮（确定按钮)
         *
         * @param textRes  按钮文本的索引
         * @param listener 点击事件的处理
         * @return 当前builder
         */
        public Builder setPositiveButton(@StringRes int textRes, View.OnClickListener listener) {
            String positiveText = App.getInstance().getApplicationContext().getResources().getString(textRes);
            arguments.putString("action_positive_text", positiveText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * 构造弹窗
         *
         * @param cancelable 点击空白处是否可以取消弹窗
         * @return 弹窗对象
         */
        public V2RoundDialogFragment build(boolean cancelable) {
            V2RoundDialogFragment dialogFragment = new V2RoundDialogFragment();
            // false stops both the back key and touches outside from closing the dialog.
            dialogFragment.setCancelable(cancelable);
            dialogFragment.setArguments(arguments);
            // Listeners bypass the Bundle and go straight to the new instance.
            dialogFragment.setClickListeners(negativeListener, positiveListener);
            return dialogFragment;
        }
    }
}
