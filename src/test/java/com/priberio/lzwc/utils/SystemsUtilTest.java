package com.priberio.lzwc.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The update check (VersionUpgradeManager) offers an upgrade only when compareVersions(current,
 * server) is -1; the current version comes from the app's package info.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemsUtilTest {

    @Test
    public void upgradeIsOfferedOnlyForANewerServerVersion() {
        String current = SystemsUtil.getAppVersionName();
        // Read from the test build's package info; the comparisons below depend on this value.
        assertEquals("2.3.27", current);
        assertEquals(-1, SystemsUtil.compareVersions(current, "2.4.0"));
        // trailing zero segments are equal, segments compare as numbers, "_" separates too
        assertEquals(0, SystemsUtil.compareVersions(current, "2.3.27.0"));
        assertEquals(1, SystemsUtil.compareVersions(current, "2.3.9"));
        // The result is -1 because 9 < 10 as numbers, although "9" sorts after "10" as strings.
        assertEquals(-1, SystemsUtil.compareVersions("2.3_9", "2.3.10"));
    }
}
