/*
 * Username field for the login screen. It is a RelativeLayout that, once inflated from XML, builds
 * an AutoCompleteTextView in code and places a clickable arrow ImageView on its right. The arrow's
 * selected state tracks whether the suggestion list is open: tapping it runs the adapter filter
 * with an empty constraint, then shows or hides the list. Whenever the list is dismissed, a
 * delayed message to dismissHandler resets the arrow and hides the list. Callers supply an
 * AutoCompleteAdapter through setAdapter after inflation.
 */
package com.priberio.lzwc.login.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priberio.R;
import com.priberio.lzwc.common.util.PxUtils;
import com.priberio.lzwc.login.adapter.AutoCompleteAdapter;

/**
 * description ：定义登录界面上的用户名输入框
 */
@SuppressLint("ResourceAsColor")
public class AdvancedAutoCompleteTextView extends RelativeLayout {


    /**
     * Created only in initViews, which runs from onFinishInflate. An instance made with the
     * context-only constructor and never inflated leaves this and dropDownArrow null.
     */
    private AutoCompleteTextView autoCompleteTextView;
    private ImageView dropDownArrow;
    private Context context;

    private final int actionRequestCode = 9990;//按键监听受值代码

    private boolean dropDownEnabled = false;
    private boolean filterEnabled = false;
    /**
     * 输入法动作监听器，不处理任何动作
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            return false;
        }
    };
    /**
     * 处理隐藏下拉的
     */
    @SuppressLint("HandlerLeak")
    private Handler dismissHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.drawable.login_input_dropdown:
                    //重新设置下拉的箭头向下
                    dropDownArrow.setSelected(false);
                    //隐藏下拉清单
                    if (null != autoCompleteTextView && null != autoCompleteTextView.getAdapter() && null != ((AutoCompleteAdapter) autoCompleteTextView.getAdapter()).getFilter()) {
                        ((AutoCompleteAdapter) autoCompleteTextView.getAdapter()).getFilter().filter("");
                        autoCompleteTextView.dismissDropDown();

                    }
                    break;
                default:
                    break;
            }
        }
    };

    public AdvancedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public AdvancedAutoCompleteTextView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initViews() {
        //初始化autoCompleteTextview
        LayoutParams textParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParam.addRule(CENTER_VERTICAL);
        autoCompleteTextView = new AutoCompleteTextView(context);
        autoCompleteTextView.setLayoutParams(textParam);
        autoCompleteTextView.setBackgroundResource(R.color.white);
        // The dropdown is anchored to the view with id login_user_username_linearlayout instead of
        // the text field itself.
        autoCompleteTextView.setDropDownAnchor(R.id.login_user_username_linearlayout);
        autoCompleteTextView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets touches reach the text view's normal handling.
                return false;
            }
        });
        autoCompleteTextView.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way the list can close sends the reset message 50 ms later. These include
                // an outside tap, a pick or the back key, and each puts the arrow back in its
                // unselected state.
                dismissHandler.sendEmptyMessageDelayed(R.drawable.login_input_dropdown, 50);

            }
        });

        autoCompleteTextView.setSingleLine(true);
        autoCompleteTextView.setTextColor(getResources().getColor(R.color.corey_black_text));//输入框字体颜色
        autoCompleteTextView.setHint(R.string.login_username_hint);//提示文字
        autoCompleteTextView.setHintTextColor(getResources().getColor(R.color.corey_gray_text));
        autoCompleteTextView.setOnEditorActionListener(editorActionListener);
        autoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);  //清除四周的图片
        // The size is given in scaled pixels, so 17 follows the user's font-size setting.
        autoCompleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);//通过TypeValue类中的常量设置字体大小的单位，有DIP,SP,PT,
        autoCompleteTextView.setDropDownBackgroundResource(R.mipmap.settings_middle_normal);
        //初始化下拉框的图片set选中

        dropDownArrow = new ImageView(context);
        LayoutParams arrowParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowParam.addRule(ALIGN_PARENT_RIGHT);
        arrowParam.addRule(CENTER_VERTICAL);
        // PxUtils.dp2px turns 8 dp and 15 dp into pixels for the current screen density.
        arrowParam.rightMargin = PxUtils.dp2px(8, context);
        arrowParam.leftMargin = PxUtils.dp2px(15, context);
        dropDownArrow.setLayoutParams(arrowParam);
        dropDownArrow.setBackgroundResource(R.drawable.login_input_dropdown);
        dropDownArrow.setClickable(true);
        dropDownArrow.setSelected(false);
        // A final copy lets the anonymous click listener refer to the arrow.
        final ImageView arrow = dropDownArrow;

        dropDownArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selected state means the list is open: a tap on a selected arrow closes the
                // list, and a tap on an unselected one opens it.
                if (arrow.isSelected()) {

                    arrow.setSelected(false);
                    if (null != autoCompleteTextView && null != autoCompleteTextView.getAdapter() && null != ((AutoCompleteAdapter) autoCompleteTextView.getAdapter()).getFilter()) {
                        ((AutoCompleteAdapter) autoCompleteTextView.getAdapter()).getFilter().filter("");

                        autoCompleteTextView.dismissDropDown();

                    }

                } else {
                    arrow.setSelected(true);

                    if (null != autoCompleteTextView && null != autoCompleteTextView.getAdapter() && null != ((AutoCompleteAdapter) autoCompleteTextView.getAdapter()).getFilter()) {
                        ((AutoCompleteAdapter) autoCompleteTextView.getAdapter()).getFilter().filter("");
                        autoCompleteTextView.showDropDown();

                    }
                    // After opening the list, the soft keyboard is hidden if the input method is
                    // active.
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive())
                        //一个隐藏键盘的函数
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);//强制隐藏键盘

                }

            }
        });
        //添加view
        addView(autoCompleteTextView);
        // The text field fills the width, and the arrow is added later, so it is drawn over the
        // field's right end.
        addView(dropDownArrow);

    }

    /**
     * Right after the adapter is set, an undelayed reset message leaves the arrow unselected and
     * the list closed. getAdapter is later cast to AutoCompleteAdapter.
     */
    public void setAdapter(AutoCompleteAdapter adapter) {

        autoCompleteTextView.setAdapter(adapter);
        dismissHandler.sendEmptyMessage(R.drawable.login_input_dropdown);
    }

    public void setThreshold(int threshold) {

        // Sets how many characters must be typed before suggestions appear.
        autoCompleteTextView.setThreshold(threshold);
    }

    public AutoCompleteTextView getAutoCompleteTextView() {
        return autoCompleteTextView;
    }


    /**
     * 重置下拉列表
     *
     */
    public void resetDropDown() {
        //隐藏下拉清单
        dropDownArrow.setSelected(false);
        // Does the same work as dismissHandler's case, but at once and on the caller's thread,
        // with no 50 ms delay.
        if (null != autoCompleteTextView && null != autoCompleteTextView.getAdapter() && null != ((AutoCompleteAdapter) autoCompleteTextView.getAdapter()).getFilter()) {
            ((AutoCompleteAdapter) autoCompleteTextView.getAdapter()).getFilter().filter("");
            autoCompleteTextView.dismissDropDown();

        }
    }


}
