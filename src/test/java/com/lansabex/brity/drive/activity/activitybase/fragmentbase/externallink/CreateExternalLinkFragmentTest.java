/*
 * Creates an external link for a file from its item sheet and checks the rules of the link form,
 * against a stub drive server that toCreate starts and stop ends. toCreate signs in, opens My
 * files, takes the file's create-link entry and presses add, which leaves the form on screen. save
 * fills in the download count and a password, presses save, and keeps whatever screen comes next,
 * so later lookups read that screen.
 */
package com.lansabex.brity.drive.activity.activitybase.fragmentbase.externallink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.TextView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.DriveServer;

/** An external link made with a download limit and a password lists with its expiry, limit and password; its rules. */
@RunWith(AppTestRunner.class)
public class CreateExternalLinkFragmentTest {
    private DriveServer server;
    private Activity screen;

    @Before
    public void toCreate() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.llMyFiles));
        screen = AppStart.itemSheet(AppStart.follow(screen, 3000), "Welcome.txt", R.id.lin_create_public_link);
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.ivAdd));
        screen = AppStart.reachable(AppStart.follow(screen, 3000));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The password is always filled in, so every saved link has one, and the link description must
     * report it.
     */
    private void save(String downloads) throws Exception {
        ((TextView) screen.findViewById(R.id.etDownloadCounter)).setText(downloads);
        ((TextView) screen.findViewById(R.id.etPassword)).setText("pa55");
        AppStart.click(screen.findViewById(R.id.ivSave));
        // screen becomes the page shown after saving: the link list when the save succeeds, or the
        // form again when it is refused.
        screen = AppStart.follow(screen, 3000);
    }

    @Test
    public void linkListsWithItsExpiryLimitAndPassword() throws Exception {
        save("3");
        // save sets no expiry, so the expected one is today plus 30 days, formatted as month-day;
        // 30 days is also the picker's maximum checked below.
        String expiry = LocalDate.now().plusDays(30).format(DateTimeFormatter.ofPattern("MM-dd"));
        // With a count of 3, the description reads "Download3 times", with no space between the
        // word and the number.
        assertEquals("~ " + expiry + " 00:00 | Download3 times | Password set",
                ((TextView) screen.findViewById(R.id.tvLinkDescription)).getText().toString());
    }

    @Test
    public void expiryPicksOnlyFromTodayToTheMaximumDays() throws Exception {
        AppStart.click(screen.findViewById(R.id.rel_calender));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        ZoneId zone = ZoneId.systemDefault();
        // The minimum only has to be no earlier than the start of today in the system time zone.
        assertTrue(picker.getDatePicker().getMinDate() >= LocalDate.now().atStartOfDay(zone).toInstant().toEpochMilli());
        // The maximum must equal exactly the start of the day 30 days ahead, in epoch
        // milliseconds.
        assertEquals(LocalDate.now().plusDays(30).atStartOfDay(zone).toInstant().toEpochMilli(), picker.getDatePicker().getMaxDate());
    }

    @Test
    public void downloadLimitOverTheMaximumIsRefused() throws Exception {
        ((TextView) screen.findViewById(R.id.etDownloadCounter)).setText("100");
        // Pressing plus at 100 leaves the count at 100, so 100 is the highest count the plus
        // button allows.
        AppStart.click(screen.findViewById(R.id.btPlus));
        assertEquals("100", ((TextView) screen.findViewById(R.id.etDownloadCounter)).getText().toString());
        // A typed count of 500 is over that maximum and must be refused with the invalidate toast.
        save("500");
        // The toast uses a custom view, and its message is in toastTextView.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toastTextView);
        assertEquals(screen.getString(R.string.external_link_invalidate), toast.getText().toString());
        assertTrue(screen.findViewById(R.id.ivSave).isEnabled()); // still on the form, to correct the count
    }
}
