package com.lansabex.brity.drive.activity.activitybase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.DriveServer;

/** From the File lifecycle list's sheet, a compliance exception request for a non-compliant file and a retention change for an expiring one; from the Workgroup list's sheet, a retention date request. */
@RunWith(AppTestRunner.class)
public class ChangeRetentionFragmentTest {
    private DriveServer server;

    @Before
    public void start() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
    }

    @After
    public void stop() { server.stop(); }

    /** Opens File lifecycle's list (its non-compliance tab when asked), the file's sheet and the named request, then fills it in. */
    private Activity request(boolean compliance, String file, int option, String reason) throws Exception {
        return fill(open(compliance, file, option), reason);
    }

    private Activity open(boolean compliance, String file, int option) throws Exception {
        Activity screen = AppStart.more(AppStart.toHome("alice", "Passw0rd!", "135790"), "File lifecycle");
        AppStart.tapAround(AppStart.reachable(screen).findViewById(R.id.rvDataType), "All");   // Apply waits for a choice
        AppStart.click(AppStart.follow(screen, 500).findViewById(R.id.btnApplyFLCM));
        if (compliance) {   // the list chooser, then its Non-compliance files
            AppStart.click(AppStart.follow(screen, 3000).findViewById(R.id.title_ll));
            AppStart.click(AppStart.follow(screen, 1000).findViewById(R.id.optionFourLl));
        }
        RecyclerView rows = AppStart.reachable(AppStart.follow(screen, 3000)).findViewById(R.id.recentFilesRV);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (AppStart.visibleTexts(rows.getChildAt(i)).contains(file)) AppStart.click(rows.getChildAt(i).findViewById(R.id.more));
        AppStart.tapAround(AppStart.follow(screen, 1000).findViewById(R.id.toBeExpiredBottomSheetLl), screen.getString(option));
        return AppStart.follow(screen, 3000);
    }

    private Activity requestException(String reason) throws Exception {
        return request(true, "Notes.txt", R.string.request_exception, reason);
    }

    /** On the request screen: picks the administrator and a reason, the first listed one (reason null) or the last, typed one, and ticks. */
    private static Activity fill(Activity screen, String reason) throws Exception {
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.clDocumentAdministrator));
        ((Spinner) AppStart.follow(screen, 1000).findViewById(R.id.spinnerDocumentAdministrator)).setSelection(0);   // the dropdown's first entry
        assertFalse(screen.findViewById(R.id.etEnterReason).isShown());   // no reason field before a reason is picked
        AppStart.click(screen.findViewById(R.id.clDocumentReason));
        AppStart.follow(screen, 1000);
        assertEquals(List.of(), AppStart.unreachable(ShadowDialog.getLatestDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet)));
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.listViewBtmSheet);
        int pick = reason == null ? 0 : reasons.getCount() - 1;   // the last reason is the typed one
        reasons.performItemClick(reasons.getChildAt(pick), pick, pick);
        TextView typed = AppStart.follow(screen, 500).findViewById(R.id.etEnterReason);
        assertEquals(reason != null, typed.isShown());   // the typed reason's field shows for it alone
        if (reason != null) typed.setText(reason);
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.ivTick));
        return AppStart.follow(screen, 1000);
    }

    /** Settings, Manage request: the texts of the Sent list. */
    private static List<String> sent(Activity screen) throws Exception {
        screen = AppStart.more(screen, "Settings");
        AppStart.click(screen.findViewById(R.id.linManageRequest));
        return AppStart.listed(AppStart.follow(screen, 3000), R.id.rvManageRequest);
    }

    @Test
    public void exceptionRequestWithAListedReasonIsDeliveredToTheApprover() throws Exception {
        server.config("EFL_AUT_REQ_APPROVER_USER_ID", "1002");   // bob approves requests
        Activity screen = requestException(null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(List.of(screen.getString(R.string.requested_non_cp_file_execption), screen.getString(R.string.Ok)),
                AppStart.visibleTexts(confirm.getWindow().getDecorView()));
        assertEquals(List.of(), AppStart.unreachable(confirm.findViewById(com.google.android.material.R.id.design_bottom_sheet)));
        AppStart.click(confirm.findViewById(R.id.dialogPositiveButton));
        AppStart.follow(screen, 3000);
        assertEquals(List.of(screen.getString(R.string.request_delivered)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
        assertTrue(AppStart.visibleTexts(screen).contains(screen.getString(R.string.non_compliance_files)));   // back on the list
        assertTrue(sent(screen).contains("Notes.txt"));
    }

    @Test
    public void retentionChangeWithATypedReasonIsDelivered() throws Exception {
        server.config("EFL_AUT_REQ_APPROVER_USER_ID", "1002");
        Activity screen = request(false, "Report.pdf", R.string.change_request, "Needed for the audit");
        AppStart.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton));
        AppStart.follow(screen, 3000);
        assertEquals(List.of(screen.getString(R.string.request_delivered)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
        assertTrue(sent(screen).contains("Report.pdf"));
    }

    @Test
    public void workgroupRetentionDateRequestIsDelivered() throws Exception {
        server.config("EFL_AUT_REQ_APPROVER_USER_ID", "1002");
        Activity screen = AppStart.toHome("alice", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.llWorkgroup));
        screen = AppStart.itemSheet(AppStart.reachable(AppStart.follow(screen, 3000)), "Project Phoenix", R.id.lin_change_retention_period);
        assertTrue(AppStart.visibleTexts(screen).toString(), AppStart.visibleTexts(screen).containsAll(List.of(screen.getString(R.string.change_retention_period), "Project Phoenix")));
        fill(screen, "Project runs longer");
        AppStart.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton));
        AppStart.follow(screen, 3000);
        assertEquals(List.of(screen.getString(R.string.request_delivered)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
        AppStart.click(AppStart.more(screen, "Settings").findViewById(R.id.linManageRequest));
        AppStart.tapAround(AppStart.follow(screen, 3000).findViewById(R.id.rvManageRequest), "Project Phoenix");   // Sent, its details
        List<String> details = AppStart.visibleTexts(AppStart.follow(screen, 3000));
        assertTrue(details.toString(), details.contains("Project runs longer"));   // the typed reason was sent
    }

    /** with a listed reason and no administrator chosen, the tick sends nothing and the request stays open. */
    @Test
    public void listedReasonWithoutAnAdministratorSendsNothing() throws Exception {
        Activity screen = open(true, "Notes.txt", R.string.request_exception);
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.clDocumentReason));
        AppStart.follow(screen, 1000);
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.listViewBtmSheet);
        reasons.performItemClick(reasons.getChildAt(0), 0, 0);
        AppStart.click(AppStart.follow(screen, 500).findViewById(R.id.ivTick));
        assertTrue(AppStart.follow(screen, 1000).findViewById(R.id.clDocumentAdministrator).isShown());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // no confirm asked, so nothing sent
    }

    @Test
    public void choosingYourselfAsAdministratorIsRefused() throws Exception {
        Activity screen = requestException("Needed for the audit");   // alice approves requests (seeded)
        assertTrue(AppStart.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(screen.getString(R.string.not_select_yourself)));
    }
}
