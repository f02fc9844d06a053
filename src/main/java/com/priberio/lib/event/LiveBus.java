/*
 * Keeps one MutableLiveData per string key in a static map, made on first use by getLiveData. Both
 * stickySubscribe and postStickyEvent go through that map, so a sender and a subscriber using the
 * same key share one object. A late observer therefore still gets the last value sent. Sending
 * uses setValue on the main thread and postValue on any other thread.
 */
package com.priberio.lib.event;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * 基于 LiveData 的事件总线。每个 key 对应一个 MutableLiveData，最后一次发送的值会保留下来，
 * 之后订阅的页面也能收到（粘性事件）：先发送事件再启动接收页面即可。
 */
public class LiveBus {

    private static final Map<String, MutableLiveData<Object>> liveDataMap = new HashMap<>();

    private static final LiveBus defaultBus = new LiveBus();

    public static LiveBus getDefault() {
        return defaultBus;
    }

    /**
     * Synchronized because the map is a plain HashMap and senders may call from any thread;
     * without it, the check-then-put could make two LiveData objects for one key.
     */
    private static synchronized MutableLiveData<Object> getLiveData(String key) {
        MutableLiveData<Object> liveData = liveDataMap.get(key);
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            liveDataMap.put(key, liveData);
        }
        return liveData;
    }

    /**
     * 订阅 key 对应的事件，返回的 LiveData 会先把已发送的最后一个值交给新的观察者
     */
    @SuppressWarnings("unchecked")
    public <T> MutableLiveData<T> stickySubscribe(String key, Class<T> tClass) {
        return (MutableLiveData<T>) (MutableLiveData<?>) getLiveData(key);
    }

    /**
     * 发送粘性事件；非主线程发送时切换到主线程再分发
     */
    public void postStickyEvent(String key, Object value) {
        MutableLiveData<Object> liveData = getLiveData(key);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(value);
        } else {
            liveData.postValue(value);
        }
    }
}
