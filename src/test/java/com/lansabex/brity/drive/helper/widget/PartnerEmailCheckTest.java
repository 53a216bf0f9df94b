package com.lansabex.brity.drive.helper.widget;

import static org.junit.Assert.assertFalse;

import android.graphics.Rect;
import android.view.View;

import com.lansabex.brity.drive.fragment.addRegisterPartner.RegPartnerAccFragment;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.lansabex.brity.drive.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** G9: the partner form's e-mail field refuses an address as DriveEditText checks it when focus leaves the field. */
@RunWith(AppTestRunner.class)
public class PartnerEmailCheckTest {

    @Test
    public void invalidPartnerEmailIsRefused() throws Exception {
        DriveEditText field = new DriveEditText(RuntimeEnvironment.getApplication());
        field.setFragmentType(new RegPartnerAccFragment());
        field.setEmailValidateRequired(true);
        Method leave = DriveEditText.class.getDeclaredMethod("onFocusChanged", boolean.class, int.class, Rect.class);
        leave.setAccessible(true);
        // An accepted address would go on to the server check (emailActionAfterNonFocus) and fail here.
        for (String email : new String[] {"", "dave@partner", "dave.partner.example", "dave@partner.c0m"}) {
            field.setEmailVerifiedConfirm(true);
            field.setText(email);
            leave.invoke(field, false, View.FOCUS_DOWN, null);
            assertFalse(email, field.getEmailVerified());
        }
    }
}
