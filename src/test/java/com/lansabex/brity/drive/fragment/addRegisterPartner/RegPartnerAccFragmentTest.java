/*
 * Fills the Help center's partner registration form as alice and checks both its success toast and
 * its email validation. @Before starts the server, signs in and opens the form, so each test
 * begins on an empty form. type() moves focus field by field because the tests read the email
 * check after focus has left the email field. Registration picks a department by drilling into a
 * company and ticking a team, then a language from a bottom sheet, before the final tick submits.
 */
package com.lansabex.brity.drive.fragment.addRegisterPartner;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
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

/** Help center, Add partner account: alice, the partner approver, registers a partner with department and language. */
@RunWith(AppTestRunner.class)
public class RegPartnerAccFragmentTest {
    private DriveServer server;
    private Activity screen;

    @Before
    public void openForm() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
        screen = AppStart.more(AppStart.toDashboard("alice", "Passw0rd!", "135790"), "Help center");
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.rlReqPartner));
        AppStart.reachable(AppStart.follow(screen, 2000));
    }

    @After
    public void stop() { server.stop(); }

    /** Types into a field as a user does: the field takes the focus from the one before. */
    private void type(int field, String text) throws Exception {
        // Focus is taken before the text is set, so the field that held it loses focus first and
        // any check on leaving it runs.
        screen.findViewById(field).requestFocus();
        ((TextView) screen.findViewById(field)).setText(text);
        AppStart.follow(screen, 500);
    }

    @Test
    public void registersAPartnerAccount() throws Exception {
        type(R.id.etPartnerEmailId, "erin@partner.example");
        type(R.id.etPartnerName, "Erin Han");
        type(R.id.etPartnerNameEn, "Erin Han");
        type(R.id.etCompany, "Sample Partners");
        AppStart.click(screen.findViewById(R.id.llTeamDepartment));
        AppStart.click(AppStart.reachable(AppStart.follow(screen, 2000)).findViewById(R.id.ivDeptArrow)); // into Example Corp
        AppStart.tapAround(AppStart.follow(screen, 1000).findViewById(R.id.rvDepList), "Design Team");
        // ivTickPartner confirms the chosen team; the form's language field is used next.
        AppStart.click(AppStart.reachable(AppStart.follow(screen, 1000)).findViewById(R.id.ivTickPartner));
        AppStart.click(AppStart.reachable(AppStart.follow(screen, 2000)).findViewById(R.id.llLang));
        AppStart.follow(screen, 1000);
        assertEquals(List.of(), AppStart.unreachable(ShadowDialog.getLatestDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet)));
        AppStart.tapAround(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "English");
        AppStart.click(AppStart.reachable(AppStart.follow(screen, 1000)).findViewById(R.id.ivTick));
        AppStart.follow(screen, 3000);
        // The toast must hold exactly one text, the partner_registred_message string.
        assertEquals(List.of(screen.getString(R.string.partner_registred_message)), AppStart.visibleTexts(ShadowToast.getLatestToast().getView()));
    }

    @Test
    public void refusesAnInvalidOrTakenEmail() throws Exception {
        type(R.id.etPartnerEmailId, "erin@partner.c0m"); // a digit after the domain's first dot
        type(R.id.etPartnerName, "Erin Han");
        TextView error = screen.findViewById(R.id.tvInvalidEmail);
        // The error is read only after focus has moved on to the name field typed above.
        assertEquals(screen.getString(R.string.email_invalid), error.getText().toString());
        type(R.id.etPartnerEmailId, "bob@example.com"); // a user of the tenant already
        type(R.id.etPartnerNameEn, "Erin Han");
        // The same tvInvalidEmail view carries both messages, switching from the format error to
        // the taken-address error.
        assertEquals(screen.getString(R.string.email_already_exist), error.getText().toString());
    }
}
