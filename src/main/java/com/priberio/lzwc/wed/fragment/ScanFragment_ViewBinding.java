/*
 * Binds ScanFragment's preview texture and hint text view by id from the given root view, failing
 * if either is missing or of the wrong type, and clears both references on unbind.
 */
package com.priberio.lzwc.wed.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priberio.R;
import com.priberio.decode.camera.view.AutoFitTextureView;

public class ScanFragment_ViewBinding implements Unbinder {
  private ScanFragment target;

  @UiThread
  public ScanFragment_ViewBinding(ScanFragment target, View source) {
    this.target = target;

    target.mAutoFitTextureView = Utils.findRequiredViewAsType(source, R.id.autoFitTextureView, "field 'mAutoFitTextureView'", AutoFitTextureView.class);
    target.hint_tv = Utils.findRequiredViewAsType(source, R.id.hint_tv, "field 'hint_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    ScanFragment target = this.target;
    // A second unbind throws, because target is set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAutoFitTextureView = null;
    target.hint_tv = null;
  }
}
