package com.lansabex.brity.drive.service.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.lansabex.brity.drive.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** K5: the "DEV" / other broadcast switches the server type that IofficeProvider's /server answers. */
@RunWith(AppTestRunner.class)
public class NetworkTargetChangeReceiverTest {

    @Test
    public void broadcastSwitchesServerReadBackThroughProvider() {
        Application app = RuntimeEnvironment.getApplication();
        Uri server = Uri.parse("content://com.samsung.sds.ioffice/server");

        app.sendBroadcast(new Intent("STAGING"));
        shadowOf(Looper.getMainLooper()).idle();
        String staging = app.getContentResolver().getType(server);
        assertEquals("com.lansabex.brity.drive.activity.common.BaseIntroActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        app.sendBroadcast(new Intent("DEV"));
        shadowOf(Looper.getMainLooper()).idle();
        String dev = app.getContentResolver().getType(server);
        assertNotEquals(staging, dev);

        app.sendBroadcast(new Intent("STAGING"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(staging, app.getContentResolver().getType(server));
    }
}
