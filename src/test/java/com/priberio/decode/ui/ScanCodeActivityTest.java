package com.priberio.decode.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.widget.ToggleButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priberio.decode.R;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.ui.view.ErrorDialog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The SDK's own scan screen: mode buttons, flashlight, help, back, result routing, errors. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeActivityTest {

    @Test
    public void buttonsSetModesAndResultsAreRouted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ScanCodeActivity activity = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        AutoFitTextureView preview = activity.findViewById(R.id.texture_camera_preview);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1440);
        shadowOf(getMainLooper()).idle();
        ToggleButton query = activity.findViewById(R.id.tbtn_query);
        ToggleButton barcode = activity.findViewById(R.id.tbtn_check_code);
        ToggleButton qr = activity.findViewById(R.id.tbtn_qr_code);

        qr.performClick();
        assertTrue(qr.isChecked() && !query.isChecked() && !barcode.isChecked());
        assertEquals(ScanType.qr, ImageDecode1.getInstance().getScanType());
        barcode.performClick();
        assertTrue(barcode.isChecked() && !qr.isChecked());
        assertEquals(ScanType.authenticIdentification, ImageDecode1.getInstance().getScanType());
        query.performClick();
        assertTrue(query.isChecked() && !barcode.isChecked());
        assertEquals(ScanType.tracing, ImageDecode1.getInstance().getScanType());

        ToggleButton flash = activity.findViewById(R.id.toggleButton1);
        activity.findViewById(R.id.camera_flash_btn).performClick();
        assertTrue(flash.isSelected());
        activity.findViewById(R.id.camera_flash_btn).performClick();
        assertFalse(flash.isSelected());

        activity.findViewById(R.id.rl_help_press).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a QR frame is read by ZXing; the licence check then stops it (10003)
        qr.performClick();
        feedQrFrame(activity, "https://m.scan-portal.example/q?c=1");
        assertTrue(waitFor(() -> "授权码key信息错误".equals(ShadowToast.getTextOfLatestToast())));

        // past the check: the decoder's hand-off of a read QR code
        deliver("https://m.scan-portal.example/q?c=1", 1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("web_url").startsWith("https://m.scan-portal.example/q?c=1&lon="));
        deliver("http://shop.example/item", 1);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("http://shop.example/item?lon="));
        deliver("see http://shop.example", 1);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(QrcodeResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("see http://shop.example", result.getStringExtra("qr_content"));
        deliver("plain text", 1);
        assertEquals("plain text", ShadowToast.getTextOfLatestToast());
        deliver("复制码", 10007);
        assertEquals("复制码", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedCameraShowsErrorDialogThatCloses() {
        ScanCodeActivity activity = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        ErrorDialog dialog = (ErrorDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A camera frame with a ZXing-made QR code in the middle, into the app's own preview callback. */
    private static void feedQrFrame(ScanCodeActivity activity, String text) {
        Object agent = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "scanManager"), "mCameraAgent");
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "agent"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) / 3;
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0x80);
        Arrays.fill(frame, 0, size.width * size.height, (byte) 0xff);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (size.width - side) / 2;
            int top = (size.height - side) / 2;
            for (int r = 0; r < side; r++) {
                for (int c = 0; c < side; c++) {
                    if (matrix.get(c, r)) frame[(top + r) * size.width + left + c] = 0;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // the preview callback starts decoding after its 2 s warm-up
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** What the decoder posts for a read code (ImageDecode1.notifyResult, QR mode). */
    private static void deliver(String text, int state) {
        ImageDecode1.getInstance().notifyResult(text, state, ScanType.qr.getValue());
        shadowOf(getMainLooper()).idle();
    }

    private static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
