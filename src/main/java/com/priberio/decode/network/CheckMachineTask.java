/*
 * Background job that asks the server whether this device model is supported and reports the
 * answer to the callback as a code string. When a context exists, the server reply is cached in
 * preferences together with a timestamp and reused until Constants.DELAY_MACHINE_TIME has passed.
 * Without a context, it always queries the server. The caller must set callback, brand, phoneModel
 * and osType before run.
 */
package com.priberio.decode.network;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.network.pojo.CheckModel;
import com.priberio.decode.utils.PreUtils;

final class CheckMachineTask implements Runnable {
    HttpDataAsynHelper.Callback callback;
    String brand;
    String phoneModel;
    String osType;

    @Override
    public void run() {
        String models = null;
        if(Constants.mContext != null){
            long startTime = PreUtils.getSettingLongValue(Constants.mContext,Constants.CHECK_MACHINE_TIME_KEY);
            // A stored time above zero means an earlier reply was cached. Zero or less means
            // nothing is cached, so the else branch fetches now.
            if(startTime > 0){
                // Refreshes only once the cache is older than the delay. A null or empty reply
                // leaves the old timestamp and cached text in place, and models holds that null or
                // empty reply.
                if((System.currentTimeMillis()-startTime) > Constants.DELAY_MACHINE_TIME){
                    models = HttpDataHleper.checkMachineModel(brand,phoneModel,osType);
                    if(models != null && models.length()>0){
                        PreUtils.setSettingLongValue(Constants.mContext,Constants.CHECK_MACHINE_TIME_KEY,System.currentTimeMillis());
                        PreUtils.setSettingStringValue(Constants.mContext,Constants.CHECK_MACHINE_KEY,models);
                    }
                }else{
                    models = PreUtils.getSettingStringValue(Constants.mContext,Constants.CHECK_MACHINE_KEY);
                }
            }else{
                models = HttpDataHleper.checkMachineModel(brand,phoneModel,osType);
                if(models != null && models.length()>0){
                    PreUtils.setSettingLongValue(Constants.mContext,Constants.CHECK_MACHINE_TIME_KEY,System.currentTimeMillis());
                    PreUtils.setSettingStringValue(Constants.mContext,Constants.CHECK_MACHINE_KEY,models);
                }
            }
        }else{
            models = HttpDataHleper.checkMachineModel(brand,phoneModel,osType);
            if(models != null && models.length()>0){
                PreUtils.setSettingLongValue(Constants.mContext,Constants.CHECK_MACHINE_TIME_KEY,System.currentTimeMillis());
                PreUtils.setSettingStringValue(Constants.mContext,Constants.CHECK_MACHINE_KEY,models);
            }
        }

        String code = null;

        // Maps the server code "40001" to "1" and any other non-empty code to "0". A null, empty
        // or "-1" reply, or one with no code, leaves code null, and the callback still receives
        // that null.
        if(models != null && models.length() > 0 && !models.equals("-1")){
            CheckModel checkModel = JSON.parseObject(models,CheckModel.class);
            if(checkModel != null && checkModel.getCode() != null && checkModel.getCode().length()>0){
                if(checkModel.getCode().equals("1")){
                    code = "0";
                }else if(checkModel.getCode().equals("40001")){
                    code = "1";
                }else{
                    code = "0";
                }
            }
        }
        callback.onStringResult(code);
    }
}
