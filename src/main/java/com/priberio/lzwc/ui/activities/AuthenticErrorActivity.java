/*
 * Static screen that inflates its layout, tints the status bar and sets a back toolbar with a
 * string-resource title, with no other logic.
 */
package com.priberio.lzwc.ui.activities;

import android.os.Bundle;

import com.priberio.R;
import com.priberio.lzwc.base.activity.BaseActivity;
import com.priberio.lzwc.utils.StatusBarUtil;

public class AuthenticErrorActivity extends BaseActivity {

    private void setupToolbar() {
        initBackToolbar(getResources().getString(R.string.v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b);
        com.priberio.lzwc.utils.StatusBarUtil.setStatusBarColor(this, com.priberio.decode.R.color.b);
        setupToolbar();
    }
}
