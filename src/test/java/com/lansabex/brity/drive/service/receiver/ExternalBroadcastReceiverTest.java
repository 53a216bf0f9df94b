/*
 * Another app's requests are simulated by broadcasting its action strings after the app has
 * started: request() starts the app, sends the broadcast and follows to the screen reached,
 * tapRows() taps named rows in the list and then the Select label, and answer() checks that a
 * result broadcast was sent before reading the reply JSON that the content provider returns as a
 * type for the given path. Each test starts its own stub server with a user signed in through the
 * SSO agent, and stopServer() clears that state.
 */
package com.lansabex.brity.drive.service.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;

import app.drive.list.adapter.MyFilesAdapter;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.activity.common.ChannelLink;
import com.lansabex.brity.drive.activity.common.CompatibilityActivity;
import com.lansabex.brity.drive.activity.viewer.FileViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lansabex.brity.drive.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import sso.agent.LockCipherService;
import stubs.server.DriveServer;

/**
 * Another app's REQ_FILE_GLOBAL, REQ_FOLDER and REQ_FILE_VIEW broadcasts reach CompatibilityActivity, which has
 * ChannelLink sign in (through the SSO agent) and hand the request on to the screen that picks or opens; the answer
 * is broadcast and IofficeProvider holds its JSON.
 */
@RunWith(AppTestRunner.class)
public class ExternalBroadcastReceiverTest {
    /**
     * Started anew before each test and stopped after it.
     */
    private DriveServer server;

    @Before
    public void startServer() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        // Set before the app starts, so every request is made as an agent-signed-in user.
        LockCipherService.loginId = "alice@example.com"; // signed in to the SSO agent
    }

    @After
    public void stopServer() {
        // Clears the agent login, the held tokens and the token-login flag, then stops the server.
        LockCipherService.loginId = null;
        // the next test is a new process: no signed-in user in memory
        app.auth.TokenHolder.INSTANCE.logout();
        app.auth.LoginManager.INSTANCE.setTokenLoginDone(false);
        server.stop();
    }

    /** From the start, another app's broadcast, followed to the screen it reaches. */
    private static Activity request(Intent broadcast) throws InterruptedException {
        // The app is started first so the broadcast reaches a running app; the broadcast then
        // leads to the screen it opens.
        Activity top = AppStart.reachable(AppStart.run(10_000));
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        return AppStart.follow(top, 5000);
    }

    private static Activity tapRows(Activity picker, String... names) throws InterruptedException {
        for (String name : names) {
            // Each row is found by its visible name in the list; tapping a folder opens it,
            // tapping a file selects it.
            AppStart.tapAround(AppStart.reachable(picker).findViewById(R.id.recentFilesRV), name);
            AppStart.follow(picker, 1500);
        }
        // Select is found by its label text anywhere in the window, not by a view id.
        AppStart.tap(picker.getWindow().getDecorView(), picker.getString(R.string.select));
        return AppStart.follow(picker, 2000);
    }

    private static String answer(String action, String path) {
        Application app = RuntimeEnvironment.getApplication();
        // The reply must have been broadcast with the given action before its data is read.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction())));
        // The provider answers getType with the stored reply JSON, so the path picks which reply
        // is read.
        return app.getContentResolver().getType(Uri.parse("content://com.samsung.sds.ioffice/" + path));
    }

    @Test
    public void fileRequestAnswersTwoFilesChosenInAFolder() throws Exception {
        // Adds a non-empty file (24 bytes) to the user's Documents folder next to the files the
        // stub already holds.
        server.putFile("alice@example.com", "Documents/Minutes.txt", "Minutes of the kickoff.\n");
        Activity picker = request(new Intent("com.lansabex.brity.action.REQ_FILE_GLOBAL"));
        assertTrue(AppStart.OPENED.toString(), AppStart.OPENED.contains(ChannelLink.class));
        // Documents is opened first, then two files are picked; the reply lists them in the order
        // tapped.
        tapRows(picker, "Documents", "Report.pdf", "Minutes.txt");
        JSONArray data = new JSONObject(answer("com.lansabex.brity.action.RES_FILE_GLOBAL", "fileglobal")).getJSONArray("data");
        assertEquals(2, data.length());
        assertEquals("Report.pdf", data.getJSONObject(0).getJSONObject("file").getString("fileNm"));
        assertEquals("Minutes.txt", data.getJSONObject(1).getJSONObject("file").getString("fileNm"));
        // A positive size shows the file's real length was sent, not a default of zero.
        assertTrue(data.toString(), data.getJSONObject(1).getJSONObject("file").getLong("fileSize") > 0);
    }

    @Test
    public void folderRequestAnswersTheFolderShown() throws Exception {
        // The caller extra is sent along with the folder request.
        Activity picker = request(new Intent("com.lansabex.brity.action.REQ_FOLDER").putExtra("caller", "x"));
        // Reads the Documents folder's id from the list's adapter before tapping, to compare with
        // the id in the reply.
        String documents = ((MyFilesAdapter) ((RecyclerView) picker.findViewById(R.id.recentFilesRV)).getAdapter()).getDriveItems().stream()
                .filter(i -> "Documents".equals(i.getDrive().getObjtNm())).findFirst().get().getDrive().getObjtId();
        tapRows(picker, "Documents");
        JSONObject folder = new JSONObject(answer("com.lansabex.brity.action.RES_FOLDER", "folder")).getJSONArray("data").getJSONObject(0);
        assertEquals(documents, folder.getJSONObject("folder").getString("folderId"));
    }

    @Test
    public void viewRequestOpensTheDocumentAndAnEmptyIdNothing() throws Exception {
        // An empty fileId reaches CompatibilityActivity but goes no further: ChannelLink never
        // opens.
        Activity top = request(new Intent("com.lansabex.brity.action.REQ_FILE_VIEW").putExtra("fileId", ""));
        assertTrue(AppStart.OPENED.toString(), AppStart.OPENED.contains(CompatibilityActivity.class) && !AppStart.OPENED.contains(ChannelLink.class));
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.lansabex.brity.action.REQ_FILE_VIEW").putExtra("fileId", server.lastMailedLink()[0]));   // bob's Plan.txt, shared with alice
        // Waits twice as long as request() does, leaving time for the document to open.
        AppStart.follow(top, 10_000);
        assertTrue(AppStart.OPENED.toString(), AppStart.OPENED.contains(FileViewActivity.class));
    }
}
