/*
 * Each test broadcast carries only an action name; "DEV" selects the DEV server and any other
 * action the STAGING one. After each send the main looper is idled so the receiver runs before
 * ServerConfig and the content provider's /server answer are read. Going STAGING, DEV, STAGING
 * checks the switch works both ways; the first switch also starts BaseIntroActivity.
 */
package com.lansabex.brity.drive.service.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.network.api.ServerConfig;
import com.lansabex.brity.drive.network.base.ServerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.lansabex.brity.drive.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "DEV" broadcast selects the DEV server, any other the STAGING one; IofficeProvider's /server answers its address. */
@RunWith(AppTestRunner.class)
public class NetworkTargetChangeReceiverTest {

    @Test
    public void broadcastSwitchesServerReadBackThroughProvider() {
        Application app = RuntimeEnvironment.getApplication();
        // The provider answers getType on this URI with the selected server's address.
        Uri server = Uri.parse("content://com.samsung.sds.ioffice/server");

        app.sendBroadcast(new Intent("STAGING"));
        // Runs the receiver and the work it posts before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServerType.STAGING, ServerConfig.INSTANCE.getServerType());
        assertEquals("http://203.0.113.10", app.getContentResolver().getType(server));
        // Only the first switch's started activity is checked.
        assertEquals("com.lansabex.brity.drive.activity.common.BaseIntroActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        app.sendBroadcast(new Intent("DEV"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServerType.DEV, ServerConfig.INSTANCE.getServerType());
        assertEquals("http://203.0.113.20", app.getContentResolver().getType(server));

        // Switching back shows the selection is not kept from the first broadcast.
        app.sendBroadcast(new Intent("STAGING"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServerType.STAGING, ServerConfig.INSTANCE.getServerType());
        assertEquals("http://203.0.113.10", app.getContentResolver().getType(server));
    }
}
