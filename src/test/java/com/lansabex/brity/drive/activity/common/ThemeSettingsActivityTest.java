/*
 * Opens Settings from the dashboard's more menu and then ThemeSettingsActivity. The tests check
 * that Apply stores the chosen theme and restarts the screen. The qualifiers w360dp-h640dp give
 * both tests the same screen. apply() taps a choice and Apply and returns the restarted
 * ThemeSettingsActivity. background() reads body_background_color from the given screen's theme,
 * so each check reads the screen opened after the choice. The device choice is checked with night
 * mode both on and off.
 */
package com.lansabex.brity.drive.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import app.security.storage.AppPreferences;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import stubs.server.DriveServer;

/** Settings, Dark mode, "Always on", Apply. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ThemeSettingsActivityTest {
    private DriveServer server;

    @After
    public void stop() { server.stop(); }

    @Test
    public void alwaysDarkIsApplied() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity dashboard = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        AppStart.click(dashboard.findViewById(R.id.nightModeSettings));
        // The screen opened by the click is taken from follow and must be ThemeSettingsActivity.
        Activity theme = AppStart.follow(dashboard, 2000);
        assertEquals(ThemeSettingsActivity.class, theme.getClass());
        AppStart.click(theme.findViewById(R.id.rbAlwaysNightMode));
        AppStart.click(theme.findViewById(R.id.tvApplyTheme));
        // Apply stores the choice and restarts the screen with it
        assertEquals("night_theme_mode", AppPreferences.INSTANCE.getThemeOption(theme));
        assertEquals("Theme_Dark_White", AppPreferences.INSTANCE.getTheme(theme));
        // Apply finishes the current screen and starts a new one of the same class, as the next
        // assertion shows.
        assertTrue(theme.isFinishing());
        assertEquals(ThemeSettingsActivity.class.getName(), shadowOf(theme).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachChoiceStylesTheScreensOpenedAfterIt() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity dashboard = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        AppStart.click(dashboard.findViewById(R.id.nightModeSettings));
        Activity theme = AppStart.follow(dashboard, 2000);
        theme = apply(theme, R.id.rbAlwaysNightMode);
        // Always on gives the bg_dark colour.
        assertEquals(theme.getColor(R.color.bg_dark), background(theme));
        theme = apply(theme, R.id.rbOff);
        assertEquals(theme.getColor(R.color.white), background(theme));
        RuntimeEnvironment.setQualifiers("+night"); // following the device: night on, then off
        theme = apply(theme, R.id.rbDeviceNightMode);
        assertEquals(theme.getColor(R.color.bg_dark), background(theme));
        // Switches the device to not-night before the next choices.
        RuntimeEnvironment.setQualifiers("+notnight");
        theme = apply(theme, R.id.rbAlwaysNightMode);
        // Always on comes first, so the switch to device mode must change a dark screen back to
        // white.
        theme = apply(theme, R.id.rbDeviceNightMode);
        assertEquals(theme.getColor(R.color.white), background(theme));
    }

    /** Picks the choice, taps Apply, and follows the screen's restart. */
    private static Activity apply(Activity theme, int choice) throws Exception {
        AppStart.click(theme.findViewById(choice));
        AppStart.click(theme.findViewById(R.id.tvApplyTheme));
        Activity next = AppStart.follow(theme, 2000);
        // Every Apply must restart the same activity class, so each returned screen carries the
        // new theme.
        assertEquals(ThemeSettingsActivity.class, next.getClass());
        return next;
    }

    private static int background(Activity screen) {
        // The attribute is resolved against the theme of the activity that is passed in, so each
        // call reads the theme of the screen given to it.
        return app.device.identity.DriveHelper.INSTANCE.getThemeColor(screen, R.attr.body_background_color, "default");
    }
}
