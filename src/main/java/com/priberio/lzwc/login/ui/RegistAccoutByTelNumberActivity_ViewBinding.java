/*
 * Binds and releases the view fields of RegistAccoutByTelNumberActivity. The constructor looks up
 * each view in source by its id and casts it to the field's type through
 * Utils.findRequiredViewAsType, which fails when a required view is missing or has the wrong type.
 * The quoted field description passed with each lookup names the field in that failure message.
 * unbind first clears the stored target, so a second call throws IllegalStateException, and then
 * sets every bound field on the activity to null, which the activity's null check on loading_img
 * relies on.
 */
package com.priberio.lzwc.login.ui;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priberio.R;

public class RegistAccoutByTelNumberActivity_ViewBinding implements Unbinder {
  private RegistAccoutByTelNumberActivity target;

  @UiThread
  public RegistAccoutByTelNumberActivity_ViewBinding(RegistAccoutByTelNumberActivity target,
      View source) {
    this.target = target;

    target.telephone_registing_input_telephone_number_EditText = Utils.findRequiredViewAsType(source, R.id.telephone_registing_input_telephone_number_EditText, "field 'telephone_registing_input_telephone_number_EditText'", EditText.class);
    target.telephone_registing_input_identifying_EditText = Utils.findRequiredViewAsType(source, R.id.telephone_registing_input_identifying_EditText, "field 'telephone_registing_input_identifying_EditText'", EditText.class);
    target.telephone_registing_obtain_identify_button = Utils.findRequiredViewAsType(source, R.id.telephone_registing_obtain_identify_button, "field 'telephone_registing_obtain_identify_button'", Button.class);
    target.telephone_registing_input_password_EditText = Utils.findRequiredViewAsType(source, R.id.telephone_registing_input_password_EditText, "field 'telephone_registing_input_password_EditText'", EditText.class);
    target.telephone_registing_regist_account_btn = Utils.findRequiredViewAsType(source, R.id.telephone_registing_regist_account_btn, "field 'telephone_registing_regist_account_btn'", Button.class);
    target.telephone_registing_agree_contract_CheckBox = Utils.findRequiredViewAsType(source, R.id.telephone_registing_agree_contract_CheckBox, "field 'telephone_registing_agree_contract_CheckBox'", CheckBox.class);
    target.telephone_registing_contract = Utils.findRequiredViewAsType(source, R.id.telephone_registing_contract, "field 'telephone_registing_contract'", Button.class);
    target.telephone_is_show_password_checkbox = Utils.findRequiredViewAsType(source, R.id.telephone_is_show_password_checkbox, "field 'telephone_is_show_password_checkbox'", CheckBox.class);
    target.show_password_btn = Utils.findRequiredViewAsType(source, R.id.show_password_btn, "field 'show_password_btn'", TextView.class);
    // This field is bound from an id whose name differs from the field name, and the description
    // string uses the field name.
    target.loading_frame = Utils.findRequiredViewAsType(source, R.id.regist_accout_by_tel_number_activity_loading_frame, "field 'loading_frame'", FrameLayout.class);
    target.loading_img = Utils.findRequiredViewAsType(source, R.id.loading_img, "field 'loading_img'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegistAccoutByTelNumberActivity target = this.target;
    // Keeping target in a local before clearing the field lets the bound views still be nulled
    // after the binding is marked released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.telephone_registing_input_telephone_number_EditText = null;
    target.telephone_registing_input_identifying_EditText = null;
    target.telephone_registing_obtain_identify_button = null;
    target.telephone_registing_input_password_EditText = null;
    target.telephone_registing_regist_account_btn = null;
    target.telephone_registing_agree_contract_CheckBox = null;
    target.telephone_registing_contract = null;
    target.telephone_is_show_password_checkbox = null;
    target.show_password_btn = null;
    target.loading_frame = null;
    target.loading_img = null;
  }
}
