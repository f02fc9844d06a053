/*
 * Runs the blocking HttpDataHleper requests on the shared ThreadManager pool and passes their
 * results to a Callback. The callback runs on the pool thread, not on the caller's thread.
 */
package com.priberio.decode.network;

import android.os.Bundle;

import com.priberio.decode.configuration.Constants;
import com.priberio.decode.network.pojo.Product;
import com.priberio.decode.utils.PreUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDataAsynHelper {
	static final String TAG = "HttpDataAsynHelper";

	/**
	 * Callbacks arrive on a background thread. For a single checkSdk request, onException may fire
	 * and be followed by onStringResult.
	 */
	public interface Callback {
		void onBundleResult(Bundle result);

		void onException(Exception e);

		public void onStringResult(String result);
	}

	public static void sendCodeInformation(final Product data,
			final Callback callback) {
		ThreadManager.getInstance().getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				String result = HttpDataHleper.sendCodeInformation(data);
				callback.onStringResult(result);
			}
		});
	}

	public static void checkSdk(final String packageName,
			final String priberioKey, final Callback callback) {
		ThreadManager.getInstance().getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				String code = null;
				try {
					String results = HttpDataHleper
							.sdkCheck(packageName, priberioKey);
					// On a non-empty reply, the raw JSON is saved under a key built from the
					// device brand and model, and then SettingManager reloads its default
					// settings.
					if (results != null && results.length() != 0) {
						JSONObject Jsonobject;
						try {
							Jsonobject = new JSONObject(results);
							if (!Jsonobject.isNull("code")) {
								code = Jsonobject.getString("code").toString();
							}
							PreUtils.setSettingStringValue(Constants.mContext,
									Constants.PhoneInfo.brand + "_"
											+ Constants.PhoneInfo.model
											+ "sdk_check_result", results);
							SettingManager.getInstance().loadDefaultSettings();
						} catch (JSONException e) {
							e.printStackTrace();
							callback.onException(e);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					callback.onException(e);
				}
				// Reached after success and after either exception, so code is null whenever the
				// reply was empty, failed, unparsable or had no code.
				callback.onStringResult(code);
			}
		});
	}
}
