/*
 * Robolectric tests that start MainActivity and check what that start sets up: the notification
 * channel group with its sound channels, and the tap path, in which a posted push reopens
 * MainActivity with its PushResult attached as an extra.
 */
package com.elnora.ydp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.ckr.network.entity.PushResult;
import com.elnora.ydp.push.NotificationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Test
    public void startMakesTheGroupAndTheSevenSoundChannels() {
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals("订单通知", notifications.getNotificationChannelGroup("workGroup_ydh").getName());
        // Each channel id is notification_ plus the number. Its sound URI ends in a numeric
        // resource id, which must map back to the same name; for example, 100 must resolve to the
        // resource notification_100.
        for (int number : new int[]{100, 101, 102, 103, 104, 105, 109}) {
            NotificationChannel channel = notifications.getNotificationChannel("notification_" + number);
            assertEquals("workGroup_ydh", channel.getGroup());
            int sound = Integer.parseInt(channel.getSound().getLastPathSegment());
            assertEquals("notification_" + number, app.getResources().getResourceEntryName(sound));
        }
    }

    @Test
    public void tappingAPushNotificationOpensTheAppWithItsPushResult() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        NotificationUtils.sendMessage(app, "{\"title\":\"订单\",\"description\":\"新订单 A001\"}");

        // Sends the posted notification's PendingIntent, a broadcast to PushMsgBroadcastReceiver.
        // Idling the main looper lets the receiver run and start the activity before the check.
        shadowOf(notifications).getNotification(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The extra survives the broadcast hop because the receiver copies it across unchanged as
        // a Serializable.
        PushResult pushResult = (PushResult) opened.getSerializableExtra(NotificationUtils.PUSH_MESSAGE_ENTITY);
        assertEquals("订单", pushResult.getTitle());
    }
}
