package com.lansabex.brity.drive.activity.history;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** D11: a moved file's activity history lists the move and its upload; the Move filter keeps only the move. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RecentActivityTest {
    /** Opens the sheet of the listed row name and taps action. */
    private static void act(Activity screen, String name, int action) throws Exception {
        RecyclerView rows = screen.findViewById(R.id.recentFilesRV);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.filesNameTV);
            if (text != null && name.contentEquals(text.getText())) rows.getChildAt(i).findViewById(R.id.more).performClick();
        }
        AppStart.follow(screen, 1000);
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        AppStart.follow(screen, 3000);
    }

    @Test
    public void historyListsTheMoveAndTheMoveFilterKeepsOnlyIt() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
            screen.findViewById(R.id.llMyFiles).performClick();
            act(AppStart.follow(screen, 3000), "Notes.txt", R.id.lin_move);
            screen.findViewById(R.id.tvMyFiles).performClick();
            AppStart.tapAround(AppStart.follow(screen, 2000).findViewById(R.id.navHostFragment), "Documents");
            AppStart.follow(screen, 2000).findViewById(R.id.ivTick).performClick();
            AppStart.tapAround(AppStart.follow(screen, 3000).findViewById(R.id.navHostFragment), "Documents");
            act(AppStart.follow(screen, 3000), "Notes.txt", R.id.lin_info_history);
            screen.findViewById(R.id.showMoreLbl).performClick();
            List<String> all = AppStart.visibleTexts(AppStart.follow(screen, 3000));
            String move = screen.getString(R.string.move), created = screen.getString(R.string.created);
            assertTrue(all.toString(), all.contains(move) && all.contains(created));
            screen.findViewById(R.id.ivTick).performClick();
            AppStart.tapAround(AppStart.follow(screen, 2000).findViewById(R.id.navHostFragment), move);
            AppStart.follow(screen, 500).findViewById(R.id.btnApply).performClick();
            List<String> moves = AppStart.visibleTexts(AppStart.follow(screen, 3000));
            assertTrue(moves.toString(), moves.contains(move) && !moves.contains(created));
        } finally {
            server.stop();
        }
    }
}
