/*
 * Shows a screen with one button that opens BlueToothActivity and then finishes, so this screen
 * does not stay on the back stack behind it. Every key press is consumed, and back also finishes
 * the screen.
 */
package com.priberio.lzwc.bluetooth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.priberio.R;
import com.priberio.lzwc.base.activity.BaseActivity;
import com.priberio.lzwc.utils.StatusBarUtil;

/**
 * 蓝牙未连接
 */

public class BlueToothUnusalActivity extends BaseActivity implements View.OnClickListener {
    private Button connectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_no_connect);
        StatusBarUtil.setStatusBarColor(this, R.color.colorPrimary);
        initViews();

    }

    private void initViews() {
        initBackToolbar(mContext.getResources().getString(R.string.bluetooth));
        connectButton = findViewById(R.id.btn_bluetooth_connect);
        connectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bluetooth_connect:
                startActivity(new Intent(BlueToothUnusalActivity.this, BlueToothActivity.class));
                // Finishing right after startActivity removes this screen, so backing out of
                // BlueToothActivity skips it.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        // Returning true consumes every key, not just back, so volume and other keys get no
        // default handling here.
        return true;
    }


}
