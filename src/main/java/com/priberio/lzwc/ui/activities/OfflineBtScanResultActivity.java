/*
 * Shows the tpid value carried in a scan result passed under the key "key_scan_result". The result
 * must be non-empty and contain both "&" and "=", or the screen closes itself through
 * onBackPressed. The same check and display run in onCreate and in onNewIntent, so a newer result
 * replaces the shown one.
 */
package com.priberio.lzwc.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.priberio.R;
import com.priberio.lzwc.base.activity.BaseActivity;

public class OfflineBtScanResultActivity extends BaseActivity {

    private TextView resultTextView;

    /**
     * Splits on "&" and takes the text after the first "=" of the first item that starts with
     * "tpid". For "a=1&tpid=42", it shows "42". With no such item, the view shows an empty string.
     */
    private void showTpid(String result){
        String tpid = "";
        for(String item : result.split("&")){
            if(item.startsWith("tpid")){
                tpid = item.substring(item.indexOf("=")+1);
                break;
            }
        }
        resultTextView.setText(tpid);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i);

        findViewById(R.id.m).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfflineBtScanResultActivity.this.onBackPressed();
            }
        });
        resultTextView = findViewById(R.id.H0);
        String scanningResult = getIntent().getStringExtra("key_scan_result");
        // A result that fails this check closes the screen through onBackPressed.
        if(!TextUtils.isEmpty(scanningResult) && scanningResult.contains("&") && scanningResult.contains("=")){
            showTpid(scanningResult);
            return;
        }

        onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent is ignored and the current text stays on screen.
        if (intent == null){
            return;
        }

        String scanningResult = intent.getStringExtra("key_scan_result");
        if(!TextUtils.isEmpty(scanningResult) && scanningResult.contains("&") && scanningResult.contains("=")){
            showTpid(scanningResult);
            return;
        }
        onBackPressed();
    }
}
