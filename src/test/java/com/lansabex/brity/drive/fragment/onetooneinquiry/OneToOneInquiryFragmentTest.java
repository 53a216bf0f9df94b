/*
 * Drives the help center's one-to-one inquiry form end to end against a stub server started inside
 * the test. A title with no text is refused with a bottom sheet. Then a description and a picked
 * file are added and the inquiry is sent. The checks cover both sides: what the screen shows
 * (recipient and sender, the refusal message, the attached name, the success toast) and the last
 * inquiry the stub server recorded. The server's URL is published as the server.url system
 * property before any screen is started.
 */
package com.lansabex.brity.drive.fragment.onetooneinquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import stubs.server.DriveServer;

/** A 1:1 inquiry from the help center, with an attached file, mailed to the service desk; no text, no inquiry. */
@RunWith(AppTestRunner.class)
public class OneToOneInquiryFragmentTest {
    /**
     * Created by the test itself rather than in a Before method; the After method stops it.
     */
    private DriveServer server;

    @After
    public void stop() { server.stop(); }

    @Test
    public void inquiryWithAnAttachmentIsMailedToTheDesk() throws Exception {
        server = DriveServer.start();
        // Set before sign-in, so every request made from here on is aimed at this stub server.
        System.setProperty("server.url", server.url());
        WifiInfo info = ShadowWifiInfo.newInstance();            // attaching is a transfer: on Wi-Fi
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // A small text file for the picker result to point at; mkdirs is needed because
        // Files.write does not create the Download folder.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/error.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "upload failed at 80%".getBytes());
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Help center");
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.emailLog));
        AppStart.reachable(AppStart.follow(screen, 3000));
        // Before anything is typed, the form must already list both the desk's mail and the
        // signed-in user's mail.
        assertTrue(AppStart.visibleTexts(screen).containsAll(List.of("help@example.com", "alice@example.com")));

        ((TextView) screen.findViewById(R.id.etMailTitle)).setText("Upload fails");
        AppStart.click(screen.findViewById(R.id.btnOk));                   // a title, no text: refused
        AppStart.follow(screen, 600);
        View refused = ShadowDialog.getLatestDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet); // the sheet; around it closes it
        // An empty list from unreachable is the expectation for the whole sheet, so its OK button
        // can be tapped.
        assertEquals(List.of(), AppStart.unreachable(refused));
        assertTrue(AppStart.visibleTexts(refused).contains(screen.getString(R.string.evter_valid_param)));
        // Dismissing the refusal returns to the form; the title typed above is not typed again,
        // and the final check on the mail's title shows it was kept.
        assertTrue(AppStart.tap(refused, screen.getString(R.string.Ok)));

        ((TextView) screen.findViewById(R.id.etMailDesc)).setText("Large uploads stop.");
        // The add-files button opens a sheet of sources; file upload among them starts the picker
        // for a result.
        AppStart.click(screen.findViewById(R.id.btnAddFiles));
        AppStart.follow(screen, 1000);
        View sources = ShadowDialog.getLatestDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet); // the sheet; around it closes it
        assertEquals(List.of(), AppStart.unreachable(sources));
        assertTrue(AppStart.tapAround(sources, screen.getString(R.string.file_upload)));
        // Idling the main looper runs the pending start of the picker, so the shadow can return it
        // on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // Delivers the picker's result as a user's pick would: RESULT_OK, with the file's Uri as
        // data.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppStart.follow(screen, 1000);
        assertTrue(AppStart.visibleTexts(AppStart.reachable(screen)).contains("error.txt"));
        AppStart.click(screen.findViewById(R.id.btnOk));
        AppStart.follow(screen, 3000);

        // The latest toast must hold exactly the registered message and no other text.
        assertEquals(List.of(screen.getString(R.string.oto_inquiry_registered)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
        // The stub server keeps the last inquiry as a map; its files entry lists only the attached
        // file names.
        Map<String, Object> mail = server.lastInquiry();
        assertEquals("help@example.com", mail.get("toEmail"));
        assertEquals("Upload fails", mail.get("title"));
        assertEquals("Large uploads stop.", mail.get("content"));
        assertEquals(List.of("error.txt"), mail.get("files"));
    }
}
