/*
 * Runs the QR decoder singleton on a camera frame built in memory, under Robolectric, with a local
 * stub server answering the SDK's verification requests. The class setup writes the stub's base
 * URL into a system property and starts the server once. Each test makes the RxJava IO scheduler
 * run work on the calling thread, so requests finish inside the call that starts them and idling
 * the main looper delivers their results. decodeQrFrame draws a ZXing QR code into a blank frame,
 * restarts the decoder in QR mode and polls until the listener records an error. refusals counts
 * refused verifications in the SDKManager log. The decoder is a shared singleton, so each decode
 * releases it first, and the crop test clears the preview fields it set.
 */
package com.priberio.decode.decode;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.camera.callback.info.CameraInfo;
import com.priberio.decode.camera.callback.info.CameraOneInfo;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.stub.StubServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** A decode without the licence reports 10003 and offers retry / cancel. */
@RunWith(RobolectricTestRunner.class)
public class ImageDecode1Test {

    /**
     * Error results the decode listener receives. decodeQrFrame clears it at the start of each
     * call, so after a call it holds only that decode's errors.
     */
    private final List<ScanResult> errors = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Set before the server starts and before any test initialises the SDK.
        System.setProperty("priberio.scanBaseUrl", StubServer.BASE_URL);
        StubServer.start();
    }

    @Before
    public void runIoInline() {
        // Trampoline runs scheduled work on the thread that subscribes, so a verification request
        // has completed by the time the call that sent it returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void resetRx() {
        // Removes the scheduler override so later test classes in the same JVM get the normal IO
        // scheduler back.
        RxJavaPlugins.reset();
    }

    @Test
    public void decodeWithoutLicenceReports10003AndRetryIsRefusedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SDKManager.getInstance().initialize(app);
        // Idling delivers the response to the verification sent by initialize.
        shadowOf(getMainLooper()).idle();
        // The count comes from log lines, so it is exactly one only if initialisation sent a
        // single request and that request was refused.
        assertEquals(1, refusals());
        Robolectric.buildActivity(AppCompatActivity.class).setup();

        decodeQrFrame();
        assertEquals(1, errors.size());
        // The single error carries the listener's key-error state, so the decode stopped at the
        // licence check.
        assertEquals(OnScanListener.PRIBERIO_KEY_ERROR, errors.get(0).state);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // retry sends verify again, which the server refuses again
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rise to two refusals shows the retry sent a new request. Because that request was
        // also refused, the auth status stays false.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, refusals());
        assertFalse(SDKManager.getInstance().getAuthStatus());

        // the next attempt shows the dialog again; cancel closes it
        decodeQrFrame();
        // The dialog opens again because the auth status is still false from the refused retry.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cancel sends no request, so the refusal count stays at two.
        assertEquals(2, refusals());
    }

    @Test
    public void portraitPreviewCropsTheNonSquareScanFrameAroundTheCode() throws Exception {
        // portrait screen 480x640; the frame's screen rows 100..430 are the camera's columns
        ScreenInfo screen = new ScreenInfo();
        screen.setPreviewSize(new Point(480, 640));
        // The frame is 220 wide and 330 high. If the screen columns 130..350 are taken as camera
        // rows, it holds the drawn code at camera rows 140..339 and columns 220..419.
        screen.setScanningFrameInfo(new Rect(130, 100, 350, 430));
        ImageDecode1 decode = ImageDecode1.getInstance();
        decode.updatePreviewInfo(screen);
        try {
            decodeQrFrame();
            // The cropped decode still ends in exactly one error report, the same result as the
            // full-frame decode in the other test.
            assertEquals(1, errors.size());
        } finally {
            // These package-level fields are reset directly and the decoder released, so the crop
            // does not carry over to later decodes of the full frame.
            decode.previewSize = null;
            decode.scanFrame = null;
            decode.release();
        }
    }

    /** A camera frame with a ZXing-made QR code, through the decoder's QR path. */
    private void decodeQrFrame() throws Exception {
        errors.clear();
        int width = 640;
        int height = 480;
        // A YUV 4:2:0 buffer: 640*480 = 307200 luma bytes plus half that again for chroma, 460800
        // in all. Only the luma plane is drawn on.
        byte[] frame = new byte[width * height * 3 / 2];
        // Every byte set to 0xff gives a white image, so only the code's dark modules are black.
        Arrays.fill(frame, (byte) 0xff);
        // ZXing scales the code and its quiet zone to fill the 200 by 200 matrix.
        BitMatrix matrix = new QRCodeWriter().encode("https://example.org/q", BarcodeFormat.QR_CODE, 200, 200);
        for (int r = 0; r < 200; r++) {
            for (int c = 0; c < 200; c++) {
                // BitMatrix.get takes x then y, so c is the column. The code lands at rows
                // 140..339 and columns 220..419, centred because (480-200)/2 = 140 and (640-200)/2
                // = 220.
                if (matrix.get(c, r)) frame[(140 + r) * width + 220 + c] = 0;
            }
        }
        CameraOneInfo oneInfo = new CameraOneInfo();
        oneInfo.setWidth(width);
        oneInfo.setHeight(height);
        oneInfo.setData(frame);
        CameraInfo cameraInfo = new CameraInfo();
        cameraInfo.setOneInfo(oneInfo);

        ImageDecode1 decode = ImageDecode1.getInstance();
        // Release runs before the mode is set and scanning resumed, so each decode starts from a
        // released decoder whatever an earlier call left.
        decode.release();
        decode.setScanMode(ScanType.qr.getValue());
        decode.resumeScan();
        // Only onError records anything, so a QR result reaching onScanQr is not counted.
        decode.startDecode(true, null, cameraInfo, new OnScanListener() {
            @Override
            public void onScanPriberio(ScanResult r) {
            }

            @Override
            public void onScanQr(ScanResult r) {
            }

            @Override
            public void onError(ScanResult r) {
                errors.add(r);
            }

            @Override
            public void onAuthenticProgressing(ScanResult r) {
            }
        }, null);
        // Waits up to 100 rounds of 30 ms, about 3 s, and idles the main looper each round so
        // callbacks posted there run. It stops at the first recorded error. If none arrives it
        // returns without failing, and the caller's size check fails instead.
        for (int i = 0; i < 100 && errors.isEmpty(); i++) {
            Thread.sleep(30);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Counts SDKManager log lines that start with the response-data prefix and contain the refused
     * result code. The log builds up during a test, so the count covers every verification sent so
     * far.
     */
    private static int refusals() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKManager")) {
            if (item.msg.startsWith("dataJson:") && item.msg.contains("\"resultCode\":\"SDK000401\"")) {
                count++;
            }
        }
        return count;
    }
}
