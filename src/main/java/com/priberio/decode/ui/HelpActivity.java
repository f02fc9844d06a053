package com.priberio.decode.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.priberio.decode.R;

/**
 * Scanning help of the SDK's scan screen (ScanCodeActivity's help button): the help text and a
 * back button that closes the screen.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_help);
        // The back button only finishes this screen and returns to whatever started it. No result
        // is set.
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
