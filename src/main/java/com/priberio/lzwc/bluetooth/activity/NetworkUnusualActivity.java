/*
 * Shows a check result passed in the "resultString" extra and refreshes it from Bluetooth data
 * while the network stays down. receiveCallback is registered with BLReceiveDataManage in onResume
 * and unregistered in onPause, so data is handled only while the screen is in front. Each value
 * finishes the screen as soon as SystemUtil.isNetOk returns true; otherwise a fresh value's text
 * after index 14 is shown. A link failure or error opens BlueToothUnusalActivity with request 201.
 * A result of 1 or 3 from it, or the back key, finishes this screen with blState as its result
 * code.
 */
package com.priberio.lzwc.bluetooth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.priberio.R;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lzwc.base.activity.BaseActivity;
import com.priberio.lzwc.bluetooth.manager.BLReceiveCallback;
import com.priberio.lzwc.bluetooth.manager.BLReceiveDataManage;
import com.priberio.lzwc.bluetooth.util.BluetoothUtil;
import com.priberio.lzwc.bluetooth.util.CheckCode;
import com.priberio.lzwc.utils.StatusBarUtil;

/**
 * 网络异常
 */
public class NetworkUnusualActivity extends BaseActivity {
    private final String className = NetworkUnusualActivity.class.getSimpleName();
    private TextView resultText;
    private BLReceiveDataManage receiveManager;
    private Context context;
    /**
     * Stays 0 until a failure callback sets it, so backing out before any failure returns result
     * 0.
     */
    private int blState = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_unusual);
        StatusBarUtil.setStatusBarColor(this, R.color.colorPrimary);
        context = this;
        initViews();
        initData();
        initReceiveManager();
    }

    private void initViews() {
        initBackToolbar(getResources().getString(R.string.qcc_code_check_result));
        resultText = findViewById(R.id.tv_code_value_show);
    }

    private void initData() {
        Intent intent = getIntent();
        String resultString = intent.getStringExtra("resultString");
        resultText.setText(resultString);
    }

    private void initReceiveManager(){
        receiveManager = new BLReceiveDataManage(context,this);
    }

    private void handleBluetoothData(String value){
        if (SystemUtil.isNetOk(this)) {
            // The network check comes first, so once the network is up the screen closes without
            // looking at the data.
            finish();
            return;
        }

        Log.e(className, "蓝牙数据：" + value);

        // Index 0 carries the time part and index 1 the result text.
        String [] resultArray = BluetoothUtil.split(value);
        // The data is only used if its time part lies within 2000 ms of the current time.
        if (!CheckCode.isWithin(resultArray[0], System.currentTimeMillis(), 2000))
            return;

        resultText.setText(parseResultString(resultArray[1]));
    }

    /**
     * 截取第 14 位之后到第一个 "." 之前的内容
     */
    public String parseResultString(String resultStr){
        // Null, empty and input shorter than 14 characters are returned unchanged; the second
        // check is never reached.
        if (TextUtils.isEmpty(resultStr) || resultStr.length() < 14)
            return resultStr;

        if (null == resultStr)
            return resultStr;

        // "ABCDEFGHIJKLMN123.45" gives "123"; without a '.' after index 14 the rest is returned.
        String rest = resultStr.substring(14,resultStr.length());
        // The limit of 2 stops at the first dot, so a rest of "12.3.4" gives "12".
        return rest.split("\\.", 2)[0];
    }

    @Override
    protected void onResume() {
        super.onResume();
        receiveManager.register(receiveCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        receiveManager.unregister();
    }


    private void openBlueToothUnusual() {
        Intent intent = new Intent(this, BlueToothUnusalActivity.class);

        // 传递蓝牙状态
        intent.putExtra("bl_state", blState);

        // Request code 201 is the one onActivityResult checks.
        startActivityForResult(intent, 201);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithResult(blState);
                break;
        }
        // Returning false passes every key on to default handling; for back, finish() has already
        // run.
        return false;
    }

    private void finishWithResult(int resultCode) {
        Intent newIntent = new Intent();
        setResult(resultCode, newIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 201:
                // Codes 1 and 3 match the blState values; any other result leaves this screen
                // open.
                if (resultCode == 1 || resultCode == 3)
                    finishWithResult(blState);

                break;
        }
    }


    private BLReceiveCallback receiveCallback = new BLReceiveCallback() {
        @Override
        public void onFailed(String address) {
            // blState 1 is set for a lost link and 3 for an error; it is both sent to the
            // Bluetooth screen and returned when this screen finishes.
            blState = 1;
            openBlueToothUnusual();
        }

        @Override
        public void onError(int status) {
            blState = 3;
            openBlueToothUnusual();
        }

        @Override
        public void onDataReceived(String value) {
            // Each reply of the device drives the result update.
            handleBluetoothData(value);
        }
    };
}
