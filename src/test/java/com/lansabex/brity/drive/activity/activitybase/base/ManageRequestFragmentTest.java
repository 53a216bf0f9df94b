/*
 * Exercises the Manage request page under Settings: approving a received request, filtering, back
 * navigation, and cancelling requests that were sent. Each test starts its own stub drive server,
 * and stop ends it. Each test signs in, opens Settings through more, and then opens Manage
 * request. The Sent list shows first, and the Received list sits behind the second title. row
 * finds a request's row by scrolling the list one position at a time. The cancel tests seed
 * requests with fileRequest before sign-in, so those requests are listed when the page loads.
 */
package com.lansabex.brity.drive.activity.activitybase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.DriveServer;

/** Settings, Manage request: alice selects bob's workgroup request among those she received and approves it with a reason. */
@RunWith(AppTestRunner.class)
public class ManageRequestFragmentTest {
    private DriveServer server;

    @After
    public void stop() { server.stop(); }

    /** The request's row (its cons_item), scrolled to as a user scrolls the list. */
    private static android.view.View row(Activity screen, String name) throws Exception {
        // Visits every adapter position and searches only the views laid out at that moment, so
        // rows beyond the first screen are found once scrolled in. For example, with 12 items and
        // 8 shown, position 9 becomes a child view only after scrollToPosition(9).
        RecyclerView list = screen.findViewById(R.id.rvManageRequest);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // A row exists as a child view only after it has been scrolled into view and bound.
            list.scrollToPosition(position);
            AppStart.follow(screen, 100);
            // On a match it returns the row's cons_item view, which is the view that takes clicks
            // and long presses, not the row's root view.
            for (int i = 0; i < list.getChildCount(); i++)
                if (AppStart.visibleTexts(list.getChildAt(i)).contains(name)) return list.getChildAt(i).findViewById(R.id.cons_item);
        }
        // Reached only after every position has been tried without a match.
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void approvesAReceivedRequestWithAReason() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        // more opens the named entry from the dashboard's overflow menu, here Settings.
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        AppStart.click(screen.findViewById(R.id.linManageRequest));
        AppStart.click(AppStart.reachable(AppStart.follow(screen, 3000)).findViewById(R.id.tvTitleTwo)); // Received
        row(AppStart.follow(screen, 3000), "Design Archive").performLongClick();   // a long press on the row selects it
        // Once a row is selected, the approve action can be reached.
        AppStart.click(AppStart.reachable(AppStart.follow(screen, 1000)).findViewById(R.id.linApprove));
        AppStart.follow(screen, 1000);
        Dialog reason = ShadowDialog.getLatestDialog();
        // OK is looked up once, so the same view can be checked after each change to the reason
        // text.
        TextView ok = reason.findViewById(R.id.tvOk);
        ((TextView) reason.findViewById(R.id.etReason)).setText("ok"); // a reason needs 5 characters
        // OK stays disabled while the reason is too short.
        assertFalse(ok.isEnabled());
        ((TextView) reason.findViewById(R.id.etReason)).setText("Go ahead");
        assertEquals(java.util.List.of(), AppStart.unreachable(reason.findViewById(com.google.android.material.R.id.design_bottom_sheet)));
        AppStart.click(ok);
        AppStart.follow(screen, 3000);
        // The approval is reported by a toast whose only visible text is the request_approved
        // string.
        assertEquals(java.util.List.of(screen.getString(R.string.request_approved)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
    }

    /** A filter that matches no received request lists no rows. */
    @Test
    public void filterWithNoMatchListsNoRows() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        AppStart.click(screen.findViewById(R.id.linManageRequest));
        AppStart.click(AppStart.follow(screen, 3000).findViewById(R.id.tvTitleTwo)); // Received
        AppStart.click(AppStart.reachable(AppStart.follow(screen, 3000)).findViewById(R.id.ivFilter));
        // Picks a data type that none of the received requests has, so the filter matches nothing.
        AppStart.tapAround(AppStart.reachable(AppStart.follow(screen, 2000)).findViewById(R.id.rvDataType), "Offline mode");
        AppStart.click(AppStart.follow(screen, 500).findViewById(R.id.btnApply));
        // With no matching rows, the list is hidden rather than shown empty.
        assertFalse(AppStart.reachable(AppStart.follow(screen, 3000)).findViewById(R.id.rvManageRequest).isShown());
    }

    /** Back leaves Manage request for Settings in one press, before and after a request's details were opened. */
    @Test
    public void backLeavesInOnePress() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        // Cast to ComponentActivity to reach its back dispatcher, which runs registered back
        // callbacks the way a system back press does.
        androidx.activity.ComponentActivity screen = (androidx.activity.ComponentActivity) AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        AppStart.click(screen.findViewById(R.id.linManageRequest));
        AppStart.follow(screen, 3000);
        // First back press, made before any request's details have been opened.
        screen.getOnBackPressedDispatcher().onBackPressed();
        AppStart.click(AppStart.follow(screen, 1000).findViewById(R.id.linManageRequest));   // on Settings again
        AppStart.click(AppStart.follow(screen, 3000).findViewById(R.id.tvTitleTwo)); // Received
        // Tapping the row's name opens that request's details.
        AppStart.tapAround(AppStart.follow(screen, 3000).findViewById(R.id.rvManageRequest), "Design Archive");
        Activity details = AppStart.follow(screen, 3000);
        details.onBackPressed();
        assertEquals(screen, AppStart.follow(details, 3000));   // back from the details
        // Second back press, made after visiting the details; it must also reach Settings in one
        // press.
        screen.getOnBackPressedDispatcher().onBackPressed();
        AppStart.follow(screen, 1000);
        // The Settings entry being shown again proves that Manage request has closed.
        assertTrue(screen.findViewById(R.id.linManageRequest).isShown());
    }

    /** Settings, Manage request: alice cancels a workgroup creation she sent, from the Sent list (the confirmation asks for Wi-Fi, as the app's default transfer setting does). */
    @Test
    public void cancelsASentRequest() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        // Seeds a sent request of type creWG for the test account before sign-in, so it is listed
        // when the page first loads.
        server.fileRequest("alice@example.com", "creWG", "Field Photos");
        com.lansabex.brity.drive.activity.common.BaseActivityTest.device();
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        AppStart.click(screen.findViewById(R.id.linManageRequest));
        // The list is kept so its texts can be read again after the cancel.
        RecyclerView list = AppStart.reachable(AppStart.follow(screen, 3000)).findViewById(R.id.rvManageRequest);   // Sent first
        // The cancel icon is looked up inside the row's cons_item view.
        AppStart.click(row(screen, "Field Photos").findViewById(R.id.ivCancel));
        AppStart.follow(screen, 2000);
        AppStart.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.Ok));   // "Do you want to cancel this request?"
        AppStart.follow(screen, 3000);
        assertEquals(java.util.List.of(screen.getString(R.string.request_cancelled)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
        // Keeps only the request's name, type and status texts. After the cancel this must leave
        // the name, the workgroup-creation type and the cancelled label; any "Approval pending"
        // left over would fail the comparison.
        assertEquals(java.util.List.of("Field Photos", "Workgroup creation", screen.getString(R.string.cancelled)),
                AppStart.visibleTexts(list).stream().filter(t -> t.matches("Field Photos|Workgroup.*|" + screen.getString(R.string.cancelled) + "|Approval pending")).toList());
    }

    /** On Sent, a long press selects one request, a tap a second one, and "Cancel request" cancels both. */
    @Test
    public void cancelsTwoSentRequestsSelectedTogether() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        // Seeds two sent extension requests of type extExptDt, one for each file.
        server.fileRequest("alice@example.com", "extExptDt", "Report.pdf");
        server.fileRequest("alice@example.com", "extExptDt", "Notes.txt");
        com.lansabex.brity.drive.activity.common.BaseActivityTest.device();
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        AppStart.click(screen.findViewById(R.id.linManageRequest));
        RecyclerView list = AppStart.reachable(AppStart.follow(screen, 3000)).findViewById(R.id.rvManageRequest);   // Sent first
        row(screen, "Report.pdf").performLongClick();
        AppStart.follow(screen, 1000);
        AppStart.click(row(screen, "Notes.txt"));
        // With both rows selected, this cancel action applies to both of them.
        AppStart.click(AppStart.reachable(AppStart.follow(screen, 1000)).findViewById(R.id.linCancel));
        AppStart.follow(screen, 2000);
        AppStart.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.Ok));   // "Do you want to cancel this request?"
        AppStart.follow(screen, 3000);
        assertEquals(java.util.List.of(screen.getString(R.string.request_cancelled)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
        // Both rows must show the cancelled label and neither may show "Approval pending", so the
        // filter keeps exactly two texts.
        assertEquals(java.util.List.of(screen.getString(R.string.cancelled), screen.getString(R.string.cancelled)),
                AppStart.visibleTexts(list).stream().filter(t -> t.matches(screen.getString(R.string.cancelled) + "|Approval pending")).toList());
    }
}
