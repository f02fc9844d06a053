/*
 * Opens the shared web screen showing the call_me page type.
 */
package com.priberio.lzwc.ui.activities;

import android.os.Bundle;

import com.priberio.lzwc.entities.WebShowInfo;
import com.priberio.lzwc.utils.LiveBus;
import com.priberio.lzwc.utils.WebType;

/**
 * The contact page: WebActivity showing WebType.call_me.
 */
public class ContactUsActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WebShowInfo info = new WebShowInfo();
        info.setWebType(WebType.call_me);
        // Posted before super.onCreate, so the info is already on the bus when WebActivity's
        // onCreate runs.
        LiveBus.getDefault().postStickyEvent("key_activity_web_info", info);
        super.onCreate(savedInstanceState);
    }
}
