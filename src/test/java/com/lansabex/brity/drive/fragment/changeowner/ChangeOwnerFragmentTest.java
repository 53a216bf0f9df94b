/*
 * Hands alice's files over to bob from Settings' Change owner page: a name search, a chosen user,
 * OK, then a confirmation sheet. The search is checked to stay hidden for one letter and to list
 * Bob Lee for three, and success is read from the toast.
 */
package com.lansabex.brity.drive.fragment.changeowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.DriveServer;

/** Settings, Change owner: alice finds bob by name and hands her files over to him. */
@RunWith(AppTestRunner.class)
public class ChangeOwnerFragmentTest {
    private DriveServer server;

    @After
    public void stop() { server.stop(); }

    @Test
    public void transfersOwnershipToAFoundUser() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.rlChangeOwner));
        AppStart.reachable(AppStart.follow(screen, 2000));
        ((TextView) screen.findViewById(R.id.etSearchChange)).setText("B"); // one letter is not searched
        AppStart.follow(screen, 1000);
        assertEquals(View.GONE, screen.findViewById(R.id.rvFaqList).getVisibility());
        ((TextView) screen.findViewById(R.id.etSearchChange)).setText("Bob");
        AppStart.follow(screen, 2000);
        // Three letters are enough for a search; Bob Lee is tapped in the result list to choose
        // him.
        assertTrue(AppStart.tapAround(screen.findViewById(R.id.rvFaqList), "Bob Lee"));
        AppStart.follow(screen, 500);
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.btnOk));
        AppStart.follow(screen, 1000);
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(java.util.List.of(), AppStart.unreachable(confirm.findViewById(com.google.android.material.R.id.design_bottom_sheet))); // not its dim outside
        // The sheet's OK is found by its R.string.Ok text rather than by id.
        AppStart.tap(confirm, screen.getString(R.string.Ok));
        AppStart.follow(screen, 3000);
        // The toast must hold exactly one text, the changeOwner_T1 string.
        assertEquals(java.util.List.of(screen.getString(R.string.changeOwner_T1)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
    }
}
