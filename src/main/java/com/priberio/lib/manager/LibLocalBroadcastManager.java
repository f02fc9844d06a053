/*
 * Wraps AndroidX LocalBroadcastManager in a lazily created singleton bound to the SDK context, so
 * receivers can be registered and a Parcelable extra sent within the process under a given action.
 * KeyMap and ActionMap hold the location-info action and extra key, which share the same string
 * value.
 */
package com.priberio.lib.manager;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.priberio.decode.authorization.SDKManager;

public class LibLocalBroadcastManager {
    private static LibLocalBroadcastManager sInstance;
    private static LocalBroadcastManager sLocalBroadcastManager;

    public interface KeyMap {
        String KEY_LOCATION_INFO = "location_info";
    }

    public interface ActionMap {
        String ACTION_LOCATION_INFO = "location_info";
    }

    private LibLocalBroadcastManager() {
    }

    public static LibLocalBroadcastManager getInstance() {
        if (sInstance == null) {
            synchronized (LibLocalBroadcastManager.class) {
                if (sInstance == null) {
                    sInstance = new LibLocalBroadcastManager();
                    // The shared LocalBroadcastManager is assigned only here, so register and send
                    // must come after getInstance, and SDKManager must already hold a context on
                    // that first call.
                    sLocalBroadcastManager = LocalBroadcastManager.getInstance(SDKManager.getInstance().getContext());
                }
            }
        }
        return sInstance;
    }

    public void register(@NonNull BroadcastReceiver receiver, @NonNull IntentFilter filter) {
        sLocalBroadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * Builds an Intent carrying a single extra; only receivers registered through
     * LocalBroadcastManager in this process receive it.
     */
    public void send(String action, String key, Parcelable value) {
        Intent intent = new Intent(action);
        intent.putExtra(key, value);
        sLocalBroadcastManager.sendBroadcast(intent);
    }
}
