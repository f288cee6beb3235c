/*
 * Robolectric tests of NotificationUtils against a started MainActivity. They cover how a JSON or
 * byte payload becomes a notification's title, text and channel, and how a stored voice switch
 * changes the channel and its sound. They also check the fixed starting-up notification, the
 * notifications-enabled check and the settings screen opened to ask for permission.
 */
package com.elnora.ydp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.net.Uri;
import android.provider.Settings;

import com.ckr.network.entity.PushResult;
import com.elnora.ydp.MainActivity;
import com.elnora.ydp.R;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPendingIntent;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {

    /**
     * businessType 100 is what yields channel ydp_100_true and the notification_100 sound in the
     * first test.
     */
    private static final String ORDER = "{\"title\":\"订单\",\"description\":\"新订单 A001\",\"data\":{\"businessType\":100}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private Activity activity;

    /**
     * Runs before each test; MainActivity's onCreate initializes MMKV, which the MMKV calls in
     * these tests depend on.
     */
    @Before
    public void startTheApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Looks up the notification posted with id 0 and no tag; each send replaces it, so a read
     * after each send sees that send's notification.
     */
    private Notification shown() {
        return shadowOf(notifications).getNotification(0);
    }

    /**
     * valueOf turns a missing extra into the text "null" instead of throwing.
     */
    private String text(String key) {
        return String.valueOf(shown().extras.getCharSequence(key));
    }

    /**
     * A channel's sound is a resource URI ending in a numeric id, which is mapped back to its
     * entry name.
     */
    private String soundOf(String channelId) {
        Uri sound = notifications.getNotificationChannel(channelId).getSound();
        return app.getResources().getResourceEntryName(Integer.parseInt(sound.getLastPathSegment()));
    }

    @Test
    public void aBusinessPushShowsOnItsOwnChannelWithItsSoundAndTapsThroughToTheReceiver() {
        NotificationUtils.sendMessage(app, ORDER);

        assertEquals("YDP-订单", text(Notification.EXTRA_TITLE));
        assertEquals("新订单 A001", text(Notification.EXTRA_TEXT));
        // The channel id is ydp_, then the business type, then _, then the voice flag; here the
        // flag is true because no switch is stored.
        assertEquals("ydp_100_true", shown().getChannelId());
        assertEquals("notification_100", soundOf("ydp_100_true"));
        ShadowPendingIntent tap = shadowOf(shown().contentIntent);
        assertTrue(tap.isBroadcast());
        assertEquals(PushMsgBroadcastReceiver.class.getName(), tap.getSavedIntent().getComponent().getClassName());
        PushResult pushResult = (PushResult) tap.getSavedIntent().getSerializableExtra(NotificationUtils.PUSH_MESSAGE_ENTITY);
        assertEquals(Integer.valueOf(100), pushResult.getData().getBusinessType());
    }

    @Test
    public void voiceSwitchedOffGivesAVibratingChannelWithoutTheBusinessSound() {
        // Storing 1 under the business type's key "100" switches its voice off: the channel
        // becomes ydp_100_false, which vibrates and uses the system default sound.
        MMKV.defaultMMKV().encode("100", 1);
        NotificationUtils.sendMessage(app, ORDER);
        NotificationChannel channel = notifications.getNotificationChannel("ydp_100_false");
        assertTrue(channel.shouldVibrate());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, channel.getSound());

        // Once "1000" is also 1, the same payload goes to ydp__false, with the business-type part
        // left empty.
        MMKV.defaultMMKV().encode("1000", 1);
        NotificationUtils.sendMessage(app, ORDER);
        assertEquals("ydp__false", shown().getChannelId());
    }

    @Test
    public void aPushWithoutDataOrBusinessTypeAndTextThatIsNotJsonUseTheDefaultSound() {
        // With no data, the business-type part is empty, giving channel ydp__true and the
        // notification_default sound.
        NotificationUtils.sendMessage(app, "{\"title\":\"公告\",\"description\":\"今天休息\"}");
        assertEquals("ydp__true", shown().getChannelId());
        assertEquals("notification_default", soundOf("ydp__true"));

        // A data object without businessType also falls back to the default sound; only the sound
        // is checked here, not the channel id.
        NotificationUtils.sendMessage(app, "{\"title\":\"公告\",\"description\":\"无类型\",\"data\":{\"orderType\":1}}");
        assertEquals("无类型", text(Notification.EXTRA_TEXT));
        assertEquals("notification_default", soundOf(shown().getChannelId()));

        // Text that is not JSON is shown whole as the text, and the title is just the YDP- prefix.
        NotificationUtils.sendMessage(app, "not json {");
        assertEquals("YDP-", text(Notification.EXTRA_TITLE));
        assertEquals("not json {", text(Notification.EXTRA_TEXT));
        assertEquals("ydp__true", shown().getChannelId());
    }

    @Test
    public void theBytePayloadIsDecodedAsUtf8() {
        // The byte[] overload returns true here and decodes the bytes as UTF-8, so non-ASCII text
        // arrives intact.
        assertTrue(NotificationUtils.sendMessage(app, ORDER.getBytes(StandardCharsets.UTF_8)));
        assertEquals("新订单 A001", text(Notification.EXTRA_TEXT));
    }

    @Test
    public void fakeNotifyShowsStartingUpOnChannelYdp() {
        NotificationUtils.fakeNotify(app, R.drawable.ic_logo_2, "YDP");
        assertEquals("ydp", shown().getChannelId());
        assertEquals("YDP", text(Notification.EXTRA_TITLE));
        assertEquals("启动中", text(Notification.EXTRA_TEXT));
    }

    @Test
    public void isNotificationEnabledFollowsTheAppOp() {
        assertTrue(NotificationUtils.isNotificationEnabled(app));
        // Sets op 11 to MODE_IGNORED for this app's uid and package, after which the check must
        // read false.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(11, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(NotificationUtils.isNotificationEnabled(app));
    }

    @Test
    public void requestNotificationPermissionOpensTheAppsNotificationSettings() {
        NotificationUtils.requestNotificationPermission(activity);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Expects a start for result with request code 126, and an intent for the app's
        // notification settings that carries the package under both the android.provider extra and
        // the app_package extra.
        assertEquals(126, started.requestCode);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", started.intent.getAction());
        assertEquals(app.getPackageName(), started.intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertEquals(app.getPackageName(), started.intent.getStringExtra("app_package"));
    }
}
