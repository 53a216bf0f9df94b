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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.DriveServer;

/** G8: Settings, Change owner: alice finds bob by name and hands her files over to him. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ChangeOwnerFragmentTest {
    private DriveServer server;

    @After
    public void stop() { server.stop(); }

    @Test
    public void transfersOwnershipToAFoundUser() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        screen.findViewById(R.id.rlChangeOwner).performClick();
        AppStart.follow(screen, 2000);
        ((TextView) screen.findViewById(R.id.etSearchChange)).setText("B"); // one letter is not searched
        AppStart.follow(screen, 1000);
        assertEquals(View.GONE, screen.findViewById(R.id.rvFaqList).getVisibility());
        ((TextView) screen.findViewById(R.id.etSearchChange)).setText("Bob");
        AppStart.follow(screen, 2000);
        assertTrue(AppStart.tapAround(screen.findViewById(R.id.rvFaqList), "Bob Lee"));
        AppStart.follow(screen, 500);
        screen.findViewById(R.id.btnOk).performClick();
        AppStart.follow(screen, 1000);
        AppStart.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.Ok));
        AppStart.follow(screen, 3000);
        assertEquals(java.util.List.of(screen.getString(R.string.changeOwner_T1)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
    }
}
