package com.lansabex.brity.drive.service.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lansabex.brity.drive.activity.common.CompatibilityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.lansabex.brity.drive.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** K3: another app's REQ_FOLDER broadcast reaches CompatibilityActivity with its action (the answer side needs the Application). */
@RunWith(AppTestRunner.class)
public class ExternalBroadcastReceiverTest {

    @Test
    public void folderRequestOpensCompatibilityActivity() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.lansabex.brity.action.REQ_FOLDER").putExtra("caller", "x"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CompatibilityActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.lansabex.brity.action.REQ_FOLDER", started.getAction());
        assertEquals("x", started.getStringExtra("caller"));
    }
}
