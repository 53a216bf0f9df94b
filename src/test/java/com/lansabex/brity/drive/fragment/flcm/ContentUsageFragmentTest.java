/*
 * Signs in against a stub Drive server, opens Content usage from Settings and checks that the
 * allocated storage and the tenant's retention policy are shown, matching whole visible texts.
 */
package com.lansabex.brity.drive.fragment.flcm;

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

/** Settings, Content usage shows the storage allocated and the tenant's retention policy. */
@RunWith(AppTestRunner.class)
public class ContentUsageFragmentTest {
    private DriveServer server;

    /**
     * Stops the stub server after the test, even a failed one, so the next test starts its own.
     */
    @After
    public void stop() { server.stop(); }

    @Test
    public void showsStorageAndRetentionPolicy() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Settings");
        AppStart.click(screen.findViewById(R.id.linContentUsageInfo));
        AppStart.reachable(AppStart.follow(screen, 3000));
        // Texts are collected only after the screen is reachable, so the values loaded from the
        // server are in place.
        List<String> texts = AppStart.visibleTexts(screen);
        // 10 GB allocated (EFL_DRV_DEFAULT_STORAGE_SIZE), tenant policy: 3 years, change requests allowed
        assertTrue(texts.toString(), texts.containsAll(List.of("of 10 GB used", "03 Years", "Allowed")));
    }
}
