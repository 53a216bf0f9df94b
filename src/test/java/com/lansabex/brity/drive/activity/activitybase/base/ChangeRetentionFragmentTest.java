package com.lansabex.brity.drive.activity.activitybase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.DriveServer;

/** G2: from the File lifecycle list's sheet, a compliance exception request for a non-compliant file; from the Workgroup list's sheet, a retention date request. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ChangeRetentionFragmentTest {
    private DriveServer server;

    @Before
    public void start() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
    }

    @After
    public void stop() { server.stop(); }

    /** Opens File lifecycle's non-compliance tab, Notes.txt's "Request exception", picks the administrator, the free-text reason, and ticks. */
    private Activity requestException(String reason) throws Exception {
        Activity screen = AppStart.more(AppStart.toHome("alice", "Passw0rd!", "135790"), "File lifecycle");
        screen.findViewById(R.id.btnApplyFLCM).performClick();
        AppStart.follow(screen, 3000).findViewById(R.id.optionFourLl).performClick();
        RecyclerView rows = AppStart.follow(screen, 3000).findViewById(R.id.recentFilesRV);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (AppStart.visibleTexts(rows.getChildAt(i)).contains("Notes.txt")) rows.getChildAt(i).findViewById(R.id.more).performClick();
        AppStart.tapAround(AppStart.follow(screen, 1000).findViewById(R.id.toBeExpiredBottomSheetLl), screen.getString(R.string.request_exception));
        return fill(AppStart.follow(screen, 3000), reason);
    }

    /** On the request screen: picks the administrator, the free-text reason, types it and ticks. */
    private static Activity fill(Activity screen, String reason) throws Exception {
        screen.findViewById(R.id.clDocumentAdministrator).performClick();
        ((Spinner) AppStart.follow(screen, 1000).findViewById(R.id.spinnerDocumentAdministrator)).setSelection(0);   // the dropdown's first entry
        screen.findViewById(R.id.clDocumentReason).performClick();
        AppStart.follow(screen, 1000);
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.listViewBtmSheet);
        int other = reasons.getCount() - 1;   // the last reason is the typed one
        reasons.performItemClick(reasons.getChildAt(other), other, other);
        ((TextView) AppStart.follow(screen, 500).findViewById(R.id.etEnterReason)).setText(reason);
        screen.findViewById(R.id.ivTick).performClick();
        return AppStart.follow(screen, 1000);
    }

    @Test
    public void exceptionRequestIsDeliveredToTheApprover() throws Exception {
        server.config("EFL_AUT_REQ_APPROVER_USER_ID", "1002");   // bob approves requests
        Activity screen = requestException("Needed for the audit");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(List.of(screen.getString(R.string.requested_non_cp_file_execption), screen.getString(R.string.Ok)),
                AppStart.visibleTexts(confirm.getWindow().getDecorView()));
        confirm.findViewById(R.id.dialogPositiveButton).performClick();
        AppStart.follow(screen, 3000);
        assertEquals(List.of(screen.getString(R.string.request_delivered)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
        assertTrue(AppStart.visibleTexts(screen).contains(screen.getString(R.string.non_compliance_files)));   // back on the list
    }

    @Test
    public void workgroupRetentionDateRequestIsDelivered() throws Exception {
        server.config("EFL_AUT_REQ_APPROVER_USER_ID", "1002");
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        screen.findViewById(R.id.llWorkgroup).performClick();
        RecyclerView rows = AppStart.follow(screen, 3000).findViewById(R.id.recentFilesRV);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (AppStart.visibleTexts(rows.getChildAt(i)).contains("Project Phoenix")) rows.getChildAt(i).findViewById(R.id.more).performClick();
        AppStart.follow(screen, 1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_change_retention_period).performClick();
        screen = AppStart.follow(screen, 3000);
        assertTrue(AppStart.visibleTexts(screen).toString(), AppStart.visibleTexts(screen).containsAll(List.of(screen.getString(R.string.change_retention_period), "Project Phoenix")));
        fill(screen, "Project runs longer");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
        AppStart.follow(screen, 3000);
        assertEquals(List.of(screen.getString(R.string.request_delivered)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
    }

    @Test
    public void choosingYourselfAsAdministratorIsRefused() throws Exception {
        Activity screen = requestException("Needed for the audit");   // alice approves requests (seeded)
        assertTrue(AppStart.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(screen.getString(R.string.not_select_yourself)));
    }
}
