/*
 * Screen that shows the text from the launching intent's "qr_content" extra and closes when the
 * back button is tapped. onCreate inflates the layout, binds both views and wires the listener
 * before filling the text, so showQrContent only runs once the views exist.
 */
package com.priberio.decode.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.priberio.decode.R;

public class QrcodeResultActivity extends Activity {

    private ToggleButton backButton;

    private TextView contentView;
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_btn) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_qrcode_result);
        // The layout's back_btn must be a ToggleButton, or this assignment throws ClassCastException.
        backButton = this.findViewById(R.id.back_btn);
        contentView = this.findViewById(R.id.tv_content);
        backButton.setOnClickListener(backClickListener);
        showQrContent();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showQrContent() {

        String content = getIntent().getStringExtra("qr_content");

        // A missing or empty extra leaves the view blank rather than passing null to setText.
        if(content!=null && content.length() > 0) {
            contentView.setText(content);
        }else {
            contentView.setText("");
        }
    }
}
