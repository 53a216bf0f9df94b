package com.lansabex.brity.drive.fragment.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import stubs.server.DriveServer;

/** C2–C4: the bottom bar's tabs list My files, Shared with me and Workgroups, each sorted by name. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class GenericFragmentTest {
    private DriveServer server;

    @Before
    public void start() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
    }

    @After
    public void stop() {
        server.stop();
    }

    private List<String> tab(int tab) throws Exception {
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        screen.findViewById(tab).performClick();
        List<String> texts = AppStart.visibleTexts(AppStart.follow(screen, 3000));
        return texts.subList(0, texts.indexOf(screen.getString(R.string.home)));
    }

    @Test
    public void myFilesListsOwnRootByName() throws Exception {
        List<String> texts = tab(R.id.llMyFiles);
        assertEquals(List.of("Documents", "Photos", "Notes.txt", "Welcome.txt"),
                texts.stream().filter(t -> t.matches("Documents|Photos|.*\\.txt")).toList());
    }

    @Test
    public void sharedWithMeListsWhatOthersShared() throws Exception {
        List<String> texts = tab(R.id.llSharedToMe);
        assertEquals(texts.toString(), true, texts.contains("Plan.txt")
                && texts.stream().anyMatch(t -> t.contains("Bob Lee") && t.endsWith("27 Byte(s)")));
    }

    @Test
    public void workgroupsListsTheUsersWorkgroups() throws Exception {
        assertEquals("Project Phoenix", tab(R.id.llWorkgroup).get(0));
    }
}
