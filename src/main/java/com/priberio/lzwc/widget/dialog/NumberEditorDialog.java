/*
 * Shows a centered dialog holding one number field, prefilled from the "default_value" argument,
 * and passes the entered number to a listener on confirm. onViewCreated fills the field and wires
 * cancel and confirm. It then waits briefly before focusing the field and opening the soft
 * keyboard. onStart sizes the window each time the dialog starts.
 */
package com.priberio.lzwc.widget.dialog;

import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.priberio.R;

public class NumberEditorDialog extends DialogFragment
{
    /**
     * Zero unless the arguments carry "default_value"; Bundle.getInt also returns 0 for a missing
     * key.
     */
    private int defaultValue = 0;
    /**
     * Set by the caller; if none is set, confirm only dismisses.
     */
    private OnNumberConfirmListener listener;
    private EditText editText;

    public interface OnNumberConfirmListener
    {
        void onNumberConfirm(int num);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dialog_number_editor, container, false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (getDialog() == null) return;
        Window window = getDialog().getWindow();
        // Sizing is skipped if there is no window or the fragment has no activity.
        if (window == null || getActivity() == null) return;

        // A transparent window background lets the layout's own background give the dialog its
        // shape.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Uses 80% of the screen width, e.g. 864 px on a 1080 px display; the height follows the
        // content.
        params.width = Math.round(0.8f * metrics.widthPixels);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            defaultValue = args.getInt("default_value");
        }

        editText = view.findViewById(R.id.et_number);
        editText.setText(String.valueOf(defaultValue));
        // Puts the cursor after the prefilled digits so that typing appends.
        editText.setSelection(editText.getText().length());
        view.findViewById(R.id.tv_btn_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        view.findViewById(R.id.tv_btn_confirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null) {
                    String text = editText.getText().toString();
                    // An empty field confirms as 0.
                    int num = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
                    listener.onNumberConfirm(num);
                }
                dismiss();
            }
        });

        // Focus and the keyboard request wait 300 ms so they run once the dialog window is
        // showing.
        editText.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 300);
    }

    public void setOnNumberConfirmListener(OnNumberConfirmListener listener)
    {
        this.listener = listener;
    }
}
