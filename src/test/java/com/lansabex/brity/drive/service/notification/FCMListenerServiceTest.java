package com.lansabex.brity.drive.service.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.lansabex.brity.drive.activity.home.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lansabex.brity.drive.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message becomes a notification that opens the dashboard's notifications page. */
@RunWith(AppTestRunner.class)
public class FCMListenerServiceTest {

    @Test
    public void pushMessageShowsNotificationOpeningNotificationsPage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Bundle data = new Bundle();
        data.putString("firstNotiMsg", "first");
        data.putString("secondNotiMsg", "Bob shared a file with you");
        Robolectric.buildService(FCMListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Bob shared a file with you", shadowOf(notification).getContentText().toString());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DashboardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("from_notification", opened.getStringExtra("configType"));
    }
}
