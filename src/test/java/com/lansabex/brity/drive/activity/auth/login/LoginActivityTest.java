/*
 * Exercises the login screen against a stub server that is started fresh before each test and
 * stopped after it. The seeded accounts alice, bob and carol either reach the screen-lock setup
 * (PassCodeTypesActivity) or stay on LoginActivity when refused. The two-factor tests share
 * openMailVerification, which signs bob in and opens the mail-code path, and verify, which types a
 * code and returns the screen reached; codes are read back from the server with lastMailedCode.
 * The offline retry test takes the active network away through the Robolectric shadow and puts it
 * back before the final tap.
 */
package com.lansabex.brity.drive.activity.auth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.activity.auth.passcode.PassCodeTypesActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.DriveServer;

/** Sign in with id, domain, company and password (a wrong password shows the server's refusal); device limit, two-factor, forgot password, SSO agent. */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {
    /**
     * A new stub per test, so a failure count or a mailed code from one test never carries into
     * the next.
     */
    private DriveServer server;

    @Before
    public void startServer() throws Exception {
        server = DriveServer.start();
        System.setProperty("server.url", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void seededUserSignsInOnToScreenLockSetUp() throws Exception {
        // A correct password with no lock set yet lands on the lock type chooser rather than the
        // dashboard.
        Activity screen = AppStart.signIn(AppStart.run(10_000), "alice", "Passw0rd!");
        assertEquals(PassCodeTypesActivity.class, screen.getClass());
    }

    @Test
    public void wrongPasswordIsRefusedWithFailCount() throws Exception {
        Activity screen = AppStart.signIn(AppStart.run(10_000), "alice", "wrong");
        assertEquals(LoginActivity.class, screen.getClass());
        TextView error = screen.findViewById(R.id.tvError);
        // The suffix reads failures over the allowed total, so the first wrong password must give
        // (1/5); the message argument puts the actual error text in a failure report.
        assertTrue(error.getText().toString(), error.getText().toString().endsWith("(1/5)"));
    }

    @Test
    @AppTestRunner.WithoutAgent
    public void twoFactorAccountSignsInWithTheMailedCode() throws Exception {
        Activity login = openMailVerification();
        assertEquals(PassCodeTypesActivity.class, verify(login, server.lastMailedCode()).getClass());
    }

    @Test
    @AppTestRunner.WithoutAgent
    public void wrongTwoFactorCodeIsRefused() throws Exception {
        Activity login = openMailVerification();
        // Adds one to the mailed code and wraps within six digits, so the result always differs
        // from it: "012345" gives "012346", and "999999" gives 1000000 % 1000000 = 0, printed as
        // "000000".
        String wrong = String.format("%06d", (Integer.parseInt(server.lastMailedCode()) + 1) % 1_000_000);
        assertEquals(LoginActivity.class, verify(login, wrong).getClass());
        // A refused two-factor code counts against three tries, where a password counts against
        // five.
        assertTrue(AppStart.visibleTexts(login).contains(login.getString(R.string.incorrect_code) + " (1/3)"));
    }

    /** a code tapped in offline is verified, not replaced by a new one, when the alert's OK, tapped again while still offline, is tapped back online. */
    @Test
    @AppTestRunner.WithoutAgent
    public void twoFactorCodeEnteredOfflineIsVerifiedOnRetry() throws Exception {
        Activity login = openMailVerification();
        ConnectivityManager network = (ConnectivityManager) login.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the same object can be restored; setting null makes
        // the device look offline to anything asking the ConnectivityManager.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // The returned screen is ignored; the tap goes out while offline and raises the alert
        // whose OK button is used below.
        verify(login, server.lastMailedCode());
        AppStart.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton)); // still offline: asked again
        AppStart.follow(login, 1000);
        // The code typed while offline is still the one read from the server before, so reaching
        // the lock setup after this OK shows it was kept for the retry.
        shadowOf(network).setActiveNetworkInfo(online);
        AppStart.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton));
        assertEquals(PassCodeTypesActivity.class, AppStart.follow(login, 5000).getClass());
    }

    /** Bob (two-factor, on a device without the SSO agent) signs in and picks the mail code. */
    private static Activity openMailVerification() throws Exception {
        // signIn leaves bob on the login activity, where the mail-verification option is clicked;
        // the screen reached after that is returned for code entry.
        Activity login = AppStart.reachable(AppStart.signIn(AppStart.run(10_000), "bob", "Passw0rd!"));
        AppStart.click(login.findViewById(R.id.clMailVerification));
        return AppStart.reachable(AppStart.follow(login, 2000));
    }

    /**
     * Types the code and presses the verify button, returning the screen follow yields so callers
     * can compare its class: PassCodeTypesActivity on success, LoginActivity on refusal.
     */
    private static Activity verify(Activity login, String code) throws Exception {
        ((EditText) login.findViewById(R.id.etVerificationCode)).setText(code);
        AppStart.click(login.findViewById(R.id.btVerifiedEnabled));
        return AppStart.follow(login, 5000);
    }

    @Test
    public void deviceLimitReplacesTheOldestDeviceAndSignsIn() throws Exception {
        Activity login = AppStart.signIn(AppStart.run(10_000), "carol", "Passw0rd!");
        // The latest dialog's decor view is the root searched for the device-limit message and for
        // the bottom sheet.
        android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppStart.visibleTexts(dialog).contains(login.getString(R.string.device_count_exceed_message)));
        // With an empty list as the expected value, the check passes only when unreachable reports
        // nothing for the sheet's design_bottom_sheet view.
        assertEquals(java.util.List.of(), AppStart.unreachable(dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)));
        // Confirming this dialog is what lets carol through to the lock setup.
        AppStart.click(dialog.findViewById(R.id.dialogPositiveButton));
        assertEquals(PassCodeTypesActivity.class, AppStart.follow(login, 5000).getClass());
    }

    /** Alice identifies herself, types the mailed code, sets a new password and signs in with it. */
    @Test
    public void forgottenPasswordIsResetWithTheMailedCodeAndThenSignsIn() throws Exception {
        Activity login = AppStart.reachable(AppStart.run(10_000));
        // The reset flow opens on the same activity, so every later findViewById still goes
        // through login.
        AppStart.click(login.findViewById(R.id.findPassword));
        AppStart.reachable(AppStart.follow(login, 1000));
        ((EditText) login.findViewById(R.id.pwdInputEditTextViewFwd)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.idInputEditTextViewFwd)).setText("alice");
        AppStart.click(login.findViewById(R.id.oktextview));
        AppStart.reachable(AppStart.follow(login, 2000));
        ((EditText) login.findViewById(R.id.etVerificationCode)).setText(server.lastMailedCode());
        AppStart.click(login.findViewById(R.id.okButton));
        AppStart.reachable(AppStart.follow(login, 2000));
        ((EditText) login.findViewById(R.id.enterthepassword)).setText("N3w-pass!");
        // btnNext is pressed twice, once after the new password and once after its confirmation,
        // each time on the screen the previous follow reached.
        AppStart.click(login.findViewById(R.id.btnNext));
        AppStart.reachable(AppStart.follow(login, 1000));
        ((EditText) login.findViewById(R.id.pwdInputEditTextViewConfirm)).setText("N3w-pass!");
        AppStart.click(login.findViewById(R.id.btnNext));
        Activity again = AppStart.follow(login, 3000);
        // The screen after the reset is signed in with the new password, and reaching the lock
        // setup shows the reset took effect.
        assertEquals(PassCodeTypesActivity.class, AppStart.signIn(again, "alice", "N3w-pass!").getClass());
    }

    /** The SSO agent has alice signed in; the app signs her in with the agent's token, without its login form. */
    @Test
    public void userSignedInToTheSsoAgentIsSignedInThroughIt() throws Exception {
        // loginId is a static field, so the finally block resets it to keep the value from
        // outliving this test.
        sso.agent.LockCipherService.loginId = "alice@example.com";
        try {
            // No credentials are typed here; reaching the lock setup comes from the loginId set
            // above.
            assertEquals(PassCodeTypesActivity.class, AppStart.run(10_000).getClass());
        } finally {
            sso.agent.LockCipherService.loginId = null;
        }
    }
}
