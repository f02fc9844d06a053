/*
 * Mutable holder for one online flag, false until set, posted over LiveBus by the network
 * receiver; toString shows the flag.
 */
package com.priberio.lzwc.global.model;

public class NetState {
    //是否有网
    private boolean isHaveNet;

    public boolean isHaveNet() {
        return isHaveNet;
    }

    public void setHaveNet(boolean haveNet) {
        isHaveNet = haveNet;
    }

    @Override
    public String toString() {
        return "NetState{" +
                "isHaveNet=" + isHaveNet +
                '}';
    }
}
