/*
 * Shows a connected device's voltage and lets the user disconnect it or change its four-character
 * password. initData reads the voltage text and BluetoothDevice from intent extras, creates
 * BlueToothManage, starts its relay and registers gattReceiver, which onDestroy unregisters. The
 * receiver finishes with result 1 on a disconnect, status 133 or a dropped link, and with 3 when
 * the adapter turns off. Data broadcasts are cleaned and split into a key and value for
 * handleCommand. A password change writes a command through manager.link() and sets resetting; the
 * next "password" reply closes the loading dialog, reports the outcome and stores the password on
 * a match.
 */
package com.priberio.lzwc.bluetooth.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.priberio.R;
import com.priberio.lib.utils.bluetooth.BluetoothUtil;
import com.priberio.lib.utils.sharedpreferences.SpUtil;
import com.priberio.lzwc.base.activity.BaseActivity;
import com.priberio.lzwc.bluetooth.manager.BlueToothManage;
import com.priberio.lzwc.utils.StatusBarUtil;

public class BluetoothDetailActivity extends BaseActivity implements View.OnClickListener {
    private final String className = BluetoothDetailActivity.class.getSimpleName();
    private TextView voltageText;
    private BlueToothManage manager;
    private BluetoothDevice device;
    /**
     * True from sending a password command until its "password" reply arrives; replies that come
     * while it is false are ignored.
     */
    private boolean resetting = false;
    /**
     * Holds the value just sent so the echoed reply can be compared against it.
     */
    private String newPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window so a focused password field stays visible instead of the
        // layout being resized.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_bluetooth_datail);
        StatusBarUtil.setStatusBarColor(this, R.color.colorPrimary);
        initViews();
        // Must follow initViews because initData writes the voltage into voltageText.
        initData();
    }

    /**
     * 蓝牙连接状态及数据广播处理
     */
    private BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.priberio.bluetooth.le.ACTION_GATT_DISCONNECTED":
                    finishWithResult(1);
                    break;
                case "com.priberio.bluetooth.le.ACTION_DATA_AVAILABLE":
                    handleReceivedData(intent);
                    break;
                case "com.priberio.bluetooth.le.GATT_STATUS_133":
                    finishWithResult(1);
                    break;
                case "com.priberio.bluetooth.le.ACTION_GATT_DROPPED":
                    finishWithResult(1);
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra defaults to 0, which is neither STATE_ON nor STATE_OFF, so
                    // it is ignored.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch(state){
                        case BluetoothAdapter.STATE_ON:
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            // Code 3 tells the caller the adapter was switched off, as opposed to
                            // 1 for a lost link.
                            finishWithResult(3); // 蓝牙断开
                            break;

                        default:
                            break;

                    }
                    break;
                default:
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made at the end of initData.
        unregisterGattReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitActivity();
                break;
        }
        // Returning false leaves every key, back included, to default handling as well; for back,
        // finish() has already run.
        return false;
    }

    private void exitActivity() {
        finish();
    }

    @Override
    protected void onFinish() {
        // Sends BaseActivity's onFinish hook through the same exit as the back key.
        exitActivity();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_disconnect_device:
                showDisconnectDialog();
                break;
            case R.id.rl_bluetooth_pwd:
                showPasswordDialog();
                break;
        }
    }

    private void initViews() {
        initBackToolbar(getResources().getString(R.string.bluetooth_device_detail));

        RelativeLayout pwdLayout = findViewById(R.id.rl_bluetooth_pwd);
        pwdLayout.setOnClickListener(this);

        voltageText = findViewById(R.id.tv_bluetooth_power);

        Button disconnectButton = findViewById(R.id.btn_disconnect_device);
        disconnectButton.setOnClickListener(this);
    }

    private void initData(){
        Intent intent = getIntent();
        String voltage = intent.getStringExtra("bluetooth_device_voltage");
        // Concatenating with "" shows the text "null" when the extra is missing, rather than
        // passing null.
        voltageText.setText("" + voltage);
        // Kept for its address, which becomes the storage key after a successful password change.
        device = intent.getParcelableExtra("bluetooth_device_object");
        manager = new BlueToothManage(mContext,this);

        try {
            // Failures from manager.startRelay() are logged and ignored so the screen still opens.
            manager.startRelay();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registration happens even if startRelay threw, since that exception is caught above.
        registerGattReceiver();
    }

    private void finishWithResult(int resultCode) {
        Intent intent = new Intent();
        // The result code alone carries the outcome: 1 for a disconnect, status 133, a dropped
        // link or the user's own disconnect, and 3 when the adapter turns off.
        setResult(resultCode, intent);
        finish();
    }

    private void showPasswordDialog(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_bluetooth_paw_one_editview, null);


        TextView titleTextView = view.findViewById(R.id.tv_title);
        titleTextView.setText(getResources().getString(R.string.modify_password_four_characters));
        final EditText inputEditView = view.findViewById(R.id.tv_input1_editview);
        final EditText inputEditView2 = view.findViewById(R.id.tv_input2_editview);
        inputEditView.setHint(getResources().getString(R.string.please_input_password));
        inputEditView2.setHint(getResources().getString(R.string.please_confirm_password));
        final Button cancelButton = view.findViewById(R.id.btn_left_one_editview);
        final Button sureButton = view.findViewById(R.id.btn_right_one_editview);
        LinearLayout deviceLayout = view.findViewById(R.id.ll_device_name);
        // The shared dialog layout has a device name row, which is not needed when only the
        // password changes.
        deviceLayout.setVisibility(View.GONE);
        final PopupWindow popupWindow = createPopupWindow(view);

        // 获取显示窗口的父对象
        LayoutInflater inflater = getLayoutInflater();
        // A fresh, unattached copy of the activity layout is inflated only to serve as the parent
        // view for showAtLocation.
        View layoutView = inflater.inflate(R.layout.activity_bluetooth_datail, null);
        popupWindow.showAtLocation(layoutView, Gravity.CENTER, 0, 0);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改密码
                String password1 = inputEditView.getText().toString().trim();
                String password2 = inputEditView2.getText().toString().trim();

                // An empty first entry is dropped silently, without a tip dialog.
                if (password1.isEmpty())
                    return;

                // The checks run in this order. "1234" and "1235" report a mismatch, while "12"
                // typed twice passes here and fails the length check below.
                if (!password1.equals(password2)) {
                    showTipDialog(getResources().getString(R.string.twice_enter_password_was_different));
                    return;
                }

                if (password1.length() != 4) {
                    showTipDialog(getResources().getString(R.string.password_length_wrong));
                    return;
                }

                // The input popup closes before resetPassword opens the loading dialog.
                popupWindow.dismiss();
                resetPassword(password1);

            }
        });
    }

    private void showDisconnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.confirm_disconnect_bluetooth_device_and_exit));
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Disconnects before finishing with 1, the same code the receiver uses when the
                // link drops.
                manager.link().disconnect();
                finishWithResult(1);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    private PopupWindow createPopupWindow(View view) {
        // Passing true as focusable lets the EditTexts inside the popup take keyboard input;
        // MATCH_PARENT makes the popup cover the whole window.
        PopupWindow window = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(mContext, R.color.self_transparent));
        window.setBackgroundDrawable(colorDrawable);
        window.update();
        return window;
    }

    private void showTipDialog(String message) {
        // Reuses the password dialog layout and hides its input area, so only the title shows the
        // message and both buttons just close the popup.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_bluetooth_paw_one_editview, null);
        final PopupWindow popupWindow = createPopupWindow(view);

        // 获取显示窗口的父对象
        LayoutInflater inflater = getLayoutInflater();
        View layoutView = inflater.inflate(R.layout.activity_bluetooth_datail, null);
        popupWindow.showAtLocation(layoutView, Gravity.CENTER, 0, 0);

        LinearLayout editLayout = view.findViewById(R.id.ll_context);
        editLayout.setVisibility(View.GONE);
        TextView titleTextView = view.findViewById(R.id.tv_title);
        titleTextView.setText("" + message);
        Button sureButton = view.findViewById(R.id.btn_right_one_editview);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        Button cancelButton = view.findViewById(R.id.btn_left_one_editview);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void resetPassword(String password) {
        resetting = true;
        showLoadingDialog(getResources().getString(R.string.resetting));
        // The password is sent twice in braces; for example, "1234" gives
        // "{passwordchange:1234}{passwordchange:1234}".
        String command = "{passwordchange:" + password + "}{passwordchange:" + password + "}";
        manager.link().write(command);

        // Setting this after write is still in time: the reply comes through gattReceiver on the
        // main thread, which cannot run until this click handler returns.
        newPassword = password;
    }


    /**
     * Several actions here (connected, services discovered, ACTION_UUID, device error) have no
     * case in gattReceiver and fall to its empty default.
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.priberio.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.priberio.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.priberio.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.priberio.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.priberio.bluetooth.le.GATT_STATUS_133");
        intentFilter.addAction(BluetoothDevice.ACTION_UUID);
        intentFilter.addAction("com.priberio.bluetooth.le.ACTION_GATT_DROPPED");
        intentFilter.addAction("com.priberio.bluetooth.le.action_gatt_device_error");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        return intentFilter;
    }

    public void registerGattReceiver() {
        // RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts plus system ones such
        // as ACTION_STATE_CHANGED.
        mContext.registerReceiver(gattReceiver, makeGattUpdateIntentFilter(),
                Context.RECEIVER_NOT_EXPORTED);
    }

    public void unregisterGattReceiver() {
        mContext.unregisterReceiver(gattReceiver);
    }

    // 等待 Dialog
    private AlertDialog waitDialog = null;

    /**
     * Only one wait dialog is kept in waitDialog; a new call closes the earlier one before
     * building its own.
     */
    protected void showLoadingDialog(String content) {
        if (waitDialog != null)
            waitDialog.dismiss();

        View view = LayoutInflater.from(mContext).inflate(R.layout.log_wait_dialog, null);
        ImageView loadingImageView = view.findViewById(R.id.imageview_load);
        TextView contentTextView = view.findViewById(R.id.tv_newversion_content);
        contentTextView.setText(content);

        Animation loadingAnimation = AnimationUtils.loadAnimation(mContext, R.anim.dialog_loading_animation);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        // The animation starts on the view before the dialog is shown, and the linear interpolator
        // keeps its speed constant.
        loadingImageView.startAnimation(loadingAnimation);

        waitDialog = new AlertDialog.Builder(mContext).create();
        waitDialog.setView(view,0,0,0,0);
        // Touches outside do not close it; during a reset it is dismissed by the "password" reply
        // in handleCommand.
        waitDialog.setCanceledOnTouchOutside(false);

        waitDialog.show();
    }

    protected void dismissLoadingDialog() {
        if (waitDialog != null)
            waitDialog.dismiss();
    }

    private void handleReceivedData(Intent intent) {

        byte [] rawData = intent.getByteArrayExtra("com.priberio.bluetooth.le.EXTRA_DATA");
        if (rawData == null)
            return;

        // Decoded with the platform default charset.
        String currentData = new String(rawData);
        currentData = BluetoothUtil.removeEnterChar(currentData);

        currentData = BluetoothUtil.dealBluetoothString(currentData);
        // After cleaning by BluetoothUtil, "password:1234}" splits into "password" and "1234}",
        // and the brace trimming below leaves "1234".
        String dataArray [] = currentData.split(":");

        // Text without a colon is dropped, and parts after the second are ignored, so "a:b:c" is
        // handled as key "a" with value "b".
        if (dataArray.length < 2)
            return;

        String secondString = dataArray[1];

        // The "}" check wins when both braces occur, so "12{34}" becomes "12{34"; a "{" is cut
        // only when no "}" is present.
        if (secondString.contains("}")) {
            String [] secondValueArray = secondString.split("\\}");
            secondString = secondValueArray[0];
        } else if (secondString.contains("{")){
            String [] secondValueArray = secondString.split("\\{");
            secondString = secondValueArray[0];
        }

        dataArray[1] = secondString;


        handleCommand(dataArray, intent);
    }

    private void handleCommand(String [] dataArray, Intent intent) {

        // Keys other than "password", "result" and "voltage" are ignored.
        switch (dataArray[0]) {
            case "password":
                // A "password" reply that arrives with no change pending does nothing.
                if (resetting) {
                    dismissLoadingDialog();
                    resetting = false;

                    String resultData = dataArray[1];
                    if (resultData.equals(newPassword)) {
                        showTipDialog(getResources().getString(R.string.password_reset_successfully));
                        // Saved under the device's address, so each device keeps its own password.
                        SpUtil.putString(mContext, device.getAddress(), newPassword);
                    }
                    else
                        showTipDialog(getResources().getString(R.string.password_reset_failure));
                }
                break;
            // "result" falls through to "voltage", so both values go through getDeviceVoltage and
            // update the same field.
            case "result":
                // 无 break，继续按电压处理
            case "voltage":
                String currentData = dataArray[1];
                String voltage = BluetoothUtil.getDeviceVoltage(currentData);

                voltageText.setText("" + voltage);
                break;
        }
    }


}
