package com.lansabex.brity.drive.fragment.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.viewpager.widget.ViewPager;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import stubs.server.DriveServer;

/** The quick guide on the first dashboard start, its pages from the app's assets, and closing it. */
@RunWith(AppTestRunner.class)
public class TutorialFragmentTest {
    private DriveServer server;

    @After
    public void stop() { server.stop(); }

    @Test
    public void firstStartShowsAssetPagesAndCloseGoesHome() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        Activity screen = AppStart.reachable(AppStart.toDashboard("alice", "Passw0rd!", "135790"));
        ViewPager pager = screen.findViewById(R.id.pager);
        // a phone with file lifecycle on: the five tab pages, flcm_files and recycle_bin
        assertEquals(7, pager.getAdapter().getCount());
        WebView first = ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.wv);
        assertEquals("file:///android_asset/tutorial_home.html", shadowOf(first).getLastLoadedUrl());
        assertFalse(screen.findViewById(R.id.bottomView).isShown());

        AppStart.click(screen.findViewById(R.id.btnClose));
        AppStart.reachable(AppStart.follow(screen, 3000));
        assertTrue(screen.findViewById(R.id.bottomView).isShown());
        assertTrue(AppStart.visibleTexts(screen).contains("Kickoff.txt")); // alice's recent file on the home
    }
}
