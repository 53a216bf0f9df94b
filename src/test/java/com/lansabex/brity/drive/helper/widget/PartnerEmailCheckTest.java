package com.lansabex.brity.drive.helper.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import com.lansabex.brity.drive.R;
import com.lansabex.brity.drive.app.BaseApplication;
import com.lansabex.brity.drive.fragment.addRegisterPartner.RegPartnerAccFragment;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.lansabex.brity.drive.AppTestRunner;
import org.robolectric.Robolectric;

/** G9: the partner form's e-mail field checks an address as DriveEditText does when focus leaves the field. */
@RunWith(AppTestRunner.class)
public class PartnerEmailCheckTest {

    @Test
    public void partnerEmailIsCheckedWhenFocusLeavesTheField() throws Exception {
        // the interface system name the form's header shows, which the app reads from the configs after sign-in
        BaseApplication.Companion.setInterfaceSystemName002("Partner portal");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RegPartnerAccFragment screen = new RegPartnerAccFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        DriveEditText field = screen.requireView().findViewById(R.id.etPartnerEmailId);
        Method leave = DriveEditText.class.getDeclaredMethod("onFocusChanged", boolean.class, int.class, Rect.class);
        leave.setAccessible(true);
        // empty, and a domain whose part from the first dot holds a digit (the screen's own rule)
        for (String email : new String[] {"", "dave@partner.c0m"}) {
            field.setEmailVerifiedConfirm(true);
            field.setText(email);
            leave.invoke(field, false, View.FOCUS_DOWN, null);
            assertFalse(email, field.getEmailVerified());
        }
        field.setText("dave@partner.example");
        leave.invoke(field, false, View.FOCUS_DOWN, null);
        assertTrue(field.getEmailVerified());
    }
}
