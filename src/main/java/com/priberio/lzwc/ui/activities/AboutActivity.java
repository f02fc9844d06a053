/*
 * About screen that shows the app version and opens the clause and privacy pages in WebActivity.
 * Each page button posts a WebShowInfo carrying its page type on the event bus under a shared key,
 * then starts WebActivity. A third view counts rapid clicks and, once seven land within two
 * seconds, turns on test info through AdditionMessageManage.
 */
package com.priberio.lzwc.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.priberio.R;
import com.priberio.decode.scan.addition.AdditionMessageManage;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lib.utils.toast.ToastUtil;
import com.priberio.lzwc.base.activity.BaseActivity;
import com.priberio.lzwc.entities.WebShowInfo;
import com.priberio.lzwc.utils.LiveBus;
import com.priberio.lzwc.utils.StatusBarUtil;
import com.priberio.lzwc.utils.WebType;

public class AboutActivity extends BaseActivity {
    private boolean debugFlag = false;
    /**
     * Sliding window holding the uptimes of the last seven counted clicks; it starts as zeros.
     */
    private long[] mHits = new long[7];
    private TextView versionText;

    private boolean testModeUnlocked;

    private void setClickListeners() {
        findViewById(R.id.A0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebShowInfo webShowInfo = new WebShowInfo();
                webShowInfo.setWebType(WebType.clause);
                LiveBus.getDefault().postStickyEvent("key_activity_web_info", webShowInfo);

                Intent intent = new Intent(mContext, WebActivity.class);
                activityJumps(intent);
            }
        });

        findViewById(R.id.y0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebShowInfo webShowInfo = new WebShowInfo();
                webShowInfo.setWebType(WebType.privacyAgreement);
                LiveBus.getDefault().postStickyEvent("key_activity_web_info", webShowInfo);

                Intent intent = new Intent(mContext, WebActivity.class);
                activityJumps(intent);
            }
        });


        // Seven clicks within two seconds enable the test info
        findViewById(R.id.s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are counted only while testModeUnlocked is true.
                if (!testModeUnlocked) {
                    return;
                }
                // Shifts the window left and stores the newest time last. With clicks at 1000,
                // 1200, …, 2200 ms, the oldest is 1000 and 1000 >= 2200 - 2000 = 200, so test info
                // turns on. The initial zeros fail this check until seven real clicks fill the
                // window once uptime exceeds two seconds. After that, every further click inside
                // the window triggers again.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] >= (SystemClock.uptimeMillis() - 2000)) {
                    ToastUtil.show(mContext,getResources().getString(R.string.F));
                    new AdditionMessageManage().setTestInfo(true);
                }
            }
        });
    }

    private void initViews() {
        initBackToolbar(getResources().getString(R.string.a));
        versionText = findViewById(R.id.U0);
        versionText.setText(SystemUtil.getVersionName(mContext));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews and setClickListeners, or their findViewById
        // calls find nothing.
        setContentView(R.layout.a);
        com.priberio.lzwc.utils.StatusBarUtil.setStatusBarColor(this, com.priberio.decode.R.color.b);
        initViews();
        setClickListeners();
    }
}
