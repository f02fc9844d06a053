/*
 * Runs the settings screen: it wires rows to location and Bluetooth permission checks, a cache
 * clear, an upgrade check, web pages and a contact screen, and it shows the cache size, the
 * upgrade state and the connected Bluetooth device name. onCreate inflates the layout, then calls
 * initAgreementText, then initListeners (which also looks up the three status TextViews), then
 * refreshCacheAndVersionInfo, so each view exists before text is written to it. Permission
 * requests launched from the location and Bluetooth dialogs come back through
 * onRequestPermissionsResult, which may open the rationale dialog. Four dialog fields let the show
 * methods skip a second copy while one is showing, and onDestroy dismisses any still open and
 * unregisters the Bluetooth listener added in initListeners.
 */
package com.priberio.lzwc.ui.activities;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.priberio.R;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.lib.utils.AppCacheDataManager;
import com.priberio.lib.utils.bluetooth.BluetoothManager;
import com.priberio.lib.utils.bluetooth.ToastUtil;
import com.priberio.lzwc.base.activity.BaseActivity;
import com.priberio.lzwc.entities.VersionUpgradeResponse;
import com.priberio.lzwc.entities.WebShowInfo;
import com.priberio.lzwc.listener.SimpleBluetoothListener;
import com.priberio.lzwc.managers.LocationManager;
import com.priberio.lzwc.managers.VersionUpgradeManager;
import com.priberio.lzwc.utils.LaunchPermissionSettingsHelper;
import com.priberio.lzwc.utils.LiveBus;
import com.priberio.lzwc.utils.WebType;
import com.priberio.lzwc.widget.dialog.InstallDialog;

public class SettingsActivity extends BaseActivity {

    /**
     * Looked up in initListeners; onResume writes the device name or the R.string.f0 text, and the
     * connection-drop listener writes R.string.f0.
     */
    private TextView bluetoothStatusText;
    /**
     * Written by refreshCacheAndVersionInfo and again after the cache is cleared.
     */
    private TextView cacheSizeText;
    /**
     * Shows the upgrade version when one is available, otherwise R.string.f0.
     */
    private TextView appVersionText;

    /**
     * Created lazily on the first showInstallDialog call and reused afterwards; onDestroy clears
     * it only if it is still showing.
     */
    private InstallDialog installDialog;
    /**
     * Holds whichever of the three location dialogs was shown last, so the isShowing guard covers
     * all three.
     */
    private AlertDialog locationDialog;
    private AlertDialog bluetoothPermissionDialog;
    private QMUIDialog permissionRationaleDialog;

    /**
     * Updated on every edit in the developer dialog and read when the verify action runs; it keeps
     * its value across dialogs, so verifying without typing sends the previous entry, or null if
     * nothing was ever typed.
     */
    private String developerPassword;

    /**
     * Picks one of three dialogs: with both location permissions granted it either sends the user
     * to the system location settings when location is off or offers a location restart when it is
     * on; with either permission missing it offers to request both. It does nothing while an
     * earlier location dialog is still showing.
     */
    private void showLocationPermissionDialog() {
        if (locationDialog != null && locationDialog.isShowing()) {
            return;
        }
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {
            //系统级别的开关，需要打开系统的设置页面，让用户手动开启
            if (!LocationManager.getInstance().isLocationEnabled()) {
                locationDialog = new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.I))
                        .setNegativeButton(getResources().getString(R.string.u), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.T), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 0);
                            }
                        })
                        .show();
                // Returning here keeps the restart dialog from being built on top of the settings
                // dialog.
                return;
            }

            //系统级别的定位开关已经开启，这里提供重启定位的方法
            locationDialog = new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.M))
                    .setPositiveButton(getResources().getString(R.string.x), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //重启定位
                            LocationManager.getInstance().restartLocation();
                        }
                    })
                    .show();
            return;
        }
        // Reached only when at least one location permission is missing; the negative label is
        // wrapped in a colour span because the builder accepts any CharSequence as button text.
        SpannableString cancelText = new SpannableString(getResources().getString(R.string.u));
        cancelText.setSpan(new ForegroundColorSpan(getResources().getColor(com.qmuiteam.qmui.R.color.b)), 0, cancelText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //请求权限，结果回调在 onRequestPermissionsResult 中
        locationDialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.P))
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.x), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Both location permissions are requested together under code 10001, so
                        // the result is handled by onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(SettingsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10001);
                    }
                })
                .show();
    }

    /**
     * Opens a password dialog; the verify action passes the last text typed to SDKManager and then
     * reads back whether developer mode is on.
     */
    private void showDeveloperModeDialog() {
        // 密码
        new QMUIDialog.EditTextDialogBuilder(SettingsActivity.this).setTitle("开发者模式")
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .setTextWatcher(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        developerPassword = s.toString();
                    }
                })
                .addAction("校验", new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                SDKManager.getInstance().verifyDeveloper(developerPassword);
                // The toast depends only on the mode reported after the call, so nothing is shown
                // when the check leaves the mode off.
                if (SDKManager.getInstance().isDeveloperMode()) {
                    ToastUtil.showShort("调试模式开启");
                }
            }
        }).create().show();
    }

    /**
     * Asks to turn Bluetooth on; the confirm action calls requestOpenBluetooth and then reads the
     * adapter state at once.
     */
    private void showBluetoothOpenDialog() {
        new QMUIDialog.MessageDialogBuilder(SettingsActivity.this)
                .setTitle(getResources().getString(R.string.m))
                .setMessage(getResources().getString(R.string.W))
                .addAction(getResources().getString(R.string.T), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        BluetoothManager.getInstance().requestOpenBluetooth();
                        // Checked right after the request, so the toast appears only if the
                        // manager already reports Bluetooth on at that moment.
                        if (BluetoothManager.getInstance().isBluetoothOpening()) {
                            Toast.makeText(dialog.getContext(), getResources().getString(R.string.l), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Shows msgId with a tinted negative action and an action that opens the app's permission
     * settings; it skips the call while the previous rationale dialog is still showing.
     */
    private void showPermissionRationaleDialog(@StringRes int msgId) {
        if (permissionRationaleDialog != null && permissionRationaleDialog.isShowing()) {
            return;
        }
        SpannableString cancelText = new SpannableString(getResources().getString(R.string.u));
        cancelText.setSpan(new ForegroundColorSpan(getResources().getColor(com.qmuiteam.qmui.R.color.b)), 0, cancelText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        permissionRationaleDialog = new QMUIDialog.MessageDialogBuilder(this)
                .setMessage(msgId)
                .addAction(cancelText, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(R.string.Y, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        //二次拒绝后，调用此方法引导用户自行设置
                        LaunchPermissionSettingsHelper.openPermissionSettings(SettingsActivity.this);
                    }
                })
                .create();
        permissionRationaleDialog.show();
    }

    /**
     * Confirms and clears all cache through AppCacheDataManager, then recomputes the size shown; a
     * new dialog is built on every call.
     */
    private void showClearCacheDialog() {
        SpannableString cancelText = new SpannableString(getResources().getString(R.string.u));
        cancelText.setSpan(new ForegroundColorSpan(getResources().getColor(com.qmuiteam.qmui.R.color.b)), 0, cancelText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(com.priberio.decode.R.string.t)
                .setMessage(getResources().getString(R.string.i0))
                .setPositiveButton(R.string.x, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppCacheDataManager.clearAllCache(mContext);
                        try {
                            // Recomputed after the clear rather than set to a fixed value, so the
                            // row shows whatever remains; if the size lookup throws, the exception
                            // is printed and the old text stays.
                            String myCacheSize = AppCacheDataManager.getTotalCacheSize(mContext);
                            cacheSizeText.setText(myCacheSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    // Left empty because AlertDialog buttons dismiss the dialog on their own.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.create().show();
    }

    /**
     * Fills the cache size row and the version row; a failure reading the cache size is logged and
     * the version row is still filled.
     */
    private void refreshCacheAndVersionInfo() {
        try {
            String myCacheSize = AppCacheDataManager.getTotalCacheSize(mContext);
            cacheSizeText.setText(myCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When isUpgradeAvailable is true the row reads the R.string.R label, a colon and the
        // upgrade version from getUpgradeData.
        if (VersionUpgradeManager.getInstance().isUpgradeAvailable()) {
            String appVersion = VersionUpgradeManager.getInstance().getUpgradeData().getAppVersion();
            appVersionText.setText(getResources().getString(R.string.R) + ": " + appVersion);
        } else {
            appVersionText.setText(getResources().getString(R.string.f0));
        }
    }

    /**
     * Binds each row's click handler, looks up the three status TextViews and registers a
     * Bluetooth listener keyed by this class.
     */
    private void initListeners() {
        findViewById(R.id.F).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.J).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: both location permissions and the location service first,
                // then on API 31 and up both Bluetooth runtime permissions, then the adapter
                // state; for example, with location granted but BLUETOOTH_SCAN missing on API 31,
                // the Bluetooth permission dialog opens and the search screen is not started.
                if ((ContextCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)
                        && (LocationManager.getInstance().isLocationEnabled())) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            && (ContextCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.BLUETOOTH_CONNECT)
                            != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.BLUETOOTH_SCAN)
                            != PackageManager.PERMISSION_GRANTED)) {
                        showBluetoothPermissionDialog();
                    } else {
                        if (BluetoothManager.getInstance().isBluetoothOpening()) {
                            startActivity(new Intent(SettingsActivity.this, BluetoothSearchActivity.class));
                        } else {
                            showBluetoothOpenDialog();
                        }
                    }
                } else {
                    showLocationPermissionDialog();
                }
            }
        });
        bluetoothStatusText = findViewById(R.id.o0);
        findViewById(R.id.K).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearCacheDialog();
            }
        });
        cacheSizeText = findViewById(R.id.E0);
        findViewById(R.id.S).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a cached upgrade the install dialog opens at once; otherwise a fresh check
                // runs and its listener either opens the dialog or shows a centred toast.
                if (VersionUpgradeManager.getInstance().isUpgradeAvailable()) {
                    showInstallDialog(VersionUpgradeManager.getInstance().getUpgradeData());
                } else {
                    // The listener is registered under this class's simple name as its tag.
                    VersionUpgradeManager.getInstance().refreshListener(new VersionUpgradeManager.VersionUpgradeListener() {
                        @Override
                        public void onVersionChecked(boolean isUpgrade, VersionUpgradeResponse.DataBean data) {
                            if (isUpgrade) {
                                showInstallDialog(data);
                            } else {
                                ToastUtil.showShort(getResources().getString(com.priberio.decode.R.string.g), Gravity.CENTER);
                            }
                        }
                    }, SettingsActivity.class.getSimpleName());
                }
            }
        });
        appVersionText = findViewById(R.id.V0);
        findViewById(R.id.R).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebShowInfo info = new WebShowInfo();
                info.setWebType(WebType.applicationManual);
                // The sticky event is posted before WebActivity starts, so it is still held under
                // key_activity_web_info when the new screen reads it; the same key carries a
                // different WebType for each row.
                LiveBus.getDefault().postStickyEvent("key_activity_web_info", info);
                Intent intent = new Intent(mContext, WebActivity.class);
                activityJumps(intent);
            }
        });
        findViewById(R.id.L).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebShowInfo info = new WebShowInfo();
                info.setWebType(WebType.compatibility);
                LiveBus.getDefault().postStickyEvent("key_activity_web_info", info);
                Intent intent = new Intent(mContext, WebActivity.class);
                activityJumps(intent);
            }
        });
        findViewById(R.id.M).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, ContactUsActivity.class));
            }
        });
        // Registered with this class as the key; onDestroy unregisters with the same key.
        BluetoothManager.getInstance().registerListener(new SimpleBluetoothListener() {

            @Override
            public void onConnectDrop() {
                super.onConnectDrop();
                bluetoothStatusText.setText(getResources().getString(R.string.f0));
            }
        }, SettingsActivity.class);
        findViewById(R.id.s).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeveloperModeDialog();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Sets the fixed version label and turns two bracketed titles in the R.string.d0 text into
     * clickable spans that open WebActivity.
     */
    private void initAgreementText() {
        ((TextView) findViewById(R.id.k0)).setText("v2.3.27");
        QMUISpanTouchFixTextView agreementView = findViewById(R.id.Q0);
        // Needed for the touchable spans to receive clicks.
        agreementView.setMovementMethodDefault();
        String rawMessage = getResources().getString(R.string.d0);
        // Both spans use the same two colours and zero for the other two arguments; only the
        // WebType they post differs.
        QMUITouchableSpan clauseSpan = new QMUITouchableSpan(Color.parseColor("#2B72F6"), Color.parseColor("#CB2B72F6"), 0, 0) {
            @Override
            public void onSpanClick(View widget) {
                WebShowInfo info = new WebShowInfo();
                info.setWebType(WebType.clause);
                LiveBus.getDefault().postStickyEvent("key_activity_web_info", info);
                Intent intent = new Intent(mContext, WebActivity.class);
                activityJumps(intent);
            }
        };
        QMUITouchableSpan privacySpan = new QMUITouchableSpan(Color.parseColor("#2B72F6"), Color.parseColor("#CB2B72F6"), 0, 0) {
            @Override
            public void onSpanClick(View widget) {
                WebShowInfo info = new WebShowInfo();
                info.setWebType(WebType.privacyAgreement);
                LiveBus.getDefault().postStickyEvent("key_activity_web_info", info);
                Intent intent = new Intent(mContext, WebActivity.class);
                activityJumps(intent);
            }
        };
        SpannableString spanOne = new SpannableString(rawMessage);
        // The first 《…》 pair gets the clause span and the last pair the privacy span, brackets
        // included; for "a《X》b《Y》" the spans cover indexes 1 to 4 and 6 to 9. With a single pair
        // both spans cover the same range, and the string must contain at least one 《 and one 》
        // for the indexes to be valid.
        spanOne.setSpan(clauseSpan, rawMessage.indexOf('《'), rawMessage.indexOf('》') + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanOne.setSpan(privacySpan, rawMessage.lastIndexOf('《'), rawMessage.lastIndexOf('》') + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementView.setText(spanOne);
    }

    /**
     * Reuses one dialog, binding the newest version data each time; a call while it is showing is
     * ignored, so the data already shown is kept.
     */
    private void showInstallDialog(VersionUpgradeResponse.DataBean data) {
        if (installDialog == null) {
            installDialog = new InstallDialog(this);
            installDialog.setCanceledOnTouchOutside(false);
        }
        if (installDialog.isShowing()) return;
        installDialog.bindVersion(data);
        installDialog.show();
    }

    /**
     * Offers to request BLUETOOTH_CONNECT and BLUETOOTH_SCAN together; it is only reached on API
     * 31 and up, and skips the call while the previous copy is showing.
     */
    private void showBluetoothPermissionDialog() {
        if (bluetoothPermissionDialog != null && bluetoothPermissionDialog.isShowing()) {
            return;
        }
        SpannableString cancelText = new SpannableString(getResources().getString(R.string.u));
        cancelText.setSpan(new ForegroundColorSpan(getResources().getColor(com.qmuiteam.qmui.R.color.b)), 0, cancelText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //请求权限，结果回调在 onRequestPermissionsResult 中
        bluetoothPermissionDialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.n))
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.x), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(SettingsActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 10001);
                    }
                })
                .show();
    }

    /**
     * The order matters: the layout must be set before the init methods look up views, and
     * initListeners must run before refreshCacheAndVersionInfo writes to cacheSizeText and
     * appVersionText.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        initAgreementText();
        initListeners();
        refreshCacheAndVersionInfo();
    }

    /**
     * Only dialogs still showing are dismissed and their fields cleared; the Bluetooth listener is
     * removed with the same class key used when registering.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
            installDialog.cancel();
            installDialog = null;
        }
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
            locationDialog.cancel();
            locationDialog = null;
        }
        if (bluetoothPermissionDialog != null && bluetoothPermissionDialog.isShowing()) {
            bluetoothPermissionDialog.dismiss();
            bluetoothPermissionDialog.cancel();
            bluetoothPermissionDialog = null;
        }
        if (permissionRationaleDialog != null && permissionRationaleDialog.isShowing()) {
            permissionRationaleDialog.dismiss();
            permissionRationaleDialog.cancel();
            permissionRationaleDialog = null;
        }
        BluetoothManager.getInstance().unregisterListener(SettingsActivity.class);
    }

    /**
     * Granted permissions pass silently; for permissions [FINE, COARSE] with results [GRANTED,
     * DENIED], only index 1 is handled and the loop stops there, so at most one dialog or toast
     * appears per result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location and Bluetooth requests share code 10001, so this handler cannot tell which
        // dialog asked. The rationale check looks at the first denied permission.
        if (requestCode == 10001) {
            //逐个检查授权结果
            for (int i = 0; i < permissions.length; i++) {
                //未授权
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    //二次拒绝，弹框提示权限用途并引导用户到设置
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        showPermissionRationaleDialog(R.string.N);
                    } else {
                        //已永久拒绝，提示用户
                        com.priberio.lib.utils.toast.ToastUtil.showCenter(this, getResources().getString(R.string.O));
                    }
                    break;
                }
            }
        }
    }

    /**
     * Refreshes the device row each time the screen returns, since Bluetooth may have connected
     * while another screen was open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BluetoothDevice connectedDevice = BluetoothManager.getInstance().getConnectedDevice();
        if (connectedDevice == null) {
            bluetoothStatusText.setText(getResources().getString(R.string.f0));
        } else {
            // On API 31 and up reading the device name needs BLUETOOTH_CONNECT, so without it the
            // row keeps its previous text.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                bluetoothStatusText.setText(connectedDevice.getName());
            }
        }
    }
}
