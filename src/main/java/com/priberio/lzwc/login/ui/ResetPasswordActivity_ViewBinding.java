/*
 * Fills the activity's five view fields from the given source view. Each lookup is required and
 * typed, so a missing id or wrong widget type fails at bind time. unbind nulls those fields and
 * drops the target reference.
 */
package com.priberio.lzwc.login.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priberio.R;

public class ResetPasswordActivity_ViewBinding implements Unbinder {
  private ResetPasswordActivity target;

  @UiThread
  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target, View source) {
    this.target = target;

    target.input_oldPassword_EditText = Utils.findRequiredViewAsType(source, R.id.input_oldPassword_EditText, "field 'input_oldPassword_EditText'", EditText.class);
    target.input_password_EditText = Utils.findRequiredViewAsType(source, R.id.input_password_EditText, "field 'input_password_EditText'", EditText.class);
    target.input_confirm_password_EditText = Utils.findRequiredViewAsType(source, R.id.input_confirm_password_EditText, "field 'input_confirm_password_EditText'", EditText.class);
    target.reset_password_Confirm_btn = Utils.findRequiredViewAsType(source, R.id.reset_password_Confirm_btn, "field 'reset_password_Confirm_btn'", Button.class);
    target.tv_account = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tv_account'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResetPasswordActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled after target is cleared, so the activity no longer holds these views
    // once unbound.
    target.input_oldPassword_EditText = null;
    target.input_password_EditText = null;
    target.input_confirm_password_EditText = null;
    target.reset_password_Confirm_btn = null;
    target.tv_account = null;
  }
}
