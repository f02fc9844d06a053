/*
 * Builds and shows a rounded, centered dialog with a title, an optional message and up to two
 * buttons. Builder resolves strings through the application context and stores the title, message
 * and button texts in the fragment's arguments. The click listeners are handed straight to the
 * instance instead. onViewCreated binds the views and applies those arguments, hiding whatever was
 * left empty, and onStart sets the window width and a transparent background.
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

public class RoundDialogFragment extends AppCompatDialogFragment
{
    /**
     * Set on the first showDialog call and never cleared.
     */
    private boolean shown = false;
    private TextView titleView;
    private QMUISpanTouchFixTextView messageView;
    private TextView negativeButton;
    private TextView positiveButton;

    /**
     * Held only on this instance, unlike the texts, which live in the arguments bundle.
     */
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;

    public static class Builder
    {
        /**
         * Collects the texts under the same keys that applyArguments reads back.
         */
        private Bundle arguments;
        private View.OnClickListener negativeListener;
        private View.OnClickListener positiveListener;

        public Builder()
        {
            arguments = new Bundle();
        }

        public Builder setTitleRes(@StringRes int id)
        {
            // Resolved at once through the application context, so the stored title is plain text.
            return setTitle(App.getInstance().getApplicationContext().getResources().getString(id));
        }

        public Builder setTitle(String title)
        {
            arguments.putString("title", title);
            return this;
        }

        /**
         * Stored as a CharSequence so that styled text with spans reaches the message view intact.
         */
        public Builder setMessage(CharSequence content)
        {
            arguments.putCharSequence("message", content);
            return this;
        }

        public Builder setNegativeButton(@StringRes int id, @Nullable View.OnClickListener listener)
        {
            String text = App.getInstance().getApplicationContext().getResources().getString(id);
            arguments.putString("action_negative_text", text);
            // A null listener still shows the button; a tap then only dismisses.
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(@StringRes int id, @Nullable View.OnClickListener listener)
        {
            String text = App.getInstance().getApplicationContext().getResources().getString(id);
            arguments.putString("action_positive_text", text);
            this.positiveListener = listener;
            return this;
        }

        /**
         * cancelable decides whether back or an outside tap can dismiss the dialog.
         */
        public RoundDialogFragment build(boolean cancelable)
        {
            RoundDialogFragment fragment = new RoundDialogFragment();
            fragment.setCancelable(cancelable);
            fragment.setArguments(arguments);
            fragment.setButtonListeners(negativeListener, positiveListener);
            return fragment;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.layout_round_dialog, container);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (getDialog() == null) return;
        Window window = getDialog().getWindow();
        if (window == null || getActivity() == null) return;

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Uses 85% of the screen width, e.g. 918 px on a 1080 px display.
        params.width = Math.round(0.85f * metrics.widthPixels);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        applyArguments(getArguments());
    }

    private void bindViews(View view)
    {
        titleView = view.findViewById(R.id.tv_title);
        messageView = view.findViewById(R.id.tv_message);
        messageView.setMovementMethodDefault();
        negativeButton = view.findViewById(R.id.tv_btn_negative);
        positiveButton = view.findViewById(R.id.tv_btn_positive);
    }

    private void applyArguments(Bundle args)
    {
        // Without arguments, the layout's default contents stay as they are.
        if (args == null) return;

        String title = args.getString("title", "");
        // An empty title leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        CharSequence message = args.getCharSequence("message", "");
        // An empty message collapses its view to zero height and zero top margin so it takes no
        // space.
        if (TextUtils.isEmpty(message)) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)messageView.getLayoutParams();
            lp.height = 0;
            lp.topMargin = 0;
            messageView.setLayoutParams(lp);
        } else {
            messageView.setText(message);
        }

        String negative = args.getString("action_negative_text", "");
        // An empty negative text removes the button entirely with GONE.
        if (TextUtils.isEmpty(negative)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negative);
            negativeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    dismissAllowingStateLoss();
                    if (negativeListener != null) negativeListener.onClick(v);
                }
            });
        }

        // This must run after the negative branch, because the background choice below reads the
        // negative button's visibility.
        String positive = args.getString("action_positive_text", "");
        // With no positive text, the button keeps its layout text and gets no handler.
        if (!TextUtils.isEmpty(positive)) {
            // With no negative button, the positive one alone gets the bottom-rounded background.
            if (negativeButton.getVisibility() != View.VISIBLE) {
                positiveButton.setBackgroundResource(R.drawable.selector_corner_bottom_5dp_normal_white_pressed_gray);
            }

            positiveButton.setText(positive);
            positiveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // Taps on a positive button that is not visible are ignored.
                    if (v.getVisibility() != View.VISIBLE) {
                        return;
                    }

                    // Dismissal starts before the listener runs, so the listener sees a dialog
                    // that is already closing.
                    dismissAllowingStateLoss();
                    if (positiveListener != null) positiveListener.onClick(v);
                }
            });
        }
    }

    public void showDialog(@NonNull FragmentManager fragmentManager)
    {
        // On a repeat call the earlier showing is dismissed before show runs again; the first call
        // only records that it was shown.
        if(shown)
        {
            dismissAllowingStateLoss();
        }
        else
        {
            shown = true;
        }

        // Uses the class's simple name as the fragment tag.
        super.show(fragmentManager, RoundDialogFragment.class.getSimpleName());
    }

    /**
     * Called only from Builder.build, which passes the listeners it collected.
     */
    private void setButtonListeners(View.OnClickListener negative, View.OnClickListener positive) {
        this.negativeListener = negative;
        this.positiveListener = positive;
    }
}
