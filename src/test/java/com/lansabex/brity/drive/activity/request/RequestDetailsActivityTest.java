/*
 * Opens Settings through the dashboard's More menu, goes to Manage request and its Received tab,
 * and taps the Design Archive request. It then checks that RequestDetailsActivity shows the
 * request type, requester, organisation path, approver, workgroup name, size and reason.
 */
package com.lansabex.brity.drive.activity.request;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.server.DriveServer;

/** A received request tapped in Manage request opens its details: requester, approver, workgroup, size, reason. */
@RunWith(AppTestRunner.class)
public class RequestDetailsActivityTest {
    /**
     * The test assigns this field and stop shuts the server down afterwards. Its address goes into
     * server.url before sign-in so that the app talks to this stub.
     */
    private DriveServer server;

    @After
    public void stop() { server.stop(); }

    @Test
    public void showsAReceivedWorkgroupRequest() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        AppStart.click(screen.findViewById(R.id.linManageRequest));
        AppStart.click(AppStart.follow(screen, 3000).findViewById(R.id.tvTitleTwo)); // Received
        AppStart.tapAround(AppStart.follow(screen, 3000).findViewById(R.id.rvManageRequest), "Design Archive");
        Activity details = AppStart.reachable(AppStart.follow(screen, 3000));
        List<String> texts = AppStart.visibleTexts(details);
        assertTrue(texts.toString(), details instanceof RequestDetailsActivity && texts.containsAll(List.of("Workgroup creation",
                "Bob Lee", "Example Corp / Design Team", "Alice Kim", "Design Archive", "50GB", "A shared space for the design files")));
    }
}
