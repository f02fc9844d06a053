/*
 * Binds MainActivity's view fields to views found by id under a source view and sends clicks on
 * eight of them to MainActivity.onClick. The constructor must run first, on the UI thread; unbind
 * then nulls every bound field, detaches each click listener and may run only once, since a second
 * call throws IllegalStateException. Each click target is kept in its own field here only so
 * unbind can remove its listener, including the navigation button, which has no field in the
 * activity.
 */
package com.priberio.lzwc.home.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;
import com.priberio.R;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.lzwc.widget.marquee.MarqueeView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value is how a repeated unbind is detected.
   */
  private MainActivity target;

  /**
   * This and the seven View fields below hold the click targets only for unbind.
   */
  private View traceCodeSourceChangeView;

  private View scanModeTraceView;

  private View scanModeAuthenticView;

  private View flashLightToggleView;

  private View informationBoardView;

  private View bluetoothView;

  private View helpView;

  private View navigationView;

  /**
   * Every lookup uses ButterKnife's required-view helpers, which throw IllegalStateException
   * naming the quoted field when an id is missing from the layout or the view has the wrong type.
   */
  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Reused for each click target so one found view gets the cast field, the stored reference and
    // the listener.
    View view;
    target.mHomeDrawerLayout = Utils.findRequiredViewAsType(source, R.id.home_dl, "field 'mHomeDrawerLayout'", DrawerLayout.class);
    target.mHomeNavigationView = Utils.findRequiredViewAsType(source, R.id.home_nav, "field 'mHomeNavigationView'", NavigationView.class);
    target.mAutoFitTextureView = Utils.findRequiredViewAsType(source, R.id.autoFitTextureView, "field 'mAutoFitTextureView'", AutoFitTextureView.class);
    target.mIvQrCapture = Utils.findRequiredViewAsType(source, R.id.home_iv_qr_capture, "field 'mIvQrCapture'", ImageView.class);
    target.mIvLeftMask = Utils.findRequiredViewAsType(source, R.id.home_iv_left_mask, "field 'mIvLeftMask'", ImageView.class);
    target.mIvRightMask = Utils.findRequiredViewAsType(source, R.id.home_iv_right_mask, "field 'mIvRightMask'", ImageView.class);
    target.mTopMask = Utils.findRequiredViewAsType(source, R.id.iv_top_mask, "field 'mTopMask'", ImageView.class);
    target.mBottomMask = Utils.findRequiredViewAsType(source, R.id.iv_bottom_mask, "field 'mBottomMask'", ImageView.class);
    target.mTvHint = Utils.findRequiredViewAsType(source, R.id.home_tv_hint, "field 'mTvHint'", TextView.class);
    target.mQccMarqueeView = Utils.findRequiredViewAsType(source, R.id.home_marrquee_view, "field 'mQccMarqueeView'", MarqueeView.class);
    target.mQrMarqueeView = Utils.findRequiredViewAsType(source, R.id.home_marrquee_view_qr, "field 'mQrMarqueeView'", MarqueeView.class);
    // Found as a plain View first and cast afterwards, so the same object is both the activity
    // field and the view whose listener unbind later clears.
    view = Utils.findRequiredView(source, R.id.btn_trace_code_source_change, "field 'mTraceCodeSourceChangeBtn' and method 'onClick'");
    target.mTraceCodeSourceChangeBtn = Utils.castView(view, R.id.btn_trace_code_source_change, "field 'mTraceCodeSourceChangeBtn'", Button.class);
    traceCodeSourceChangeView = view;
    // DebouncingOnClickListener drops any debounced click that arrives before the main thread
    // re-enables clicks after the previous one; every listener forwards to the same onClick, so it
    // must tell views apart by v.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Kept as a plain View and given no listener, unlike the button above.
    target.mTraceCodeSourceChangeView = Utils.findRequiredView(source, R.id.iv_trace_code_source_change, "field 'mTraceCodeSourceChangeView'");
    view = Utils.findRequiredView(source, R.id.iv_btn_scan_mode_trace, "field 'mScanModeTraceIvBtn' and method 'onClick'");
    target.mScanModeTraceIvBtn = Utils.castView(view, R.id.iv_btn_scan_mode_trace, "field 'mScanModeTraceIvBtn'", ImageView.class);
    scanModeTraceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Display-only TextView with no click handling.
    target.mScanModelTraceTv = Utils.findRequiredViewAsType(source, R.id.tv_scan_mode_source, "field 'mScanModelTraceTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_btn_scan_mode_authentic, "field 'mScanModeAuthenticIvBtn' and method 'onClick'");
    target.mScanModeAuthenticIvBtn = Utils.castView(view, R.id.iv_btn_scan_mode_authentic, "field 'mScanModeAuthenticIvBtn'", ImageView.class);
    scanModeAuthenticView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mScanModeAuthenticTv = Utils.findRequiredViewAsType(source, R.id.home_tv_authentic, "field 'mScanModeAuthenticTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_btn_flash_light_toggle, "field 'mIvBtnFlashLightToggle' and method 'onClick'");
    target.mIvBtnFlashLightToggle = Utils.castView(view, R.id.iv_btn_flash_light_toggle, "field 'mIvBtnFlashLightToggle'", ImageView.class);
    flashLightToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The included information board's root is itself a click target, cast to ConstraintLayout.
    view = Utils.findRequiredView(source, R.id.include_informationBoard, "field 'mInformationBoard' and method 'onClick'");
    target.mInformationBoard = Utils.castView(view, R.id.include_informationBoard, "field 'mInformationBoard'", ConstraintLayout.class);
    informationBoardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_ib_bluetooth, "field 'mIbBluetooth' and method 'onClick'");
    target.mIbBluetooth = Utils.castView(view, R.id.home_ib_bluetooth, "field 'mIbBluetooth'", ImageButton.class);
    bluetoothView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.home_ib_help, "field 'mIbHelp' and method 'onClick'");
    target.mIbHelp = Utils.castView(view, R.id.home_ib_help, "field 'mIbHelp'", ImageButton.class);
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Only a click target with no activity field, so navigationView is what unbind uses to clear
    // its listener.
    view = Utils.findRequiredView(source, R.id.home_ib_navigation, "method 'onClick'");
    navigationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Subclasses that override this must call super.unbind().
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copies the target before clearing the field so the bound fields can still be reached below.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the bound views; the navigation button is absent since it
    // never had a field.
    target.mHomeDrawerLayout = null;
    target.mHomeNavigationView = null;
    target.mAutoFitTextureView = null;
    target.mIvQrCapture = null;
    target.mIvLeftMask = null;
    target.mIvRightMask = null;
    target.mTopMask = null;
    target.mBottomMask = null;
    target.mTvHint = null;
    target.mQccMarqueeView = null;
    target.mQrMarqueeView = null;
    target.mTraceCodeSourceChangeBtn = null;
    target.mTraceCodeSourceChangeView = null;
    target.mScanModeTraceIvBtn = null;
    target.mScanModelTraceTv = null;
    target.mScanModeAuthenticIvBtn = null;
    target.mScanModeAuthenticTv = null;
    target.mIvBtnFlashLightToggle = null;
    target.mInformationBoard = null;
    target.mIbBluetooth = null;
    target.mIbHelp = null;

    // Each listener captures the target, so removing them stops the views from keeping the
    // activity reachable after unbind.
    traceCodeSourceChangeView.setOnClickListener(null);
    traceCodeSourceChangeView = null;
    scanModeTraceView.setOnClickListener(null);
    scanModeTraceView = null;
    scanModeAuthenticView.setOnClickListener(null);
    scanModeAuthenticView = null;
    flashLightToggleView.setOnClickListener(null);
    flashLightToggleView = null;
    informationBoardView.setOnClickListener(null);
    informationBoardView = null;
    bluetoothView.setOnClickListener(null);
    bluetoothView = null;
    helpView.setOnClickListener(null);
    helpView = null;
    navigationView.setOnClickListener(null);
    navigationView = null;
  }
}
