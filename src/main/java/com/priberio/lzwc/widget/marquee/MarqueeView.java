/*
 * A ViewFlipper whose reset stops the automatic flipping and then removes every child, leaving it
 * empty for new items.
 */
package com.priberio.lzwc.widget.marquee;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * 轮播提示文字的控件
 */
public class MarqueeView extends ViewFlipper {

    public MarqueeView(Context context) {
        super(context);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 停止轮播并清空内容
     */
    public void reset() {
        stopFlipping();
        removeAllViews();
    }
}
