/*
 * Shows a result text passed in under the "resultString" extra, then replaces it with a code taken
 * from each fresh Bluetooth reading. The BluetoothConnector is created in onCreate, gets the
 * listener in onResume and loses it in onPause, so events are handled only while the screen is in
 * front. A connector failure or error stores a state (1 or 3) in blState and opens the Bluetooth
 * problem screen under request code 201. When that screen returns 1 or 3, or the user presses
 * back, this screen finishes and hands blState back as its own result code.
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
import com.priberio.lib.base.activity.BaseActivity;
import com.priberio.lib.utils.ActivityUtils;
import com.priberio.lzwc.bluetooth.connect.BluetoothConnector;
import com.priberio.lzwc.bluetooth.connect.BluetoothEventListener;
import com.priberio.lzwc.bluetooth.util.BluetoothDataParser;
import com.priberio.lzwc.bluetooth.util.TimeValidator;

public class NetworkUnusalActivity extends BaseActivity {
    private final String TAG = NetworkUnusalActivity.class.getSimpleName();

    private Context context;
    private TextView resultTextView;

    private BluetoothConnector bluetoothConnector;

    /**
     * Last Bluetooth problem seen: 0 until an event arrives, 1 after onFailed, 3 after onError.
     */
    private int blState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_unusal);
        context = this;
        initViews();
        // Must run after initViews, because it writes into resultTextView, which initViews looks
        // up.
        showResult();
        // The connector has to exist before onResume registers the listener on it.
        initBluetooth();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        setTitleText("云码检测结果");
        resultTextView = findViewById(R.id.tv_code_value_show);
    }

    /**
     * 显示结果
     */
    private void showResult() {
        Intent intent = getIntent();
        String result = intent.getStringExtra("resultString");
        resultTextView.setText(result);
    }

    /**
     * 初始化蓝牙
     */
    private void initBluetooth() {
        bluetoothConnector = new BluetoothConnector(context, this);
    }

    /**
     * 收到蓝牙数据
     * @param data 蓝牙数据
     */
    private void onBluetoothData(String data) {
        // A reading that arrives while the app is in the background ends this screen instead of
        // updating it.
        if (ActivityUtils.isInBackground(this)) {
            finish();
            return;
        }

        // 蓝牙数据
        Log.e(TAG, "蓝牙数据：" + data);

        // 拆分数据，[0]为时间，[1]为码值
        String[] labelTimeArray = BluetoothDataParser.split(data);

        // 判断时间是否在当前时间的2000毫秒范围内
        boolean  isSameTime = TimeValidator.isWithin(labelTimeArray[0], System.currentTimeMillis(), 2000);

        // A stale reading is dropped and the text already on screen stays.
        if(!isSameTime) return;

        String code = labelTimeArray[1];

        resultTextView.setText(parseCode(code));
    }


    /**
     * Returns what follows the first 14 characters of code, cut at the first '.', and returns a
     * null, empty or shorter code unchanged. For example "ABCDEFGHIJKLMN12.345" gives tail
     * "12.345" and then "12"; with no '.' in the tail, the whole tail is returned.
     */
    public String parseCode(String code){

        if(TextUtils.isEmpty(code) || code == null || code.length() < 14){
            return code;
        }

        String rest = code.substring(14, code.length());

        return rest.split("\\.", 2)[0];
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with unregister in onPause, so the listener is attached only between resume and
        // pause.
        bluetoothConnector.register(eventListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bluetoothConnector.unregister();
    }

    private BluetoothEventListener eventListener = new BluetoothEventListener() {
        @Override
        public void onFailed(String msg) {
            blState = 1;
            openBluetoothPage();
        }

        @Override
        public void onError(int errorCode) {
            blState = 3;
            openBluetoothPage();
        }

        @Override
        public void onDataReceived(String data) {
            onBluetoothData(data);
        }
    };



    /**
     * 跳转到蓝牙异常页面
     */
    private void openBluetoothPage() {
        Intent intent = new Intent(this, BlueToothUnusalActivity.class);
        intent.putExtra("bl_state", blState);
        // 201 is the request code that onActivityResult checks for.
        startActivityForResult(intent, 201);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: //返回键
                finishWithResult(blState);
                break;
        }
        // Returns false for every key, including back after finishing has begun.
        return false;
    }

    /**
     * 返回并传递状态
     * @param blState 返回码
     */
    private void finishWithResult(int blState) {
        // blState is used directly as the result code, so the caller gets 0, 1 or 3.
        setResult(blState, new Intent());
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result of 1 or 3 from the problem screen closes this one; any other result code
        // leaves it open. The result passed on is this screen's blState, not resultCode.
        if (requestCode == 201 && (resultCode == 1 || resultCode == 3)) {
            finishWithResult(blState);
        }

    }
}
