/*
 * Connects ScanResultsActivity's fields and click method to views inside a given root. It finds
 * the web view and error view by id, failing if either is missing, and sends reload-button clicks
 * through a debouncing listener to onClick. unbind clears the fields and the listener.
 */
package com.priberio.lzwc.ui.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dc.bridgewebviewlibray.jsbridge.BridgeWebView;
import com.priberio.R;

public class ScanResultsActivity_ViewBinding implements Unbinder {
	private ScanResultsActivity target;

	private View viewReloadBtn;

	@UiThread
	public ScanResultsActivity_ViewBinding(final ScanResultsActivity target, View source) {
		this.target = target;

		View view;
		target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_scan_result_webview, "field 'mWebView'", BridgeWebView.class);
		target.mLoadErrorView = Utils.findRequiredView(source, R.id.load_data_error_view, "field 'mLoadErrorView'");
		view = Utils.findRequiredView(source, R.id.reload_btn, "method 'onClick'");
		viewReloadBtn = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		ScanResultsActivity target = this.target;
		// A second unbind throws, because target is already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mWebView = null;
		target.mLoadErrorView = null;
		viewReloadBtn.setOnClickListener(null);
		viewReloadBtn = null;
	}
}
