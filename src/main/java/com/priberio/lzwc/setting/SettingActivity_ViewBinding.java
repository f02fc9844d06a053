/*
 * Binds SettingActivity's five view fields and sends clicks on the quit, about, check-version and
 * clear-cache rows to its single onClick, which switches on the view id. The lookups are the
 * required kind, so a missing id stops binding with an exception naming the field or method from
 * the description string. unbind clears the fields, then detaches every listener and drops the
 * stored row views. It may run only once, and a second call throws.
 */
package com.priberio.lzwc.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priberio.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  /**
   * Each stored row view exists so that unbind can detach its click listener.
   */
  private View viewQuit;

  private View viewAbout;

  private View viewCheckVersion;

  private View viewClearCache;

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    target.mTvCache = Utils.findRequiredViewAsType(source, R.id.setting_tv_cache, "field 'mTvCache'", TextView.class);
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.setting_tv_version, "field 'mTvVersion'", TextView.class);
    // setting_ll_quit serves as both a field and a click target, so it is found once, cast for the
    // field, then given its listener.
    view = Utils.findRequiredView(source, R.id.setting_ll_quit, "field 'mLinearLayoutQuit' and method 'onClick'");
    target.mLinearLayoutQuit = Utils.castView(view, R.id.setting_ll_quit, "field 'mLinearLayoutQuit'", LinearLayout.class);
    viewQuit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTv4 = Utils.findRequiredViewAsType(source, R.id.setting_tv_4, "field 'mTv4'", TextView.class);
    target.mIv4 = Utils.findRequiredViewAsType(source, R.id.setting_iv_4, "field 'mIv4'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.setting_ll_about, "method 'onClick'");
    viewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_ll_check_version, "method 'onClick'");
    viewCheckVersion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_ll_clear_cache, "method 'onClick'");
    viewClearCache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // Nulling target first means a repeated unbind hits this check instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these fields are nulled, any SettingActivity code that still touches them, such as a
    // confirm handler that sets the cache label, would meet null.
    target.mTvCache = null;
    target.mTvVersion = null;
    target.mLinearLayoutQuit = null;
    target.mTv4 = null;
    target.mIv4 = null;

    viewQuit.setOnClickListener(null);
    viewQuit = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;
    viewCheckVersion.setOnClickListener(null);
    viewCheckVersion = null;
    viewClearCache.setOnClickListener(null);
    viewClearCache = null;
  }
}
