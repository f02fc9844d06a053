/*
 * Builds the splash screen under a forced locale and checks its resulting language and its
 * coloured text, then moves a TestScheduler standing in for Rx's computation scheduler to just
 * before and exactly at the 3000 ms mark to see when it finishes.
 */
package com.priberio.lzwc.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.priberio.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The splash shows its text with the last word coloured, switches to English, and opens the home screen after 3 s. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void resetRx() {
        // Drops the scheduler override so later tests get Rx's real computation scheduler back.
        RxJavaPlugins.reset();
    }

    @Test
    @Config(qualifiers = "fr")
    public void showsTextThenOpensLaunchAfterThreeSeconds() {
        TestScheduler timer = new TestScheduler();
        // Every timer on the computation scheduler now runs on this TestScheduler, so time moves
        // only when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> timer);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Under an "fr" configuration the activity switches its resources to English.
        assertEquals("en", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        CharSequence text = ((TextView) splash.findViewById(R.id.R0)).getText();
        assertEquals(splash.getString(R.string.c), text.toString());
        ForegroundColorSpan span = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        int start = ((Spanned) text).getSpanStart(span);
        // The coloured span starts after the last space and runs to the end; for example, the text
        // "Scan and verify" gives start 9 and end 15.
        assertEquals(text.toString().lastIndexOf(' ') + 1, start);
        assertEquals(text.length(), ((Spanned) text).getSpanEnd(span));
        assertEquals(Color.parseColor("#4473FE"), span.getForegroundColor());

        // At 2900 ms the screen must still be open.
        timer.advanceTimeBy(2900, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(splash.isFinishing());
        // 100 ms more reaches 3000 ms, and the screen finishes after starting LaunchActivity.
        timer.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals(LaunchActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void keepsChinese() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A Chinese configuration is left as it is.
        assertEquals("zh", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
