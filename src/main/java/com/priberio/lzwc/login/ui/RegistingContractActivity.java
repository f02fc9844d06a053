/*
 * Shows a screen with the registration contract layout and sets its title text to the user
 * agreement string resource.
 */
package com.priberio.lzwc.login.ui;

import android.os.Bundle;

import com.priberio.R;
import com.priberio.lib.base.activity.BaseActivity;

public class RegistingContractActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registing_contract_main_view);
        initTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 标题
     */
    public void initTitle() {
        this.setTitleText(getString(R.string.string_user_agreement_disclaimer));
    }
}
