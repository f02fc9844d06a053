/*
 * Connects AboutActivity's bound fields and handlers to the views under source. The constructor
 * finds tv_version and iv_1. It sends iv_1 clicks and long presses, and tv_clause clicks, to the
 * activity's onClick and onLongClick. unbind reverses all of this and may run only once.
 */
package com.priberio.lzwc.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priberio.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  /**
   * Kept only so that unbind can detach listeners from this view after the target's fields have
   * been nulled.
   */
  private View viewIv1;

  private View viewTvClause;

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_1, "field 'imageView', method 'onClick', and method 'onLongClick'");
    target.imageView = Utils.castView(view, R.id.iv_1, "field 'imageView'", ImageView.class);
    viewIv1 = view;
    // Clicks pass through ButterKnife's debouncing listener, while long presses call the target
    // directly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_clause, "method 'onClick'");
    viewTvClause = view;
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
    AboutActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvVersion = null;
    target.imageView = null;

    viewIv1.setOnClickListener(null);
    viewIv1.setOnLongClickListener(null);
    viewIv1 = null;
    viewTvClause.setOnClickListener(null);
    viewTvClause = null;
  }
}
