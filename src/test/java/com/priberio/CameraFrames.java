package com.priberio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.hardware.Camera;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/** The scanner tests' camera frames, fed into the app's own preview callback, waiting on the main looper, running animations. */
public final class CameraFrames {

    private CameraFrames() {
    }

    /** The Camera1 camera that a scan manager's camera agent opened (Robolectric's camera shadow). */
    public static Camera camera(Object scanManager) {
        // Reads the private fields mCameraAgent, agent and camera by reflection. Renaming any of
        // them breaks this at run time, not at compile time.
        Object agent = ReflectionHelpers.getField(ReflectionHelpers.getField(scanManager, "mCameraAgent"), "agent");
        return ReflectionHelpers.getField(agent, "camera");
    }

    /** A frame (NV21, the camera's preview size, grey chroma) with this luminance into the preview callback. */
    public static void feed(Camera camera, byte[] luminance) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full-size Y plane followed by interleaved chroma at half that size. 640x480
        // gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 0x80 is zero chroma, so the picture is grey. The Y plane is overwritten next.
        Arrays.fill(frame, (byte) 0x80);
        // A shorter luminance leaves the rest of the Y plane at 0x80. A longer one is cut at width
        // * height.
        System.arraycopy(luminance, 0, frame, 0, Math.min(luminance.length, size.width * size.height));
        shadowOf(camera).invokePreviewCallback(frame);
        // Runs whatever the callback posted to the main looper before this returns.
        shadowOf(getMainLooper()).idle();
    }

    /** A white frame with a ZXing-made QR code in the middle, unless text is null. */
    public static void feedQr(Camera camera, String text) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code side is a third of the shorter side and the code is centred. For example,
        // 640x480 gives a 160-pixel code.
        int side = Math.min(size.width, size.height) / 3;
        byte[] y = new byte[size.width * size.height];
        Arrays.fill(y, (byte) 0xff);
        if (text != null) try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (size.width - side) / 2;
            int top = (size.height - side) / 2;
            for (int r = 0; r < side; r++) {
                for (int c = 0; c < side; c++) {
                    // Dark modules become luminance 0 on the white background. BitMatrix.get takes
                    // the column first.
                    if (matrix.get(c, r)) y[(top + r) * size.width + left + c] = 0;
                }
            }
        } catch (Exception e) {
            // An encoding failure fails the test instead of feeding a blank frame.
            throw new AssertionError(e);
        }
        feed(camera, y);
    }

    /** Animator sets running on the main thread that animate this view (the scan line). */
    public static int runningAnimations(View view) {
        // Reaches the framework's AnimationHandler singleton and its mAnimationCallbacks list by
        // reflection. Each running set is counted once, however many of its children target the
        // view.
        Object handler = ReflectionHelpers.callStaticMethod(CameraFrames.class.getClassLoader(), "android.animation.AnimationHandler", "getInstance");
        int count = 0;
        for (Object callback : (List<?>) ReflectionHelpers.getField(handler, "mAnimationCallbacks")) {
            if (callback instanceof AnimatorSet && ((AnimatorSet) callback).isRunning()) {
                for (Animator animator : ((AnimatorSet) callback).getChildAnimations()) {
                    if (animator instanceof ObjectAnimator && ((ObjectAnimator) animator).getTarget() == view) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /** Decoding and dialogs' countdowns run on their own threads: polls the main looper until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition) {
        // Polls up to 100 rounds of 50 ms, about 5 seconds. Returns false on timeout or
        // interruption.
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
