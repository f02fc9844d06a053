/*
 * Binds the activity's annotated view fields for ButterKnife: the constructor looks up each id in
 * the given source view, casts it to the field's widget type and assigns it on the target
 * activity. unbind clears the target reference and sets every bound field back to null, so the
 * views can no longer be used.
 */
package com.priberio.lzwc.login.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priberio.R;

public class RegisterAccountByTelNumberActivity_ViewBinding implements Unbinder {
  private RegisterAccountByTelNumberActivity target;

  @UiThread
  public RegisterAccountByTelNumberActivity_ViewBinding(RegisterAccountByTelNumberActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when an id is missing or has the wrong type, and the quoted
    // field name is used in that error.
    target.mTelephoneNumberEt = Utils.findRequiredViewAsType(source, R.id.et_telephone_number, "field 'mTelephoneNumberEt'", EditText.class);
    target.mIdentifyingCodeEt = Utils.findRequiredViewAsType(source, R.id.et_identifying_code, "field 'mIdentifyingCodeEt'", EditText.class);
    target.mObtainIdentifyCodeBtn = Utils.findRequiredViewAsType(source, R.id.btn_obtain_identify_code, "field 'mObtainIdentifyCodeBtn'", Button.class);
    target.mPasswordEt = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mPasswordEt'", EditText.class);
    target.mRegisterBtn = Utils.findRequiredViewAsType(source, R.id.btn_register, "field 'mRegisterBtn'", Button.class);
    target.mShowOrHidePasswordCb = Utils.findRequiredViewAsType(source, R.id.cb_show_or_hide_password, "field 'mShowOrHidePasswordCb'", CheckBox.class);
    target.mShowPasswordTvBtn = Utils.findRequiredViewAsType(source, R.id.tv_btn_show_password, "field 'mShowPasswordTvBtn'", TextView.class);
    target.loading_frame = Utils.findRequiredViewAsType(source, R.id.regist_accout_by_tel_number_activity_loading_frame, "field 'loading_frame'", FrameLayout.class);
    target.loading_img = Utils.findRequiredViewAsType(source, R.id.loading_img, "field 'loading_img'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterAccountByTelNumberActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTelephoneNumberEt = null;
    target.mIdentifyingCodeEt = null;
    target.mObtainIdentifyCodeBtn = null;
    target.mPasswordEt = null;
    target.mRegisterBtn = null;
    target.mShowOrHidePasswordCb = null;
    target.mShowPasswordTvBtn = null;
    target.loading_frame = null;
    target.loading_img = null;
  }
}
