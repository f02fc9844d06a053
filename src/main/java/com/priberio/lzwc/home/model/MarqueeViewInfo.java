/*
 * Mutable holder for two lists of strings, one for the qcc marquee and one for the qr marquee,
 * plus an int marqueeState and a boolean isfrist.
 */
package com.priberio.lzwc.home.model;

import java.util.List;

public class MarqueeViewInfo {
    private List<String> qccMarqueeViewInfo;

    private List<String> qrMarqueeViewInfo;

    private int marqueeState;

    private boolean isfrist;

    public List<String> getQccMarqueeViewInfo() {
        return qccMarqueeViewInfo;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through the getter; both
     * lists stay null until set.
     */
    public void setQccMarqueeViewInfo(List<String> qccMarqueeViewInfo) {
        this.qccMarqueeViewInfo = qccMarqueeViewInfo;
    }

    public List<String> getQrMarqueeViewInfo() {
        return qrMarqueeViewInfo;
    }

    public void setQrMarqueeViewInfo(List<String> qrMarqueeViewInfo) {
        this.qrMarqueeViewInfo = qrMarqueeViewInfo;
    }

    public int getMarqueeState() {
        return marqueeState;
    }

    public void setMarqueeState(int marqueeState) {
        this.marqueeState = marqueeState;
    }

    public boolean isIsfrist() {
        return isfrist;
    }

    public void setIsfrist(boolean isfrist) {
        this.isfrist = isfrist;
    }
}
