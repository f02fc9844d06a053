/*
 * On each connectivity broadcast, maps the current network state to an online flag, passes it to a
 * new AdditionMessageManage and to a NetState, and posts that NetState on LiveBus under
 * key_net_info.
 */
package com.priberio.lzwc.global.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.priberio.decode.scan.addition.AdditionMessageManage;
import com.priberio.lib.event.LiveBus;
import com.priberio.lib.utils.NetUtil;
import com.priberio.lzwc.global.model.NetState;

/**
 * 监听网络变化
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int netWorkStates = NetUtil.getNetWorkState(context);
        AdditionMessageManage additionMessageManage = new AdditionMessageManage();
        NetState netState = new NetState();
        // Mobile and Wi-Fi count as online; a state matching no case leaves both untouched, so the
        // posted NetState reads false.
        switch (netWorkStates) {
            case NetUtil.NETWORK_MOBILE:
            case NetUtil.NETWORK_WIFI:
                //有网络
                additionMessageManage.setNetState(true);
                netState.setHaveNet(true);
                break;
            case NetUtil.NETWORK_NONE:
                //没有网络
                additionMessageManage.setNetState(false);
                netState.setHaveNet(false);
                break;
        }
        LiveBus.getDefault().postStickyEvent("key_net_info", netState);
    }

}
