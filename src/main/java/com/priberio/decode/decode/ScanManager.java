/*
 * Keeps process-wide scan listeners, and its setters write scan options into static configuration.
 * A lazily loaded holder class creates the single instance on the first getInstance call. Three
 * ArrayList registries, for state, secret-key check and scanned-code listeners, are filled by the
 * register calls and walked in registration order by the matching fire methods. None of the lists
 * is synchronized, so registration and firing are meant to happen on one thread.
 */
package com.priberio.decode.decode;

import android.app.Activity;

import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.authorization.SDKManager2;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.configuration.SDKConfig;
import com.priberio.decode.network.SettingManager;

import java.util.ArrayList;
import java.util.List;

@NotProguard
public class ScanManager {

    /**
     * Static flag, cleared by the constructor and by stopScan.
     */
    private static boolean isScan;
    private final String TAG = ScanManager.class.getSimpleName();
    private List<ScanListener> listeners = new ArrayList<>();
    private List<ScanCheckListener> scanCheckListeners = new ArrayList<>();
    private List<ScanCodeListener> codeListeners = new ArrayList<>();

    private ScanManager() {
        isScan = false;
    }

    private static class ScanManagerHolder {
        public static ScanManager instance = new ScanManager();
    }

    public static ScanManager getInstance() {
        return ScanManagerHolder.instance;
    }

    @NotProguard
    public void registerScanListener(ScanListener listener) {
        // Duplicates are kept, so a listener added twice is called twice per fire. An unregister
        // call removes one occurrence, and does nothing for a listener that is not present.
        listeners.add(listener);
    }

    @NotProguard
    public void unRegisterScanListener(ScanListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @NotProguard
    public void registerScanCheckListener(ScanCheckListener listener) {
        scanCheckListeners.add(listener);
    }

    @NotProguard
    public void unRegisterScanCheckListener(ScanCheckListener listener) {
        if (scanCheckListeners.contains(listener)) {
            scanCheckListeners.remove(listener);
        }
    }

    /**
     * A listener that registers or unregisters from inside its callback can make this for-each
     * throw ConcurrentModificationException. The same holds for the other two fire methods.
     */
    public void fireListeners(int code, String result) {
        for (ScanListener listener : listeners) {
            listener.onScanState(code, result);
        }
    }

    public void fireScanCheckListeners(String secretKey){
        for (ScanCheckListener listener : scanCheckListeners) {
            listener.onScanCheck(secretKey);
        }
    }

    @NotProguard
    public void registerScanCodeListener(ScanCodeListener listener){
        codeListeners.add(listener);
    }

    @NotProguard
    public void unRegisterScanCodeListener(ScanCodeListener listener){
        if (codeListeners.contains(listener)){
            codeListeners.remove(listener);
        }
    }

    public void fireScanCodeListeners(int codeType, int state, String result){
        for (ScanCodeListener listener : codeListeners) {
            listener.onCodeScanned(codeType, state, result);
        }
    }

    @NotProguard
    public void setIsShowLocalResultView(boolean isShowLocalResultView){
        // Writes a static Constants flag, so it applies to every scan in the process.
        Constants.IS_SHOW_LOCAL_RESULT_VIEW = isShowLocalResultView;
    }

    public void setIsShowCodeValueView(boolean IS_SHOW_CODE_VALUE_VIEW){
        Constants.IS_SHOW_CODE_VALUE_VIEW = IS_SHOW_CODE_VALUE_VIEW;
    }

    @NotProguard
    public void startScan(Activity activity){
        // Default settings are loaded only while SDKManager2.bool is false.
        if(!SDKManager2.bool){
            SettingManager.getInstance().loadDefaultSettings();
        }
        // The IMEI is loaded when none is set yet.
        if(Constants.PhoneInfo.imei == null || Constants.PhoneInfo.imei.length() == 0){
            SDKManager2.loadPhoneImei();
        }
    }

    @NotProguard
    public void stopScan(){
        // Clears both the local flag and the Constants scan flag.
        isScan = false;
        Constants.isScan = false;
    }

    @NotProguard
    public void setFinishScanUI(boolean finishScanUI){
        Constants.scanUiFinished = finishScanUI;
    }

    @NotProguard
    public void setBaseInfo(String userName, String buildVersion){
        Constants.AppInfo.userName = userName;
        Constants.buildVersion = buildVersion;
    }

    @NotProguard
    public void setNetConnectState(boolean isNetConnected){
        // Stored in SDKConfig, separate from the network flag that ImageDecode1 checks.
        SDKConfig.isNetConnected = isNetConnected;
    }

    @NotProguard
    public int getCodeType(){
        return -1;
    }

    @NotProguard
    public int getScanType(){
        return -1;
    }

    @NotProguard
    public void setCodeType(int codeType){

    }

    @NotProguard
    public void setScanType(int scanType){

    }
}
