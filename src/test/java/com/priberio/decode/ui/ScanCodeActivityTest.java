/*
 * Exercises the scan activity under Robolectric with a granted camera permission and a shadow back
 * camera. It covers the three mode toggles, the flash toggle, the help link, a QR frame fed to the
 * camera, the routing of decoded QR results and the back button. A second test covers the
 * denied-permission path. Results are injected through notifyResult on the decoder singleton, and
 * the main looper is idled after each one so the activity's handling runs before the started
 * intent or toast is read. The toggles and the decoder singleton share the scan mode, so each
 * click is checked against ImageDecode1's scan type.
 */
package com.priberio.decode.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.priberio.CameraFrames.feedQr;
import static com.priberio.CameraFrames.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.widget.ToggleButton;

import com.priberio.CameraFrames;
import com.priberio.decode.R;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.ui.view.ErrorDialog;

import java.util.concurrent.TimeUnit;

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
        // The permission and a back-facing camera at index 0 are registered before the activity is
        // built.
        ShadowCamera.addCameraInfo(0, info);
        ScanCodeActivity activity = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        AutoFitTextureView preview = activity.findViewById(R.id.texture_camera_preview);
        // The texture listener is called directly with a 1080 by 1440 surface, so the preview is
        // started without a real surface.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1440);
        shadowOf(getMainLooper()).idle();
        ToggleButton query = activity.findViewById(R.id.tbtn_query);
        ToggleButton barcode = activity.findViewById(R.id.tbtn_check_code);
        ToggleButton qr = activity.findViewById(R.id.tbtn_qr_code);

        qr.performClick();
        // The toggles act as a group: clicking one unchecks the others, and each click sets the
        // decoder's mode.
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
        // The flash state shows on a separate toggle's selected state, which each press of the
        // flash button flips.
        assertTrue(flash.isSelected());
        activity.findViewById(R.id.camera_flash_btn).performClick();
        assertFalse(flash.isSelected());

        activity.findViewById(R.id.rl_help_press).performClick();
        // getNextStartedActivity also removes the intent it returns, so later checks see only
        // activities started after this one.
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a QR frame is read by ZXing; the licence check then stops it (10003)
        qr.performClick();
        // the preview callback starts decoding after its 2 s warm-up
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        // The camera is read from the activity's private scanManager field, and feedQr hands it a
        // frame carrying the given link.
        feedQr(CameraFrames.camera(ReflectionHelpers.getField(activity, "scanManager")), "https://m.scan-portal.example/q?c=1");
        // waitFor keeps checking the latest toast until it shows the licence-key error text.
        assertTrue(waitFor(() -> "授权码key信息错误".equals(ShadowToast.getTextOfLatestToast())));

        // past the check: the decoder's hand-off of a read QR code
        deliver("https://m.scan-portal.example/q?c=1", 1);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // A link on the portal host opens the in-app web view, with extra parameters appended
        // after the read link starting at &lon=.
        assertTrue(web.getStringExtra("web_url").startsWith("https://m.scan-portal.example/q?c=1&lon="));
        deliver("http://shop.example/item", 1);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        // A link on any other host is handed to an ACTION_VIEW intent instead.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // another host gets the link as it was read, without the device parameters
        assertEquals("http://shop.example/item", browser.getDataString());
        deliver("see http://shop.example", 1);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(QrcodeResultActivity.class.getName(), result.getComponent().getClassName());
        // Text that contains a link but does not start with one opens the result screen with the
        // whole text as qr_content.
        assertEquals("see http://shop.example", result.getStringExtra("qr_content"));
        deliver("plain text", 1);
        // Text with no link at all is only shown as a toast.
        assertEquals("plain text", ShadowToast.getTextOfLatestToast());
        deliver("复制码", 10007);
        // State 10007 is not routed as a read code. Its text is toasted as it stands.
        assertEquals("复制码", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedCameraShowsErrorDialogThatCloses() {
        // No permission is granted in this test, so setup asks for the camera permission.
        ScanCodeActivity activity = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered straight to the activity's callback with request code 1, as the
        // system would deliver it after the prompt.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        // The error dialog is the fragment tagged "dialog". Pressing its positive button finishes
        // the activity.
        ErrorDialog dialog = (ErrorDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** What the decoder posts for a read code (ImageDecode1.notifyResult, QR mode). */
    private static void deliver(String text, int state) {
        // Text and state pass through unchanged, with QR fixed as the mode.
        ImageDecode1.getInstance().notifyResult(text, state, ScanType.qr.getValue());
        shadowOf(getMainLooper()).idle();
    }
}
