/*
 * Decodes camera preview frames on a thread pool and reports a code only while resultEnabled is
 * set. startDecode turns a Camera1 or Camera2 frame into luma bytes and then picks a path by the
 * static scanType. In one path DecodeHelper locates the code and a square around it goes to
 * DecodeManager. In another a centred square is cut from the scan rect, and in QR mode the scan
 * rect is rotated and read with ZXing. Each reporting path takes the ImageDecode1 class lock and
 * clears running and resultEnabled, so later frames are dropped until resumeScan re-arms them.
 * Results reach the listener as ResultHandler messages, and UI callbacks are posted to the main
 * thread.
 */
package com.priberio.decode.decode;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.zallarix.qrdecode.BarcodeFormat;
import com.zallarix.qrdecode.DecodeEntry;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixletra.lib.DecodeHelper;
import com.ixletra.lib.DecodeManager;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.camera.CameraAgent;
import com.priberio.decode.camera.callback.info.Camera2Info;
import com.priberio.decode.camera.callback.info.CameraInfo;
import com.priberio.decode.camera.callback.info.CameraOneInfo;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.decode.handle.DecodeResultDispose;
import com.priberio.decode.decode.image.YUVDealWith;
import com.priberio.decode.decode.info.DecodeResultInfo;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.listener.ScanHelperCallback;
import com.priberio.decode.scan.result.ResultHandler;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.decode.thread.ThreadPool;
import com.priberio.decode.utils.log.SdkLog;
import com.priberio.lib.listener.OnlyCompleteDisposableObserver;
import com.priberio.lib.location.LocationManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class ImageDecode1 {

	private static final String TAG = ImageDecode1.class.getSimpleName();

	/**
	 * Checked at the start of each pooled task. It is cleared when a code is accepted or the scan
	 * is paused, and set again only by resumeScan.
	 */
	volatile boolean running = true;
	/**
	 * Admits a single result: each reporting path tests and clears it under the ImageDecode1 class
	 * lock, so threads decoding different frames at once cannot both report.
	 */
	volatile boolean resultEnabled = true;
	/**
	 * False only in QR mode, where handleDecodeResult returns before calling DecodeManager.
	 */
	private volatile boolean decodeEnabled = true;
	/**
	 * When set, a decoded code is reported only if location info is available; otherwise a
	 * LOCATION_ERROR result is sent in its place.
	 */
	private volatile boolean needLocation = false;
	private boolean callbackEnabled = true;

	/**
	 * Static and shared by every path, including EngineDecodeRunnable. setScanMode writes it under
	 * the instance lock, and decode threads read it without a lock.
	 */
	static ScanType scanType = ScanType.tracing;

	private MultiFormatReader multiFormatReader;
	private BarcodeFormat barcodeFormat;
	private ResultHandler resultHandler;
	private OnScanListener scanListener;
	private DecodeResultInfo decodeResultInfo;
	private DecodeManager decodeManager;
	private Map<DecodeHintType, Object> hints;
	Point previewSize;
	Rect scanFrame;
	/**
	 * Scan rect in frame coordinates. computeScanRect computes it once and it is kept until
	 * release clears it.
	 */
	private Rect cachedScanRect;

	private static ImageDecode1 instance;
	private CameraAgent cameraAgent;
	private Disposable refocusDisposable;
	private OnlyCompleteDisposableObserver<Long> refocusObserver;
	/**
	 * Both counters are changed only in tracing mode by handleDecodeResult. A decoded frame resets
	 * both, and five empty frames in a row also reset both.
	 */
	private int tracingMissCount = 0;
	private int emptyFrameCount = 0;
	private ScanHelperCallback helperCallback;
	// 1 Camera1，2 Camera2
	private int cameraFlag = 1;
	// A tracing code was reported by onTraceSuccessCallback and has no result yet.
	private volatile boolean tracePending = false;

	private ImageDecode1() {
		initDecoders();
	}

	/**
	 * Lazily creates the one instance; the inner check under the class lock stops two first
	 * callers from each building one.
	 */
	public static ImageDecode1 getInstance() {
		if (instance == null) {
			synchronized (ImageDecode1.class) {
				if (instance == null) {
					instance = new ImageDecode1();
				}
			}
		}
		return instance;
	}

	/**
	 * Builds both decoders: the BarcodeFormat passed to DecodeEntry, with flags 2 and 1, and a
	 * ZXing reader whose POSSIBLE_FORMATS hint is an empty list. LOAD_SCAN_DATA starts false,
	 * which makes authenticIdentification results re-arm the scan at once in handleDecodeResult.
	 */
	private void initDecoders() {
		decodeManager = new DecodeManager();
		barcodeFormat = new BarcodeFormat();
		barcodeFormat.addFlags(2);
		barcodeFormat.addFlags(1);
		ArrayList<Object> decodeFormats = new ArrayList<>();
		hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		Constants.ScanInfo.LOAD_SCAN_DATA = false;
	}

	/**
	 * Stores the agent, listener and callback that later reports use, then queues one task on the
	 * shared pool. The task decodes the frame that cameraInfo holds when it runs.
	 */
	public void startDecode(final boolean isCameraOne, final CameraAgent cameraAgent, final CameraInfo cameraInfo, OnScanListener onScanListener, final ScanHelperCallback callback) {
		this.cameraAgent = cameraAgent;
		this.scanListener = onScanListener;
		this.helperCallback = callback;
		this.cameraFlag = isCameraOne ? 1 : 2;
		// Every mode except QR needs the network. Without it a NO_NETWORK_EXCEPTION result is sent
		// and no task is queued.
		if(scanType != ScanType.qr && !Constants.NetInfo.isHaveNet){
			notifyResult("网络没有连接？请检查网络设置.", OnScanListener.NO_NETWORK_EXCEPTION, 1);
			SdkLog.d(TAG, "网络错误");
			return;
		}

		Runnable task = new Runnable() {
			@Override
			public void run() {
				// Checked when the task runs, not when it is queued, so a pause or an accepted
				// result drops frames still waiting in the pool.
				if (!running) return;
				if (isCameraOne) {
					CameraOneInfo cameraOneInfo = cameraInfo.getOneInfo();
					byte[] yuvBytes = toYuvBytesCameraOne(cameraOneInfo);
					// Exceptions from the decode are printed and dropped, so such a frame simply
					// yields no result.
					try {
						if (scanType != ScanType.qr) {
							if (callbackEnabled) {
								decodePreviewFrame(yuvBytes, cameraOneInfo.getWidth(), cameraOneInfo.getHeight(), callback);
							} else {
								decodeFrame(yuvBytes, cameraOneInfo.getWidth(), cameraOneInfo.getHeight(), scanType);
							}
						} else {
							// QR mode crops the scan rect, rotates it and reads it with ZXing
							// instead of DecodeHelper.
							decodeRotatedFrame(yuvBytes, cameraOneInfo.getWidth(), cameraOneInfo.getHeight(), ScanType.qr);
						}
					} catch (Exception error) {
						error.printStackTrace();
					}
				} else {
					Camera2Info camera2Info = cameraInfo.getCamera2Info();
					byte[] yuvBytes = toYuvBytesCamera2(camera2Info);
					// Same routing as the Camera1 branch, with the frame converted by
					// toYuvBytesCamera2.
					try {
						if (scanType != ScanType.qr) {
							if (callbackEnabled) {
								decodePreviewFrame(yuvBytes, camera2Info.getWidth(), camera2Info.getHeight(), callback);
							} else {
								decodeFrame(yuvBytes, camera2Info.getWidth(), camera2Info.getHeight(), scanType);
							}
						} else {
							decodeRotatedFrame(yuvBytes, camera2Info.getWidth(), camera2Info.getHeight(), ScanType.qr);
						}
					} catch (Exception error) {
						error.printStackTrace();
					}
				}
			}
		};
		ThreadPool.getInstance().getExecutor().submit(task);
	}

	/**
	 * Has DecodeHelper judge the whole frame and forwards its position, light and score hints to
	 * the callback on the main thread. It crops around the located code only when the status value
	 * is zero or more.
	 */
	private void decodePreviewFrame(final byte[] src, final int w, final int h, final ScanHelperCallback callback) {
		Rect decodeRect = CameraAgent.MEDIUM_RECT;
		// Crop edge: 1440 when the frame has at least as many pixels as CameraAgent.MEDIUM_RECT,
		// else 720. The same value is passed to DecodeHelper as its ratio.
		int ratio = (w * h) >= (decodeRect.width() * decodeRect.height()) ? 1440 : 720;
		int mirrorX = -1;
		int mirrorY = -1;
		int gcount = 8;
		int sample = 0;
		// Sample is one eighth of the height from 3000 rows up, one sixteenth from 1500, else 0.
		// For example, h 3000 gives 375, h 2160 gives 135 and h 1080 gives 0.
		if (h >= 3000) {
			sample = h / 8;
		} else if (h >= 1500) {
			sample = h / 16;
		}
		final DecodeHelper.Result result = DecodeHelper.previewImageAvailable(src, w, h, mirrorX, mirrorY, ratio, gcount, sample, false);
		if (result == null) {
			return;
		}
		// A refocus request while the previous 2.5 s timer is still undisposed returns from the
		// method, which skips both the callbacks and the decode for this frame. Otherwise the
		// timer restarts and the camera refocuses.
		if (result.isRefocusRequest()) {
			if (refocusDisposable != null && !refocusDisposable.isDisposed()) {
				return;
			}
			refocusDisposable = Observable.timer(2500L, TimeUnit.MILLISECONDS).subscribe();
			cameraAgent.refocus(-1, -1);
		}
		final int picScore = result.getPicScore();
		if (callback != null) {
			// subscribeOn the main thread makes the subscribe body, and so every callback call,
			// run there. Only flash suggestion values 0, 1 and 2 are forwarded.
			Observable.create(new ObservableOnSubscribe<Void>() {
				@Override
				public void subscribe(ObservableEmitter<Void> e) throws Exception {
					if (result.getStatusValue() >= 0) {
						int centerX = result.getCodeAreaCenterX();
						int centerY = result.getCodeAreaCenterY();
						int[][] assistDots = result.getAssistDots();
						callback.onCodeAreaPositionCallback(result.getStatusValue(), w, h, centerX, centerY, assistDots);
					} else {
						callback.onCodeAreaPositionCallback(result.getStatusValue(), w, h, -1, -1, null);
					}
					int suggestion = result.getFlashSuggestionValue();
					if (suggestion == 0) {
						callback.onLightSuggestion(0);
					} else if (suggestion == 1) {
						callback.onLightSuggestion(1);
					} else if (suggestion == 2) {
						callback.onLightSuggestion(2);
					}
					callback.onPicScoreCallback(picScore);
				}
			}).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
		}
		// A negative status means no code area was found, so the frame ends after the callbacks.
		if (result.getStatusValue() >= 0) {
			decodeCroppedFrame(src, w, h, ratio, result.getCodeAreaCenterX(), result.getCodeAreaCenterY(), null, picScore);
		}
	}

	/**
	 * Cuts a qstandard square around the code centre, shifted inward so it stays inside the frame
	 * when both sides are at least qstandard. Example: w 1920, h 1080, qstandard 720 and centre
	 * (1800, 100) give tx 1560 and ty 360, so rows 0 to 719 of columns 1200 to 1919 are copied.
	 */
	private void decodeCroppedFrame(final byte[] src, final int w, final int h, final int qstandard, int centerX, int centerY, final byte[] reflow, final int picScore) {
		// The class lock is held through the decode, so cropped decodes run one at a time and
		// exclude other reports meanwhile.
		synchronized (ImageDecode1.class) {
			int buffWidth = qstandard;
			int buffHeight = qstandard;
			final int buffSize = buffWidth * buffHeight;
			int tx, ty;
			Rect clipRect = null;
			int clipSize = qstandard;
			int clipHalfWidth = clipSize / 2;
			int clipHalfHeight = clipSize / 2;
						
			if ((centerX + clipHalfWidth) >= w) {
				tx = w - clipHalfWidth;
			} else {
				if ((centerX - clipHalfWidth) <= 0) {
					tx = clipHalfWidth;
				} else {
					tx = centerX;
				}
			}
			if ((centerY + clipHalfHeight) >= h) {
				ty = h - clipHalfHeight;
			} else {
				if ((centerY - clipHalfHeight) <= 0) {
					ty = clipHalfHeight;
				} else {
					ty = centerY;
				}
			}
			clipRect = new Rect((tx - clipHalfWidth), (ty - clipHalfHeight), (tx + clipHalfWidth), (ty + clipHalfHeight));
			byte[] clipBuff = new byte[buffSize];

			int count = clipRect.height();
			int len = clipRect.width();
			int offset = 0;
			// Start index of the crop in the row-major luma buffer. Each copied row advances by
			// the full frame width w in src and by len in clipBuff.
			int sOffset = clipRect.top * w + clipRect.left;
			for (int i = 0; i < count; i++) {
				System.arraycopy(src, sOffset + i * w, clipBuff, offset + i * len, len);
			}
			handleDecodeResult(clipBuff, w, h, qstandard, reflow, scanType, picScore);
		}
	}

	/**
	 * Decodes a buffer with DecodeEntry from origin (0, 0). EngineDecodeRunnable passes the rect
	 * size as both the buffer size and the code size.
	 */
	String decodeWithEngine(byte[] buff, int w, int h, int codeWidth, int codeHeight) {
		return DecodeEntry.decode(barcodeFormat, buff, w, h, 0, 0, codeWidth, codeHeight);
	}

	/**
	 * A buffer of exactly width × height bytes is used as it is. Any other length is rebuilt by
	 * copyRectRegion from the crop rect, row stride and pixel stride.
	 */
	private byte[] toYuvBytesCamera2(Camera2Info mCamera2Info) {
		int len = mCamera2Info.getHeight() * mCamera2Info.getWidth();
		byte[] bytes = mCamera2Info.getData();
		if (bytes.length != len) {
			bytes = YUVDealWith.copyRectRegion(mCamera2Info.getCropRect(), mCamera2Info.getRowStride(),
					mCamera2Info.getPixelStride(), mCamera2Info.getData());
		}
		return bytes;
	}

	/**
	 * Passes the Camera1 data and its size to copyFirstBytes.
	 */
	private byte[] toYuvBytesCameraOne(CameraOneInfo cameraOneInfo) {
		return YUVDealWith.copyFirstBytes(cameraOneInfo.getData(), cameraOneInfo.getWidth(), cameraOneInfo.getHeight());
	}

	private void scheduleRefocus() {
		refocusObserver = Observable.timer(2L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new OnlyCompleteDisposableObserver<Long>() {
			@Override
			public void onComplete() {
				if (cameraAgent != null) {
					cameraAgent.refocus(-1, -1);
					scheduleRefocus();
				}
			}
		});
	}

	/**
	 * Non-QR path that skips DecodeHelper: it crops the scan rect, cuts a centred square of the
	 * crop edge from it and hands that square to handleDecodeResult.
	 */
	private void decodeFrame(final byte[] src, final int w, final int h, ScanType scanType) {

		Rect standardRect = CameraAgent.MEDIUM_RECT;
		int standardRatio = (w * h) >= (standardRect.width() * standardRect.height()) ? 1440 : 720;

		Rect cutRect = computeScanRect(w, h);
		Rect centerRect;
		byte[] cutRegionBuff = YUVDealWith.cropRect(src, w, h, cutRect);
		centerRect = YUVDealWith.centeredRect(cutRect.width(), cutRect.height(), standardRatio, standardRatio);
		byte[] clipBuff = null;

		int sw = cutRect.width();
		int sh = cutRect.height();

		// A scan region that is not square is first cut to its shorter side by cropToSquare. The
		// centred square is then taken with a stride copy when that side exceeds the target width,
		// and with cropCenter otherwise.
		if (sh != sw) {
			byte[] squareBuff = YUVDealWith.cropToSquare(cutRegionBuff, sw, sh);
			int clipSize = Math.min(sw, sh);
			Rect squareRect = YUVDealWith.centeredRect(clipSize, clipSize, standardRatio, standardRatio);
			if (sh > sw) {
				if (sw > squareRect.width()) {
					clipBuff = YUVDealWith.cropRectWithStride(squareBuff, sw, squareRect);
				} else {
					clipBuff = YUVDealWith.cropCenter(squareBuff, sw, sw, squareRect);
				}
			} else {
				if (sh > squareRect.width()) {
					clipBuff = YUVDealWith.cropRectWithStride(squareBuff, sh, squareRect);
				} else {
					clipBuff = YUVDealWith.cropCenter(squareBuff, sh, sh, squareRect);
				}
			}
		} else {
			if (sw > centerRect.width()) {
				clipBuff = YUVDealWith.cropRect(cutRegionBuff, sw, sh, centerRect);
			} else {
				clipBuff = YUVDealWith.cropCenter(cutRegionBuff, sw, sh, centerRect);
			}
		}

		// The instance-wide mode, not the parameter, decides here, so switching to QR while this
		// frame is being processed drops it.
		if (ScanType.qr != ImageDecode1.scanType) {
			handleDecodeResult(clipBuff, w, h, standardRatio, null, scanType, 0);
		}
	}

	
	/** 裁剪扫描区域并旋转90度后用ZXing解码 */
	private void decodeRotatedFrame(final byte[] src, final int w, final int h, ScanType scanType) throws ExecutionException, InterruptedException {
		Rect cutRect = computeScanRect(w, h);
		byte[] cutRegionBuff = YUVDealWith.cropRect(src, w, h, cutRect);
		byte[] rotatedBuff = new byte[cutRegionBuff.length];
		// Rotates the crop 90° clockwise: pixel (row i, column j) of a W-wide, H-tall crop lands
		// at row j, column H-1-i of an H-wide result. With W 4 and H 2, (0, 0) goes to index 1 and
		// (1, 3) goes to index 6.
		for (int i = 0; i < cutRect.height(); i++) {
			for (int j = 0; j < cutRect.width(); j++) {
				rotatedBuff[j * (cutRect.height()) + (cutRect.height()) - i - 1] = cutRegionBuff[i * cutRect.width() + j];
			}
		}
		if (ScanType.qr == scanType) {
			decodeWithZxing(rotatedBuff, cutRect, scanType);
		}
	}

	/**
	 * Decodes the crop with DecodeManager. A non-empty result must pass the authorization and
	 * location checks, and then only the first caller through the resultEnabled gate reports it.
	 */
	private void handleDecodeResult(byte[] clipBuff, int w, int h, int cropSize, byte[] reflow, ScanType scanType, int picScore) {
		if (!decodeEnabled) {
			return;
		}

		long start = System.currentTimeMillis();
		// The longer frame side and the crop size are passed. The time this call takes is stored
		// with the result as its timestamp.
		final String resultStr = decodeManager.decodeFrameWithType(clipBuff, Math.max(w, h), cropSize, scanType.getValue(), reflow);
		if (ImageDecode1.scanType == ScanType.tracing) {
			if (reflow != null && TextUtils.isEmpty(resultStr) && picScore > 50) {
				this.tracingMissCount++;
			} else if (reflow == null && !TextUtils.isEmpty(resultStr)) {
				this.tracingMissCount = 0;
				this.emptyFrameCount = 0;
			} else if (reflow == null && TextUtils.isEmpty(resultStr)) {
				this.emptyFrameCount++;
				if (this.emptyFrameCount >= 5) {

					this.emptyFrameCount = 0;
					this.tracingMissCount = 0;
				}
			}
		}

		long duration = System.currentTimeMillis() - start;
		// A null or empty result (no code in this frame) ends the frame with no report.
		if (TextUtils.isEmpty(resultStr)) {
			return;
		}
		// Authorization and location failures send an error result but leave running and
		// resultEnabled set, so later frames keep decoding.
		if(!SDKManager.getInstance().checkAuthStatus()){
			notifyResult("授权信息获取失败,请检查网络连接", 10003, scanType.getValue());
			SdkLog.d(TAG, "秘钥未授权");
			return;
		}

		if(needLocation){
			String detailAddress = Constants.sScanLocationInfo.getDetailAddress();
			// Both fine and coarse location permissions must be granted, an address must be known,
			// and LocationManager must report location as available.
			boolean isPermissionProvided = ContextCompat.checkSelfPermission(SDKManager.getInstance().getContext(),
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(SDKManager.getInstance().getContext(),
					Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			if(TextUtils.isEmpty(detailAddress) || !isPermissionProvided || !LocationManager.getInstance().isLocationAvailable()){
				notifyResult("获取定位信息失败", OnScanListener.LOCATION_ERROR, scanType.getValue());
				return;
			}
		}
		// Authentic mode sends its progress notice before the gate, so the notice can fire for a
		// frame whose result is then dropped.
		if (scanType == ScanType.authenticIdentification && !TextUtils.isEmpty(resultStr)) {
			notifyAuthenticProgressing(resultStr, scanType);
		}
		synchronized (ImageDecode1.class) {
			if (resultEnabled) {
				running = false;
				resultEnabled = false;
				notifyTraceSuccess(resultStr, scanType);
				// One DecodeResultInfo is reused and overwritten for each accepted result.
				if (this.decodeResultInfo == null) {
					decodeResultInfo = new DecodeResultInfo();
				}
				decodeResultInfo.setText(resultStr);
				decodeResultInfo.setScanType(scanType);
				decodeResultInfo.setTimestamp(duration);
				// With LOAD_SCAN_DATA false, as initDecoders sets it, the scan is re-armed at
				// once; otherwise a state 2 result is sent. In both cases the result is dispatched
				// afterwards.
				if (scanType == ScanType.authenticIdentification) {
					if (!Constants.ScanInfo.LOAD_SCAN_DATA) {
						resumeScan();
					} else {
						notifyResult(resultStr, 2, scanType.getValue());
					}
				}
				dispatchResult(decodeResultInfo);
			}
		}
	}

	/**
	 * Reads the rotated crop, so the source is the crop's height wide and its width tall. running
	 * and resultEnabled are cleared before the authorization and location checks, so a failed
	 * check also stops later frames until resumeScan.
	 */
	private synchronized void decodeWithZxing(byte[] clipBuff, Rect cutRect, ScanType scanType) {
		Result calcResult = null;

		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(clipBuff, cutRect.height(), cutRect.width(), 0, 0, cutRect.height(), cutRect.width(), false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// NotFoundException means this frame holds no readable code. reset in finally clears
			// the reader's state before the next frame.
			calcResult = multiFormatReader.decodeWithState(bitmap);
			final String resultStr = calcResult.getText();
			if (resultStr != null) {
				synchronized (ImageDecode1.class) {
					if (resultStr != null && resultEnabled) {
						running = false;
						resultEnabled = false;
						if(!SDKManager.getInstance().checkAuthStatus()){
							notifyResult("授权信息获取失败,请检查网络连接", 10003, scanType.getValue());
							SdkLog.d(TAG, "秘钥未授权");
							return;
						}

						// Only the address is checked here, not the permissions or
						// LocationManager.
						if(needLocation && TextUtils.isEmpty(Constants.sScanLocationInfo.getDetailAddress())){
							notifyResult("获取定位信息失败", OnScanListener.LOCATION_ERROR, scanType.getValue());
							return;
						}
						notifyResult(resultStr, 1, scanType.getValue());
					}
				}
			}
		} catch (NotFoundException nfe) {
			nfe.printStackTrace();
		} finally {
			multiFormatReader.reset();
		}
	}

	/**
	 * Hands the code, this decoder and the callback to DecodeResultDispose.startTracing.
	 */
	public void decodeByNet(String code, NetDecodeCallback netDecodeCallback) {
		resultDispose.startTracing(this, code, netDecodeCallback);
	}

	public void dispatchResult(DecodeResultInfo resultInfo) {
		resultDispose.dispatchDecodeResult(this, resultInfo);
	}

	DecodeResultDispose resultDispose = new DecodeResultDispose();

	/**
	 * Each post gets its own ScanResult, so a message still queued keeps its own fields.
	 */
	public void notifyResult(String resultStr, int state, int scanType) {
		ScanResult scanResult = new ScanResult();
		scanResult.result = resultStr;
		scanResult.state = state;
		scanResult.scanType = scanType;
		sendResult(scanResult);
	}

	/**
	 * In authentic mode a QCCODE_SUCCESS also posts onAuthenticSuccessCallback on the main thread,
	 * with the callback and camera flag read at call time. The result itself is sent for every
	 * code type.
	 */
	public void notifyResultCode(int codeType, String text, int scanType) {
		if (codeType == OnScanListener.QCCODE_SUCCESS && scanType == ScanType.authenticIdentification.getValue()) {
			final ScanHelperCallback callback = helperCallback;
			final int flag = cameraFlag;
			final int mode = scanType;
			if (callback != null) {
				AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
					@Override
					public void run() {
						callback.onAuthenticSuccessCallback(flag, mode);
					}
				});
			}
		}
		ScanResult scanResult = new ScanResult();
		scanResult.result = text;
		scanResult.state = codeType;
		scanResult.scanType = scanType;
		sendResult(scanResult);
	}

	/**
	 * Clears tracePending, so a later resumeScan sends no failure notice. It then posts message
	 * 1000 to a ResultHandler created on first use or after release, and rebound to the current
	 * listener on every send.
	 */
	private void sendResult(ScanResult scanResult) {
		synchronized (ImageDecode1.class) {
			tracePending = false;
	
			if (resultHandler == null) {
				resultHandler = new ResultHandler(scanListener);
			} else {
				resultHandler.setListener(scanListener);
			}
			Message msg = resultHandler.obtainMessage(1000, scanResult);
			resultHandler.sendMessage(msg);
		}
	}

	/**
	 * Maps the decode mode to scanType and decodeEnabled; unknown modes fall back to tracing. It
	 * locks the instance, not the class, so it does not wait on a report in progress.
	 */
	public synchronized void setScanMode(int mode) {
		switch (mode) {
		case DecodeConstant.DECODE_MODE_TRACE:
			decodeEnabled = true;
			scanType = ScanType.tracing;
			break;
		case DecodeConstant.DECODE_MODE_ANTI_COUNTERFEITING:
			decodeEnabled = true;
			scanType = ScanType.authenticIdentification;
			break;
		case DecodeConstant.DECODE_MODE_QR:
			decodeEnabled = false;
			scanType = ScanType.qr;
			break;
		default:
			decodeEnabled = true;
			scanType = ScanType.tracing;
			break;
		}
	}

	/**
	 * Re-arms running and resultEnabled so the next queued frame can decode and report.
	 */
	public void resumeScan() {
		running = true;
		resultEnabled = true;
		// A traced code that ends without a result tells the UI to leave its waiting state.
		if (tracePending) {
			tracePending = false;
			final ScanHelperCallback callback = helperCallback;
			if (callback != null) {
				AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
					@Override
					public void run() {
						callback.onTraceFailureCallback();
					}
				});
			}
		}
	}

	/** 识别到码：通知界面（主线程） */
	private void notifyTraceSuccess(final String code, final ScanType scanType) {
		final ScanHelperCallback callback = helperCallback;
		if (callback == null) return;
		// tracePending is set only in tracing mode and only when a callback exists; it pairs with
		// the failure notice in resumeScan.
		if (scanType == ScanType.tracing) {
			tracePending = true;
		}
		final int flag = cameraFlag;
		AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
			@Override
			public void run() {
				callback.onTraceSuccessCallback(code, flag, scanType.getValue());
			}
		});
	}

	/** 鉴伪模式下读到码：通知识别进度（主线程） */
	private void notifyAuthenticProgressing(String code, ScanType scanType) {
		// The listener and the progress object are captured now, so a later listener change does
		// not redirect this notice.
		final OnScanListener listener = scanListener;
		if (listener == null) return;
		final ScanResult progress = new ScanResult();
		progress.result = code;
		progress.scanType = scanType.getValue();
		AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
			@Override
			public void run() {
				listener.onAuthenticProgressing(progress);
			}
		});
	}

	public ScanType getScanType() {
		return scanType;
	}

	/**
	 * Stops queued frames and blocks accepted results at the resultEnabled gate; resumeScan undoes
	 * it.
	 */
	public void pauseScan() {
		running = false;
		resultEnabled = false;
	}

	/**
	 * Drops pending result messages and detaches the listener; the next sendResult builds a new
	 * handler. Clearing cachedScanRect makes the next crop use the current preview info.
	 */
	public synchronized void release() {
		running = false;
		if(resultHandler != null) {
			resultHandler.removeMessages(1000);
			resultHandler.clearListener();
			resultHandler = null;
		}
		cachedScanRect = null;
	}

	public void setNeedLocation(boolean needLocation) {
		this.needLocation = needLocation;
	}

	/** 更新预览信息 */
	public synchronized void updatePreviewInfo(ScreenInfo screenInfo) {
		// A null screenInfo keeps the previous size and frame. The cached scan rect is not cleared
		// here, so new values reach the crop only after release.
		if (screenInfo != null) {
			this.previewSize = screenInfo.getPreviewSize();
			this.scanFrame = screenInfo.getScanningFrameInfo();
		}
	}

	/**
	 * Maps the on-screen scan frame into frame pixels, and uses the whole frame when no preview
	 * info is set. In a portrait preview (x < y) the axes are swapped: preview 1080 × 1920 and
	 * frame (140, 560, 940, 1360), with w 1920 and h 1080, give left 560, top 140 and size 800 ×
	 * 800.
	 */
	private synchronized Rect computeScanRect(int w, int h) {
		if (previewSize == null || scanFrame == null) {
			return new Rect(0, 0, w, h);
		}
		if (cachedScanRect != null) {
			return cachedScanRect;
		}
		int bh = 0;
		int bw = 0;
		int left = 0;
		int top = 0;
		if (previewSize.x < previewSize.y) {
			bh = previewSize.y;
			bw = previewSize.x;
			left = scanFrame.top;
			top = scanFrame.left;
		} else {
			bh = previewSize.x;
			bw = previewSize.y;
			left = scanFrame.left;
			top = scanFrame.top;
		}
		int sW = previewSize.x < previewSize.y ? scanFrame.height() : scanFrame.width();
		int sH = previewSize.x < previewSize.y ? scanFrame.width() : scanFrame.height();
		left = left * w / bh;
		top = top * h / bw;
		sW = sW * w / bh;
		sH = sH * h / bw;
		cachedScanRect = new Rect(left, top, left + sW, top + sH);
		return cachedScanRect;
	}
}
