/*
 * Drives workgroup creation against a stub Drive server: a user signed in through the SSO agent
 * opens Workgroups, picks an approver from a popup, fills size, reason and name, and submits. The
 * name is tried first with a refused character, to see the error and the disabled tick, then with
 * a valid one. After the approval sheet is confirmed, the test checks the delivery toast and the
 * pending entry in the user's sent requests.
 */
package com.lansabex.brity.drive.fragment.createworkgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.DriveServer;

/** From Workgroups, bob asks for a new workgroup (name, size, reason) to be approved by alice; his sent requests list it. */
@RunWith(AppTestRunner.class)
public class WorkGpCreateFragmentTest {
    private DriveServer server;

    /**
     * Runs even after a failed assertion, so the stub server stops and the static loginId does not
     * carry into the next test in the same JVM.
     */
    @After
    public void stop() { server.stop(); sso.agent.LockCipherService.loginId = null; }

    @Test
    public void requestsAWorkgroupFromTheApprover() throws Exception {
        server = DriveServer.start();
        // Set before the app is started, as each test in these files does, so the app's requests
        // go to the stub server.
        System.setProperty("server.url", server.url());
        sso.agent.LockCipherService.loginId = "bob@example.com"; // bob, two-factor, through the SSO agent
        Activity screen = AppStart.toHome("bob", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.llWorkgroup));
        AppStart.click(AppStart.reachable(AppStart.follow(screen, 3000)).findViewById(R.id.addLlcreate));
        AppStart.click(AppStart.reachable(AppStart.follow(screen, 3000)).findViewById(R.id.approvertv));
        AppStart.follow(screen, 500);
        // The approver list is not among the activity's views but in a popup window, so it is
        // reached through the application's latest popup.
        View approvers = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppStart.tap(approvers, "Alice Kim / Drive Team");
        ((Spinner) screen.findViewById(R.id.sizeSpinner)).setSelection(1); // 50 GB
        ((TextView) screen.findViewById(R.id.entertReason)).setText("For the design files");
        ((TextView) screen.findViewById(R.id.workGrpName)).setText("Field/Photos"); // \ / : * ? " < > | are refused
        assertEquals(View.VISIBLE, screen.findViewById(R.id.errorMessage).getVisibility());
        assertFalse(screen.findViewById(R.id.ivTickWrk).isEnabled());
        ((TextView) screen.findViewById(R.id.workGrpName)).setText("Field Photos");
        AppStart.follow(screen, 500);
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.ivTickWrk));
        AppStart.follow(screen, 1000); // "Creating a workgroup requires approval."
        // The approval sheet is checked with AppStart.unreachable, which must report an empty
        // list, before its positive button is clicked.
        assertEquals(java.util.List.of(), AppStart.unreachable(ShadowDialog.getLatestDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet)));
        AppStart.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton));
        AppStart.follow(screen, 3000);
        assertEquals(java.util.List.of(screen.getString(R.string.request_delivered)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
        AppStart.click(AppStart.more(screen, "Settings").findViewById(R.id.linManageRequest)); // bob's sent requests
        java.util.List<String> sent = AppStart.visibleTexts(AppStart.follow(screen, 3000));
        assertTrue(sent.toString(), sent.containsAll(java.util.List.of("Field Photos", "Approval pending")));
    }
}
