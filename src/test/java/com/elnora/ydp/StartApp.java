/*
 * A manual Robolectric run that prints what the app does at start. It sets the device brand from
 * -Dbrand and builds an AppServer for the push server address, then starts MainActivity and, if
 * -Dpayload is given, posts it as a push. Next it lists the channels and active notifications,
 * taps the newest notification and counts the bindings the server received. The server is stopped
 * in finally, so it is stopped even when a step throws.
 */
package com.elnora.ydp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.ckr.network.entity.PushResult;
import com.elnora.ydp.push.NotificationUtils;
import com.elnora.ydp.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * Runs the app under Robolectric, its host here: the README's start command, kept out of the test
 * run. -Dbrand picks the device brand, -Dpayload is handed over as the push SDK would hand it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Must be set before setup, because MainActivity registers push for the current brand in
        // onCreate; without -Dbrand, Robolectric's own Build.BRAND is kept.
        ShadowBuild.setBrand(System.getProperty("brand", Build.BRAND));
        // Created before the activity starts, so it can receive the binding requests that starting
        // the activity sends.
        AppServer server = new AppServer(app.getString(R.string.push_server_url));
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            String payload = System.getProperty("payload");
            if (payload != null) {
                NotificationUtils.sendMessage(app, payload);
            }
            NotificationManager manager = app.getSystemService(NotificationManager.class);
            System.out.println("brand " + Build.BRAND + "\nnotification channels:");
            for (NotificationChannel channel : manager.getNotificationChannels()) {
                System.out.println("  " + channel.getId() + " | " + channel.getName() + " | sound " + channel.getSound());
            }
            System.out.println("notifications:");
            StatusBarNotification newest = null;
            for (StatusBarNotification shown : manager.getActiveNotifications()) {
                Notification notification = shown.getNotification();
                System.out.println("  " + notification.getChannelId() + " | "
                        + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
                // With >=, a notification that has the same post time as the current newest
                // replaces it, so ties go to the last one listed.
                if (newest == null || shown.getPostTime() >= newest.getPostTime()) {
                    newest = shown;
                }
            }
            if (newest != null) {
                newest.getNotification().contentIntent.send();
                shadowOf(Looper.getMainLooper()).idle();
                Intent opened = shadowOf(app).getNextStartedActivity();
                // Starts MainActivity again with the intent the tap produced, as the system would.
                Robolectric.buildActivity(MainActivity.class, opened).setup();
                PushResult pushResult = (PushResult) opened.getSerializableExtra(NotificationUtils.PUSH_MESSAGE_ENTITY);
                System.out.println("tap opened " + opened.getComponent().getClassName() + " with PushResult "
                        + (pushResult == null ? "null" : "title " + pushResult.getTitle()
                        + ", description " + pushResult.getDescription()));
            }
            int bindings = 0;
            // Waits up to 2000 ms for each binding; the loop ends at the first wait that returns
            // null.
            while (server.nextBinding(2000) != null) {
                bindings++;
            }
            System.out.println("app server received " + bindings + " push binding(s), each printed above");
        } finally {
            server.stop();
        }
    }
}
