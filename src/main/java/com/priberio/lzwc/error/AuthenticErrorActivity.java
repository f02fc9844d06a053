/*
 * Error screen that inflates its own layout, colours the status bar with the primary colour and
 * sets up a back toolbar titled with the check_genuine_fail string.
 */
package com.priberio.lzwc.error;

import android.os.Bundle;

import com.priberio.R;
import com.priberio.lzwc.base.activity.BaseActivity;
import com.priberio.lzwc.utils.StatusBarUtil;

public class AuthenticErrorActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentic_error);
        StatusBarUtil.setStatusBarColor(this, R.color.colorPrimary);
        initErrorToolbar();
    }

    private void initErrorToolbar() {
        initBackToolbar(getResources().getString(R.string.check_genuine_fail));
    }

}
