/*
 * Singleton, created on first getInstance through a holder class, that keeps the Context passed to
 * init; getContext returns null until init is called.
 */
package com.priberio.decode.utils;

import android.content.Context;

public class ConfigManager {
    private Context mContext;

    public static ConfigManager getInstance(){
        return Holder.MANAGER ;
    }

    private ConfigManager(){
    }
    public void init(Context context){
        mContext = context;
    }

    private static class Holder {
        private static final ConfigManager MANAGER = new ConfigManager();
    }
    public Context getContext() {
        return mContext;
    }
}
