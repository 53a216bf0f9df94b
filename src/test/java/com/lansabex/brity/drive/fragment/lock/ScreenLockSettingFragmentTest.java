/*
 * Signs in with a PIN lock against a stub Drive server, reaches Screen lock settings through a
 * shared helper, and changes the lock. One test changes the PIN, then turns the lock off, showing
 * that only the new PIN is accepted and that the next start skips the lock. The other switches to
 * a letter passcode through the data-bound form and checks that the next start asks for it.
 */
package com.lansabex.brity.drive.fragment.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ToggleButton;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.drive.databinding.CodeInputBinding;
import app.drive.databinding.ResetPasswordBaseBinding;
import app.lock.createpassword.PasscodeFragment;
import com.lansabex.brity.drive.AppStart;
import com.lansabex.brity.drive.AppTestRunner;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.activity.auth.passcode.LockActivity;
import com.lansabex.brity.drive.activity.home.DashboardActivity;
import com.lansabex.brity.drive.data.base.MorePopupModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import stubs.server.DriveServer;

/** The screen-lock settings (More menu, Settings, Screen lock) change the passcode, turn the lock off, change its type. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ScreenLockSettingFragmentTest {
    /** From the start: signs in with a PIN lock, leaves the tutorial, opens Screen lock in the More menu's Settings. */
    public static Activity toScreenLockSettings() throws InterruptedException {
        Activity screen = AppStart.toDashboard("alice", "Passw0rd!", "135790");
        AppStart.click(screen.findViewById(R.id.btnClose));
        screen = AppStart.follow(screen, 2000);
        AppStart.click(screen.findViewById(R.id.ivMore)); // the More menu, then its Settings
        // Walks every item in the More popup's adapter and clicks each one whose MorePopupModel
        // title equals the Settings string; the loop does not stop at the first match.
        ListPopupWindow menu = ((DashboardActivity) screen).getPopupWindow();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (screen.getString(R.string.settings).equals(((MorePopupModel) items.getItem(i)).getTitle())) menu.performItemClick(i);
        }
        screen = AppStart.follow(screen, 2000);
        AppStart.click(AppStart.reachable(screen).findViewById(R.id.screenLockSettings));
        return AppStart.reachable(AppStart.follow(screen, 2000));
    }

    /** Taps the pin on the lock screen's keys, by the digits they show. */
    public static Activity unlock(Activity lock, String pin) throws InterruptedException {
        // Each digit is tapped by the text its key shows, so the order of the keys on screen does
        // not matter.
        for (char digit : pin.toCharArray()) AppStart.tap(lock.getWindow().getDecorView(), String.valueOf(digit));
        return AppStart.follow(lock, 3000);
    }

    @Test @AppTestRunner.WithoutAgent
    public void changePasscodeThenTurnLockOff() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            Activity screen = toScreenLockSettings();
            ToggleButton toggle = screen.findViewById(R.id.screenLockToggleButton);
            // The lock starts on, from the PIN given at sign-in.
            assertTrue(toggle.isChecked());

            AppStart.click(screen.findViewById(R.id.screenLockPassword)); // current PIN, then the new one twice
            screen = unlock(AppStart.follow(screen, 2000), "135790");
            // Two rounds: the new PIN is typed once, then again to confirm, with a pause after
            // each.
            for (int round = 0; round < 2; round++) {
                for (char digit : "246802".toCharArray()) AppStart.tap(screen.getWindow().getDecorView(), String.valueOf(digit));
                screen = AppStart.follow(screen, 1500);
            }

            AppStart.click(toggle); // turning the lock off asks for the PIN: the old one no longer does
            // After 135790 the screen is still LockActivity; only 246802 then reaches the
            // dashboard, which proves the new PIN was saved.
            Activity lock = unlock(AppStart.follow(screen, 2000), "135790");
            assertEquals(LockActivity.class, lock.getClass());
            assertEquals(DashboardActivity.class, unlock(lock, "246802").getClass());
            assertFalse(toggle.isChecked());
            // AppStart.run starts the app again; landing straight on the dashboard shows the lock
            // stayed off.
            assertEquals(DashboardActivity.class, AppStart.run(10_000).getClass()); // no lock at the next start
        } finally {
            server.stop();
        }
    }

    @Test @AppTestRunner.WithoutAgent
    public void changeTypeToLetterPasscode() throws Exception {
        DriveServer server = DriveServer.start();
        System.setProperty("server.url", server.url());
        try {
            Activity screen = toScreenLockSettings();
            AppStart.click(screen.findViewById(R.id.screenLockType)); // the PIN, then letters and numbers
            Activity types = unlock(AppStart.follow(screen, 2000), "135790");
            AppStart.click(types.findViewById(R.id.tvLetterChar));
            Activity create = AppStart.follow(types, 2000);
            // The form's binding is taken from the first fragment's root view, so its fields and
            // button are used directly rather than found by id.
            ResetPasswordBaseBinding form = DataBindingUtil.getBinding(onlyFragment(create).requireView());
            form.confirmPasswordInput.setText("ab12cd"); // entered, then confirmed
            // secondaryButton is clicked after each field, once for each of the two entries.
            AppStart.click(form.secondaryButton);
            form.newPasswordInput.setText("ab12cd");
            AppStart.click(form.secondaryButton);
            AppStart.follow(create, 3000);

            Activity lock = AppStart.run(10_000); // the next start asks for the letter passcode
            Fragment asked = onlyFragment(lock);
            // The first fragment on the lock screen of the new start must be the passcode entry.
            assertTrue(asked instanceof PasscodeFragment);
            CodeInputBinding code = DataBindingUtil.getBinding(asked.requireView());
            code.etCodeInputSet.setText("ab12cd");
            AppStart.click(code.confirmButton);
            // The same letter passcode unlocks to the dashboard, so the type change was saved.
            assertEquals(DashboardActivity.class, AppStart.follow(lock, 3000).getClass());
        } finally {
            server.stop();
        }
    }

    /**
     * Takes the first fragment the support manager holds; with none, get(0) throws
     * IndexOutOfBoundsException.
     */
    private static Fragment onlyFragment(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }
}
