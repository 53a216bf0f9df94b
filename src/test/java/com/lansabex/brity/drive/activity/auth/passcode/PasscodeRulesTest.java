package com.lansabex.brity.drive.activity.auth.passcode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lansabex.brity.drive.AppTestRunner;

/** The letter-passcode rules (app.crash.Constants + InitBaseActivity.validatePasscode) refuse weak codes. */
@RunWith(AppTestRunner.class)
public class PasscodeRulesTest {

    @Test
    public void weakPasscodesAreRefused() {
        PassCodeActivity activity = Robolectric.buildActivity(PassCodeActivity.class).get();
        assertTrue(activity.validatePasscode("ab12cd"));
        assertFalse(activity.validatePasscode("abc123"));   // ascending run of three digits
        assertFalse(activity.validatePasscode("aaa1bc"));   // three equal characters
        assertFalse(activity.validatePasscode("abcdef"));   // no digit
        assertFalse(activity.validatePasscode("a1b2c"));    // shorter than six
        assertFalse(activity.validatePasscode("a1b2c3d4e5f6g")); // longer than twelve
    }
}
