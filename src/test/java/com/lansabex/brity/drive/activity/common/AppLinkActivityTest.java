/*
 * Runs AppLinkActivity on ACTION_VIEW intents against a DriveServer that is started fresh before
 * each test and whose address is passed on in the server.url system property. Each test signs in
 * first and clears the queue of started activities. It then creates AppLinkActivity with a link
 * and reads the intent that the activity started. For in-app links it builds DashboardActivity
 * from that same intent and checks which screen opens or which names the resulting list shows. For
 * the outlink it checks the target package and data of the started intent.
 */
package com.lansabex.brity.drive.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.activity.home.DashboardActivity;
import com.lansabex.brity.drive.activity.viewer.FileViewActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubs.server.DriveServer;

/** After sign-in, a file's app link opens the dashboard, which looks the link up and opens the viewer; an outlink opens Chrome. */
@RunWith(AppTestRunner.class)
public class AppLinkActivityTest {
    private DriveServer server;

    @Before
    public void startServer() throws Exception {
        server = DriveServer.start();
        // Set before any AppStart call in the test bodies, so the address is in place when the app
        // is launched.
        System.setProperty("server.url", server.url());
    }

    @After
    public void stopServer() {
        // Runs even when the test fails, so no server outlives its test.
        server.stop();
    }

    @Test
    public void fileLinkOpensViewerAndOutlinkOpensChrome() throws Exception {
        // Sign-in comes before any link, because every case here is the signed-in flow.
        AppStart.signIn(AppStart.run(10_000), "alice", "Passw0rd!");
        Application app = RuntimeEnvironment.getApplication();
        // Drops the intents left over from sign-in, so the next getNextStartedActivity returns the
        // one AppLinkActivity starts.
        shadowOf(app).clearNextStartedActivities();
        // Only create() is called, so the dashboard intent checked below must be started during
        // onCreate.
        Robolectric.buildActivity(AppLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(server.linkOf("Welcome.txt")))).create();
        Intent dashboard = shadowOf(app).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // The dashboard is built from the exact intent AppLinkActivity started, so it gets the
        // link's data and extras; setup() brings it to resumed and follow lets it go on to the
        // viewer.
        AppStart.follow(Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().get(), 8000);
        assertTrue(AppStart.OPENED.toString(), AppStart.OPENED.contains(FileViewActivity.class));

        // Built from server.url(), so the data string of the started intent can be compared with
        // it for exact equality.
        String outlink = server.url() + "/outlink/abc";
        Robolectric.buildActivity(AppLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(outlink))).create();
        Intent chrome = shadowOf(app).getNextStartedActivity();
        // Checking the package and the data string shows the link goes unchanged to that one
        // package.
        assertEquals("com.android.chrome", chrome.getPackage());
        assertEquals(outlink, chrome.getDataString());
    }

    /** Signed in, links to sent and received requests open Manage request on that list, past the tutorial each start shows. */
    @Test
    public void requestLinksOpenTheirLists() throws Exception {
        server.fileRequest("alice@example.com", "extExptDt", "Report.pdf"); // a request alice sent
        AppStart.signIn(AppStart.run(10_000), "alice", "Passw0rd!");
        Application app = RuntimeEnvironment.getApplication();
        // Each row holds a path, a name that must be listed and a name that must not be: sent
        // expects Report.pdf without Design Archive, received expects Design Archive without "-".
        for (String[] link : new String[][] {{"/req_mng/sent", "Report.pdf", "Design Archive"}, {"/req_mng/received", "Design Archive", "-"}}) {
            // Cleared on each pass, so each pass reads its own link's intent.
            shadowOf(app).clearNextStartedActivities();
            // The host is the same for both links, so only the path tells the sent and received
            // lists apart.
            Robolectric.buildActivity(AppLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.files.example" + link[0]))).create();
            Activity dashboard = AppStart.follow(Robolectric.buildActivity(DashboardActivity.class, shadowOf(app).getNextStartedActivity()).setup().get(), 3000);
            // Clicked with no visibility check, unlike the lifecycle test, because here the
            // tutorial is expected on every start.
            AppStart.click(dashboard.findViewById(R.id.btnClose));
            java.util.List<String> texts = AppStart.listed(AppStart.reachable(AppStart.follow(dashboard, 5000)), R.id.rvManageRequest);
            // Both halves must hold, which shows the list opened on the right side; the path and
            // the texts are the failure message.
            assertTrue(link[0] + texts, texts.contains(link[1]) && !texts.contains(link[2]));
        }
    }

    /** Signed in, links to the file lifecycle's expiring and non-compliance lists open them, each on its filter, whose data types stand under their own header. */
    @Test
    public void fileLifecycleLinksOpenTheirLists() throws Exception {
        AppStart.signIn(AppStart.run(10_000), "alice", "Passw0rd!");
        Application app = RuntimeEnvironment.getApplication();
        // Each row holds the link word, a name expected in the list and a name that must be
        // absent; the two rows swap Report.pdf and Notes.txt.
        for (String[] link : new String[][] {{"expiration", "Report.pdf", "Notes.txt"}, {"compliance", "Notes.txt", "Report.pdf"}}) {
            shadowOf(app).clearNextStartedActivities();
            Robolectric.buildActivity(AppLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.files.example/" + link[0] + "?type=" + link[0]))).create();
            Activity dashboard = AppStart.follow(Robolectric.buildActivity(DashboardActivity.class, shadowOf(app).getNextStartedActivity()).setup().get(), 3000);
            android.view.View close = dashboard.findViewById(R.id.btnClose);   // the first time's tutorial
            // Tapped only when it exists and is shown, so a pass without the tutorial goes
            // straight on.
            if (close != null && close.isShown()) AppStart.click(close);
            AppStart.reachable(AppStart.follow(dashboard, 3000));
            // Checks that the data-type list shows its header before the filter is used.
            assertTrue(AppStart.visibleTexts(dashboard.findViewById(R.id.rvDataType)).contains("Request in progress"));
            AppStart.tapAround(dashboard.findViewById(R.id.rvDataType), "All");   // the list opens on its filter, whose Apply waits for a choice
            // Apply is looked up after a short follow, so the view found belongs to the filter's
            // current state.
            AppStart.click(AppStart.follow(dashboard, 500).findViewById(R.id.btnApplyFLCM));
            java.util.List<String> texts = AppStart.visibleTexts(AppStart.reachable(AppStart.follow(dashboard, 3000)).findViewById(R.id.recentFilesRV));
            assertTrue(link[0] + texts, texts.contains(link[1]) && !texts.contains(link[2]));
        }
    }
}
