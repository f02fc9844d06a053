/*
 * start picks the launcher intent, then repeatedly lets runUntilStarted advance the main looper
 * until another activity is requested, has show capture the current screen, and has launch hand
 * over to the next one. launch follows Android's lifecycle order, pausing the old activity before
 * the new one is set up and stopping it afterwards. outDir and screenNo are shared by start and
 * show, so start must set outDir before the first screen is shown.
 */
package com.priberio;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric the way Android starts it. The App named in the manifest
 * is created by Robolectric; this starts the stub HTTP server when it is on the classpath,
 * launches the manifest's launcher activity, runs the main looper in real time (so the splash's
 * 3-second timer fires by itself) and follows every activity that is started. For each screen it
 * prints the texts shown (and open dialogs) and saves a PNG screenshot into BUILD_DIR/start/.
 *
 * Run: mvn -B test -Dtest=StartApp   (not a test: surefire's default includes skip it)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** How long the run waits, in real time, for a screen to start another one. */
    private static final long QUIET_MS = 6000;

    /**
     * Set once in start; every PNG goes here.
     */
    private File outDir;
    /**
     * Counts captured screens; incremented before use, so files number from 01.
     */
    private int screenNo;

    @Test
    public void start() throws Exception {
        // BUILD_DIR/test-classes/com/priberio/StartApp.class -> BUILD_DIR/start
        File classFile = new File(ClassLoader.getSystemResource("com/priberio/StartApp.class").toURI());
        outDir = new File(classFile.getParentFile().getParentFile().getParentFile().getParentFile(), "start");
        outDir.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application: " + app.getClass().getName());
        startStubServer();

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fallback when the package manager gives no launch intent: the first activity matching
        // MAIN and LAUNCHER; an empty result throws IndexOutOfBoundsException.
        if (intent == null) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            intent = main.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
        }
        ActivityController<? extends Activity> current = launch(intent, null);
        // Each pass waits for the current screen to request another, captures it, then launches
        // the request; a quiet period without one ends the run.
        while (current != null) {
            Intent next = runUntilStarted(QUIET_MS);
            // Captured after waiting, showing the state when the next screen was requested or the
            // quiet period ran out.
            show(current.get());
            if (next == null) {
                break;
            }
            current = launch(next, current);
        }
        System.out.println("[start] no further screen started; screenshots in " + outDir);
    }

    /**
     * Looked up by reflection so this compiles and runs without the stub classes; every failure is
     * only printed and the run goes on.
     */
    private static void startStubServer() {
        try {
            Class.forName("com.priberio.stub.StubServer").getMethod("start").invoke(null);
            System.out.println("[start] stub HTTP server started");
        } catch (ClassNotFoundException e) {
            System.out.println("[start] no stub HTTP server on the classpath");
        } catch (java.lang.reflect.InvocationTargetException e) {
            System.out.println("[start] stub HTTP server did not start: " + e.getCause());
        } catch (Exception e) {
            System.out.println("[start] stub HTTP server did not start: " + e);
        }
    }

    /** Starts the activity an intent names, pausing/stopping (and destroying, if it finished) the previous one. */
    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> launch(Intent intent, ActivityController<? extends Activity> previous)
            throws ClassNotFoundException {
        // Every intent reaching here names a component: runUntilStarted skips those without, and
        // both launch intents in start carry one.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("[start] starting " + cls.getName());
        if (previous != null) {
            // Pause first, as Android does before the next activity resumes.
            previous.pause();
        }
        // setup runs create, start, post-create and resume, then makes the window visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        if (previous != null) {
            previous.stop();
            // A finished activity is destroyed; others stay stopped, as on a back stack.
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
        return controller;
    }

    /** Runs the main looper in real time until an activity is started, or quietMs pass without one. */
    private Intent runUntilStarted(long quietMs) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + quietMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents without a component, such as implicit ones for other apps, are logged and
            // drained until one with a screen or none is left.
            while (next != null && next.getComponent() == null) {
                System.out.println("[start] outside intent (no screen here): " + next);
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            // Real sleep, then the looper clock moves the same 50 ms, so delayed posts come due: a
            // 3000 ms timer fires after about 60 passes.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // Null tells start the quiet period passed with no new screen.
        return null;
    }

    /** Prints the screen's texts and open dialogs and saves the screenshot. */
    private void show(Activity activity) throws Exception {
        screenNo++;
        String name = String.format("%02d_%s", screenNo, activity.getClass().getSimpleName());
        System.out.println("[screen " + screenNo + "] " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        List<String> texts = new ArrayList<>();
        collect(decor, texts, "  ");
        for (String t : texts) {
            System.out.println(t);
        }
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White first, so transparent parts of the window do not save as transparent pixels.
        canvas.drawColor(Color.WHITE);
        // Measured and laid out to the full screen in pixels before drawing; at w360dp xhdpi that
        // is 720 wide.
        layout(decor, dm.widthPixels, dm.heightPixels, View.MeasureSpec.EXACTLY);
        decor.draw(canvas);
        // Dialogs no longer showing are skipped, as are those owned by another activity; ownerless
        // ones are drawn on whichever screen is current.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing() || dialog.getOwnerActivity() != null && dialog.getOwnerActivity() != activity) {
                continue;
            }
            System.out.println("  [dialog " + dialog.getClass().getSimpleName() + "]");
            View dv = dialog.getWindow().getDecorView();
            texts.clear();
            collect(dv, texts, "    ");
            for (String t : texts) {
                System.out.println(t);
            }
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Only positive widths are pixel sizes; MATCH_PARENT and WRAP_CONTENT are negative and
            // fall back to 85% of the screen, e.g. 720 gives 612.
            int w = lp.width > 0 ? lp.width : Math.round(dm.widthPixels * 0.85f);
            // AT_MOST lets the dialog take its content's height, up to the screen.
            layout(dv, w, dm.heightPixels, View.MeasureSpec.AT_MOST);
            // The dim layer covers everything drawn so far; dimAmount 0.5 gives alpha 128.
            canvas.drawColor(Color.argb(Math.round(255 * lp.dimAmount), 0, 0, 0));
            canvas.save();
            canvas.translate((dm.widthPixels - dv.getWidth()) / 2f, (dm.heightPixels - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        File png = new File(outDir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + png);
    }

    private static void layout(View view, int width, int height, int heightMode) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, heightMode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Depth first in child order with a fixed indent; a view that is not VISIBLE hides its whole
     * subtree.
     */
    private static void collect(View view, List<String> out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Covers TextView subclasses such as buttons and edit fields too; empty texts are left out
        // and newlines flattened so each text prints on one line.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(indent + text.toString().replace('\n', ' '));
            }
        } else if (view instanceof WebView) {
            out.add(indent + "[web page] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof VideoView) {
            out.add(indent + "[video] " + shadowOf((VideoView) view).getVideoURIString());
        }
        // Checked apart from the branches above, so children of a WebView, which is a ViewGroup,
        // are visited too.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out, indent);
            }
        }
    }
}
