/*
 * Drives the launch screen under Robolectric. It covers the first-start consent dialog with its
 * two clickable links and its agree and disagree buttons, the help video cover, the manual and
 * settings buttons, and the camera permission dialogs raised by a click on C0. Helpers start the
 * activity and drain the main looper, find the consent DialogFragment by tag, build whichever
 * activity the last started intent names, and search a view tree for a TextView by its text.
 * Agreement is read back through SpUtil under "service_and_privacy_agreement_agreed", so a second
 * start within the same test sees the stored answer.
 */
package com.priberio.lzwc.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;

import com.priberio.R;
import com.priberio.lib.utils.sharedpreferences.SpUtil;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen: privacy consent, help video, manual and settings buttons, scan without camera permission. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Creates, starts and resumes the activity, then runs every queued main-looper task, so work
     * posted during startup such as a fragment transaction has run before the caller inspects
     * anything.
     */
    private static ActivityController<LaunchActivity> start() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Returns null when no fragment carries the tag, which is how the tests tell that the dialog
     * was never added or has been removed.
     */
    private static DialogFragment privacyDialog(LaunchActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("V2RoundDialogFragment");
    }

    /** Starts the activity the last intent names and returns it. */
    private static Activity open(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity pops the intent from the shadow's queue, so each call consumes
        // one started activity; checking the class name first fails clearly before a wrong
        // activity gets built.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building with the same intent hands the new activity whatever extras the caller put on
        // it.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Drains the looper first so work posted during the web activity's setup has run, then
     * compares title view T0 with the string resource and WebView e1's last loaded URL.
     */
    private static void assertWebPage(Activity web, int titleRes, String url) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web.getString(titleRes), ((TextView) web.findViewById(R.id.T0)).getText().toString());
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.e1)).getLastLoadedUrl());
    }

    /**
     * Depth-first search: returns the view itself on an exact text match, else the first match
     * among its children in child order, else null.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void privacyConsentLinksAgreeAndSecondStart() {
        LaunchActivity activity = start().get();
        DialogFragment dialog = privacyDialog(activity);
        assertTrue(dialog.getDialog().isShowing());
        View root = dialog.getView();
        assertEquals(activity.getString(R.string.l0), ((TextView) root.findViewById(R.id.T0)).getText().toString());

        TextView message = root.findViewById(R.id.M0);
        Spanned text = (Spanned) message.getText();
        // Exactly two touchable spans are expected, and their order in the returned array is not
        // relied on.
        QMUITouchableSpan[] spans = text.getSpans(0, text.length(), QMUITouchableSpan.class);
        assertEquals(2, spans.length);
        String s = text.toString();
        // The span that starts at the first 《 is taken as the terms link and the other one as the
        // privacy link, which works whichever order getSpans returns.
        QMUITouchableSpan clause = text.getSpanStart(spans[0]) == s.indexOf('《') ? spans[0] : spans[1];
        QMUITouchableSpan privacy = clause == spans[0] ? spans[1] : spans[0];
        assertEquals("《Terms of Service》", s.substring(text.getSpanStart(clause), text.getSpanEnd(clause)));
        assertEquals("《Privacy Policy》", s.substring(text.getSpanStart(privacy), text.getSpanEnd(privacy)));

        // Calling the span's onClick directly reaches the same handler a tap on the text would,
        // and each click is followed by a check of the activity it started.
        clause.onClick(message);
        assertWebPage(open(activity, WebActivity.class), R.string.J,
                "https://cloud.example/gateway-nginx/app/qcheck/protocol/en.html");
        privacy.onClick(message);
        assertWebPage(open(activity, WebActivity.class), R.string.L,
                "https://cloud.example/gateway-nginx/app/qcheck/privacy/en.html");

        // x0 is expected to agree: the flag is stored, the dialog is removed, and CrashReport ends
        // up holding the application context.
        root.findViewById(R.id.x0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SpUtil.getBoolean(activity, "service_and_privacy_agreement_agreed", false));
        assertNull(privacyDialog(activity));
        assertEquals(activity.getApplicationContext(), CrashReport.getContext());

        // A fresh start reads the stored flag, so no consent dialog is added.
        assertNull(privacyDialog(start().get()));
    }

    @Test
    public void disagreeClosesAndAsksAgain() {
        LaunchActivity activity = start().get();
        // v0 is expected to disagree: the activity finishes, the flag stays false, and the next
        // start asks again.
        privacyDialog(activity).getView().findViewById(R.id.v0).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(SpUtil.getBoolean(activity, "service_and_privacy_agreement_agreed", false));
        assertNotNull(privacyDialog(start().get()));
    }

    @Test
    public void consentAfterRotationIsOneDialogThatAgreeCloses() {
        ActivityController<LaunchActivity> controller = start();
        // recreate plays a configuration change; if a second consent dialog were left behind,
        // agreeing would remove only one of them and the null check below would fail.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        LaunchActivity activity = controller.get();
        privacyDialog(activity).getView().findViewById(R.id.x0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SpUtil.getBoolean(activity, "service_and_privacy_agreement_agreed", false));
        assertNull(privacyDialog(activity));
    }

    @Test
    public void helpVideoCoverPlayAndStop() {
        ActivityController<LaunchActivity> controller = start();
        LaunchActivity activity = controller.get();
        VideoView video = activity.findViewById(R.id.b1);
        View cover = activity.findViewById(R.id.p);
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals("https://cloud.helpvideo.example/gateway-nginx/app/help/video", shadowOf(video).getVideoURIString());

        // The click is expected to hide the cover as INVISIBLE, which keeps its layout space, and
        // to start playback.
        cover.performClick();
        assertEquals(View.INVISIBLE, cover.getVisibility());
        assertTrue(video.isPlaying());

        // Pausing and then stopping is expected to stop the video and show the cover again.
        controller.pause().stop();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, cover.getVisibility());
    }

    @Test
    public void manualAndSettingsButtons() {
        LaunchActivity activity = start().get();
        // A is expected to open the web activity on the guide page; for G only the started class
        // name is checked, without building SettingsActivity.
        activity.findViewById(R.id.A).performClick();
        assertWebPage(open(activity, WebActivity.class), R.string.U,
                "https://cloud.example/gateway-nginx/app/qcheck/help/guide");

        activity.findViewById(R.id.G).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scanWithoutCameraPermissionShowsPermissionDialogs() {
        LaunchActivity activity = start().get();
        // Without the camera grant, the click is expected to show a dialog containing string t
        // before any system permission request.
        activity.findViewById(R.id.C0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View dialogView = dialog.getWindow().getDecorView();
        assertNotNull(findText(dialogView, activity.getString(R.string.t)));
        // Confirming with string Z closes the dialog and requests CAMERA with code 10001, and the
        // later onRequestPermissionsResult calls reuse that code.
        findText(dialogView, activity.getString(R.string.Z)).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(10001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // refused again: with a rationale allowed the settings dialog opens the app's settings page
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Calling onRequestPermissionsResult directly plays the system's answer; with a rationale
        // allowed, the dialog with string r appears, and its Y button starts the
        // application-details settings intent for this package.
        activity.onRequestPermissionsResult(10001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        dialog = ShadowDialog.getLatestDialog();
        dialogView = dialog.getWindow().getDecorView();
        assertNotNull(findText(dialogView, activity.getString(R.string.r)));
        findText(dialogView, activity.getString(R.string.Y)).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());

        // refused for good: only a toast
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // With the rationale now false, no dialog is expected, only toast s, which shows once the
        // looper drains.
        activity.onRequestPermissionsResult(10001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.s), ShadowToast.getTextOfLatestToast());

        // granted: scanning still needs the SDK licence, which stays refused
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Clears queued intents so that the final null check sees only what the granted result
        // started.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(10001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // The expected toast comes from the decode module's own R class, not the app's, and the
        // null check confirms that no activity was started.
        assertEquals(activity.getString(com.priberio.decode.R.string.s), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
