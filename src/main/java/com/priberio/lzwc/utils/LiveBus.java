package com.priberio.lzwc.utils;

/**
 * 应用层使用的事件总线，与 SDK 层的 {@link com.priberio.lib.event.LiveBus} 共用同一组事件，
 * 因此一端发送的事件另一端也能订阅到
 */
public class LiveBus extends com.priberio.lib.event.LiveBus {

    /**
     * Created eagerly, so getDefault never returns null.
     */
    private static final LiveBus defaultBus = new LiveBus();

    public static LiveBus getDefault() {
        return defaultBus;
    }
}
