package com.lansabex.brity.drive.activity.activitybase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.DriveServer;

/** G4: Settings, Manage request: alice selects bob's workgroup request among those she received and approves it with a reason. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ManageRequestFragmentTest {
    private DriveServer server;

    @After
    public void stop() { server.stop(); }

    @Test
    public void approvesAReceivedRequestWithAReason() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        screen.findViewById(R.id.linManageRequest).performClick();
        AppStart.follow(screen, 3000);
        screen.findViewById(R.id.tvTitleTwo).performClick(); // Received
        AppStart.follow(screen, 3000);
        RecyclerView list = screen.findViewById(R.id.rvManageRequest);
        for (int i = 0; i < list.getChildCount(); i++) // a long press on the row selects it
            if (AppStart.visibleTexts(list.getChildAt(i)).contains("Design Archive")) list.getChildAt(i).findViewById(R.id.cons_item).performLongClick();
        AppStart.follow(screen, 1000);
        screen.findViewById(R.id.linApprove).performClick();
        AppStart.follow(screen, 1000);
        Dialog reason = ShadowDialog.getLatestDialog();
        TextView ok = reason.findViewById(R.id.tvOk);
        ((TextView) reason.findViewById(R.id.etReason)).setText("ok"); // a reason needs 5 characters
        assertFalse(ok.isEnabled());
        ((TextView) reason.findViewById(R.id.etReason)).setText("Go ahead");
        ok.performClick();
        AppStart.follow(screen, 3000);
        assertEquals(java.util.List.of(screen.getString(R.string.request_approved)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
    }

    /** G3: Settings, Manage request: alice cancels a workgroup creation she sent, from the Sent list (the confirmation asks for Wi-Fi, as the app's default transfer setting does). */
    @Test
    public void cancelsASentRequest() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        server.fileRequest("alice@example.com", "creWG", "Field Photos");
        com.lansabex.brity.drive.activity.common.BaseActivityTest.device();
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        screen.findViewById(R.id.linManageRequest).performClick();
        RecyclerView list = AppStart.follow(screen, 3000).findViewById(R.id.rvManageRequest);   // Sent first
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppStart.visibleTexts(list.getChildAt(i)).contains("Field Photos")) list.getChildAt(i).findViewById(R.id.ivCancel).performClick();
        AppStart.follow(screen, 2000);
        AppStart.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.Ok));   // "Do you want to cancel this request?"
        AppStart.follow(screen, 3000);
        assertEquals(java.util.List.of(screen.getString(R.string.request_cancelled)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
        assertEquals(java.util.List.of("Field Photos", "Workgroup creation", screen.getString(R.string.cancelled)),
                AppStart.visibleTexts(list).stream().filter(t -> t.matches("Field Photos|Workgroup.*|" + screen.getString(R.string.cancelled) + "|Approval pending")).toList());
    }

    /** G3: on Sent, a long press selects one request, a tap a second one, and "Cancel request" cancels both. */
    @Test
    public void cancelsTwoSentRequestsSelectedTogether() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        server.fileRequest("alice@example.com", "extExptDt", "Report.pdf");
        server.fileRequest("alice@example.com", "extExptDt", "Notes.txt");
        com.lansabex.brity.drive.activity.common.BaseActivityTest.device();
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        screen.findViewById(R.id.linManageRequest).performClick();
        RecyclerView list = AppStart.follow(screen, 3000).findViewById(R.id.rvManageRequest);   // Sent first
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppStart.visibleTexts(list.getChildAt(i)).contains("Report.pdf")) list.getChildAt(i).findViewById(R.id.cons_item).performLongClick();
        AppStart.follow(screen, 1000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppStart.visibleTexts(list.getChildAt(i)).contains("Notes.txt")) list.getChildAt(i).findViewById(R.id.cons_item).performClick();
        AppStart.follow(screen, 1000).findViewById(R.id.linCancel).performClick();
        AppStart.follow(screen, 2000);
        AppStart.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.Ok));   // "Do you want to cancel this request?"
        AppStart.follow(screen, 3000);
        assertEquals(java.util.List.of(screen.getString(R.string.request_cancelled)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
        assertEquals(java.util.List.of(screen.getString(R.string.cancelled), screen.getString(R.string.cancelled)),
                AppStart.visibleTexts(list).stream().filter(t -> t.matches(screen.getString(R.string.cancelled) + "|Approval pending")).toList());
    }
}
