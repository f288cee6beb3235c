/*
 * Turns push payloads into system notifications and checks or opens the app's notification
 * settings. Raw bytes are decoded to a string, parsed into a PushResult and attached to a
 * broadcast PendingIntent for PushMsgBroadcastReceiver. notify then picks a sound and a channel id
 * from the push's business type and two MMKV flags, and posts under id 0. The permission checks
 * read hidden framework members by reflection, and each falls back to a fixed answer when a
 * reflective step throws. The channel-pruning helpers need Android 8.0 and work only on this app's
 * own channels and active notifications.
 */
package com.elnora.ydp.push;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.ckr.common.util.MMKVHelper;
import com.ckr.common.util.Utils;
import com.ckr.network.entity.PushResult;
import com.ckr.network.util.JacksonEngine;
import com.elnora.ydp.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class NotificationUtils {
    /**
     * Extra key under which sendMessage attaches the parsed PushResult to the broadcast intent
     * that the notification fires when tapped.
     */
    public static final String PUSH_MESSAGE_ENTITY = "push_message_entity";
    private static final String PUSH_NOTIFICATION_BROADCAST = "push_notification_broadcast";

    private static final String CHANNEL_ID = "ydp";
    private static final String CHANNEL_NAME = "ydp";
    //订单
    public static final String VOICE_CUSTOMER_ORDER = "voice_customer_order";
    public static final String VOICE_MEMBER_ORDER = "voice_member_order";
    public static final String VOICE_BUSINESS_OPPORTUNITY = "voice_business_opportunity";

    /**
     * Decodes the payload as UTF-8 and hands it to the String overload. It returns false only when
     * the decode throws UnsupportedEncodingException; exceptions from parsing or posting propagate
     * to the caller.
     */
    public static boolean sendMessage(Context context, byte[] msgs) {
        boolean result = false;
        try {
            String msg = new String(msgs, "UTF-8");
            sendMessage(context, msg);
            result = true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The parsed entity is used twice: it travels in the tap intent, and it picks the title, the
     * text and the sound through notify. Every post here uses id 0, so each push replaces the one
     * before it in the status bar.
     */
    public static void sendMessage(Context context, String string) {
        PushResult pushResult = JacksonEngine.fromJson(string, PushResult.class);
        // An explicit component plus a fixed action, so the tap reaches only
        // PushMsgBroadcastReceiver inside this app.
        Intent intent = new Intent(context, PushMsgBroadcastReceiver.class);
        intent.setAction(PUSH_NOTIFICATION_BROADCAST);
        intent.putExtra(PUSH_MESSAGE_ENTITY, pushResult);
        // Every call uses request code 0 with the same component and action, so each new
        // PendingIntent matches the earlier one, and FLAG_UPDATE_CURRENT replaces the earlier one's
        // extras with these.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // When parsing yields null, the raw string is shown as both ticker and text under the
        // title "app name-", and notify gets a null entity, which selects the default-sound path.
        if (pushResult == null) {
            NotificationUtils.notify(context,
                    R.drawable.ic_logo_2,
                    context.getResources().getString(R.string.app_name) + "-" ,
                    string,
                    string, pendingIntent, 0, true, true, true,null);

        } else {

            NotificationUtils.notify(context,
                    R.drawable.ic_logo_2,
                    context.getResources().getString(R.string.app_name) + "-" + pushResult.getTitle(),
                    pushResult.getDescription(),
                    pushResult.getDescription(), pendingIntent, 0, true, true, true,pushResult);

        }

    }


    /**
     * 弹通知
     */
    public static void notify(Context context, int smallIconId, String contentTitle, String ticker, String contentText, PendingIntent pendingIntent, int id, boolean lights, boolean vibrate, boolean sound,PushResult pushResult) {
        // The bundled default tone is the fallback. If building its URI throws, soundUri stays
        // null, and a null sound set on the channel or builder means no custom sound.
        Uri soundUri=null;
        try {
             //默认通知声音
            soundUri = Uri.parse("android.resource://" + Utils.getPackageName(context) + "/raw/" + R.raw.notification_default);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // businessId and isDefault together form the channel id below. They default to empty and
        // false, which is the result when the key-"1000" flag equals 1.
        String businessId ="";
        boolean isDefault =false;
        if(pushResult!=null){
            PushResult.Data data = pushResult.getData();
            if(data!=null){
                data.getOrderType();
                data.getType();
                Integer businessType = data.getBusinessType();

                // A global switch read from MMKV. When it holds 1 the whole per-type block is
                // skipped, so businessId stays "" and isDefault stays false, giving channel
                // "ydp__false".
                int isSetNotificationVoice = MMKVHelper.getInt("1000", 0);
                if (isSetNotificationVoice != 1) {
                    // A per-type flag keyed by the business type's decimal string, for example
                    // "100". A stored 0, or no stored value, makes isDefault true, so the
                    // type-specific sound goes on the channel.
                    int isDefaultVoice = MMKVHelper.getInt(businessType + "", 0);
                    if (isDefaultVoice == 0) {//是否开启默认声音
                        isDefault=true;
                    }

                    // String concatenation turns a null business type into "null", so a push
                    // without one gets channel "ydp_null_true" or "ydp_null_false", depending on
                    // the MMKV key "null".
                    businessId=businessType+"";

                    // -1 means no case matched, or the push had no business type. Resource ids are
                    // positive, so the check below keeps the fallback sound in that case.
                    int resId =-1;
                    switch (businessType == null ? -1 : businessType) {
                        case 100://收到新订单
                            resId=R.raw.notification_100;

                            break;
                        case 101://用户订单审核通知
                            resId=R.raw.notification_101;
                            break;
                        case 102:
                            resId=R.raw.notification_102;

                            break;
                        case 103:
                            resId=R.raw.notification_103;

                            break;
                        case 104:
                            resId=R.raw.notification_104;

                            break;
                        case 105:
                            resId=R.raw.notification_105;

                            break;
                        case 109://退单通知
                            resId=R.raw.notification_109;

                            break;
                    }

                    if (resId>0) {
                        soundUri = Uri.parse("android.resource://" + Utils.getPackageName(context) + "/raw/" + resId);
                    }

                }

            }else{
                // A push with no data, like an unparsed one, always takes the default-sound path
                // with an empty businessId, which gives channel "ydp__true".
                isDefault=true;
            }

        }else{
            isDefault=true;
        }

        //设置通知
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // createNotificationChannel leaves an existing channel's sound unchanged, so the business
        // type and the default flag are encoded in the id. Each combination gets its own channel,
        // for example "ydp_109_true" for refunds with the refund tone.
        String CHANNEL_ID = "ydp_"+businessId+"_"+isDefault;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_NAME = "ydp_"+businessId+"_"+isDefault;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            // Only default-flag channels carry the chosen sound URI. The others keep the system
            // default sound and enable vibration.
            if(isDefault){
                mChannel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }else{
                mChannel.enableVibration(true);
            }
            notifyMgr.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // The lights blink blue, 5000 ms on and 500 ms off. Priority affects only pre-8.0 devices,
        // where channels do not exist and the builder settings decide the alert.
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS).setPriority(Notification.PRIORITY_HIGH).setTicker(ticker).setLights(Color.BLUE, 5000, 500)
                .setAutoCancel(true)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent).setSmallIcon(smallIconId);

        // On this path the custom sound is also set on the builder, so devices below 8.0, which
        // ignore channels, play the same tone.
        if(isDefault){
            mBuilder.setSound(soundUri);
            notifyMgr.notify(id, mBuilder.build());
        }else{
            // The flags are OR-ed into the built Notification, so they add the system default
            // lights, vibration and sound to DEFAULT_LIGHTS from the builder. sendMessage passes
            // true for all three.
            Notification notification = mBuilder.build();
            if (lights)
                notification.defaults |= Notification.DEFAULT_LIGHTS;
            if (vibrate)
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            if (sound) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            notifyMgr.notify(id, notification);
        }






    }

    /**
     * Posts a plain "starting up" (启动中) notification on the fixed channel "ydp". It has no tap
     * intent and auto-cancels.
     */
    public static void fakeNotify(Context context, int smallIconId, String contentTitle) {
        String CHANNEL_ID = "ydp";

        //设置通知
        NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_NAME = "ydp";
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

            notifyMgr.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        String ticker = "";
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS).setPriority(Notification.PRIORITY_HIGH).setTicker(ticker)
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentTitle(contentTitle)
                .setContentText("启动中")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(smallIconId);
        Notification notification = mBuilder.build();

        // Id 0 is the same slot that sendMessage uses, so this notification and push notifications
        // replace one another.
        notifyMgr.notify(0, notification);

    }

    /**
     * 判断当前应用是否可以进行通知
     *
     * @param context
     * @return 通知权限状态
     */
    public static boolean isNotificationEnabled(Context context) {

        // Asks AppOpsManager, through the hidden checkOpNoThrow method and the hidden
        // OP_POST_NOTIFICATION constant, whether this uid and package may post notifications. It
        // returns true only for MODE_ALLOWED, and false when any reflective step throws.
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // OP_POST_NOTIFICATION is a static field, so Field.get ignores its argument and
            // returns the op code.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The names of hidden AppOpsManager members that the two app-ops checks look up by reflection.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    /**
     * 判断通知是否开启
     *
     * @param ctx
     * @return 通知是否开启
     */
    public static boolean areNotificationsEnabled(Context ctx) {
        // The compat answer is computed on every version but used only on 8.0 and later, where it
        // must agree with the per-package check.
        NotificationManagerCompat manager = NotificationManagerCompat.from(ctx);
        boolean isOpened = manager.areNotificationsEnabled();
        // Below 4.4 it always reports enabled. From 4.4 up to 7.1 only the app-ops check decides,
        // so a reflection failure there reports disabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //4.4 以下没有此功能
            return true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return isEnableV19(ctx);
        } else {
            //android 8.0 以上
            return isOpened && isEnableV26(ctx);
        }
    }

    //android 8.0 以下
    private static boolean isEnableV19(Context ctx) {
        // The same app-ops reflection as isNotificationEnabled, except that exceptions are
        // swallowed silently. It returns false whenever the op cannot be read.
        AppOpsManager mAppOps = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = ctx.getApplicationInfo();
        String pkg = ctx.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            int value = (Integer) opPostNotificationValue.get(Integer.class);
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            //NoSuchFieldException       NoSuchMethodException           InvocationTargetException   IllegalAccessException   ClassNotFoundException
        }
        return false;
    }

    //android 8.0 以上
    @TargetApi(Build.VERSION_CODES.O)
    private static boolean isEnableV26(Context ctx) {
        // Calls the hidden getService on NotificationManager, then
        // areNotificationsEnabledForPackage(pkg, uid) on the returned binder proxy. Any failure
        // returns true, so the compat result in areNotificationsEnabled then decides alone.
        ApplicationInfo mApplicationInfo = ctx.getApplicationInfo();
        String pkg = ctx.getApplicationContext().getPackageName();
        int uid = mApplicationInfo.uid;
        try {
            NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            Method sService = mNotificationManager.getClass().getDeclaredMethod("getService");
            sService.setAccessible(true);
            Object sINotificationManager = sService.invoke(mNotificationManager);

            Method method = sINotificationManager.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, Integer.TYPE);
            method.setAccessible(true);
            Object result = method.invoke(sINotificationManager, pkg, uid);
            // A non-Boolean result is treated as enabled, the same as a failure.
            if (result instanceof Boolean) {
                return (Boolean) result;
            } else {
                return true;
            }
        } catch (Exception e) {
        }

        return true;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private static void deleteNoNumberNotification(NotificationManager notificationManager, String channelId) {
        // Prunes channels only once 5 or more exist. The given channelId is kept even when it has
        // no active notification.
        List<NotificationChannel> notifications = notificationManager.getNotificationChannels();
        if (notifications != null && notifications.size() >= 5) {
            for (NotificationChannel notification : notifications) {
                // Only channels with exactly zero active notifications are deleted. A count of -1
                // from getNotificationNumbers keeps the channel.
                if (null != notification.getId() && !notification.getId().equals(channelId) && NotificationUtils.getNotificationNumbers(notificationManager, notification.getId()) == 0) {
                    notificationManager.deleteNotificationChannel(notification.getId());
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private static int getNotificationNumbers(NotificationManager notificationManager, String
            channelId) {
        // Returns -1 for a null manager or an empty id, which callers can tell apart from a real
        // count of 0.
        if (null == notificationManager || TextUtils.isEmpty(channelId))
            return -1;

        int cnt = 0;
        // getActiveNotifications lists only this app's posted notifications, so the count is how
        // many of them are currently showing in that channel.
        StatusBarNotification[] list = notificationManager.getActiveNotifications();
        for (StatusBarNotification statusBarNotification : list) {
            Notification notification = statusBarNotification.getNotification();
            if (null != notification && channelId.equals(notification.getChannelId()))
                cnt++;

        }

        return cnt;
    }




    /**
     * 打开通知设置界面
     *
     * @param activity
     */
    public static void requestNotificationPermission(Activity activity) {

        // From 5.0 it opens the app's notification settings page. Both the platform extra key and
        // the plain app_package and app_uid keys carry the package and uid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            String packageName = activity.getPackageName();
            int uid = activity.getApplicationInfo().uid;
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
            intent.putExtra("android.provider.extra.CHANNEL_ID", uid);
            intent.putExtra("app_package", packageName);
            intent.putExtra("app_uid", uid);
            // Request code 126 lets the activity's onActivityResult recognise the return from the
            // settings screen.
            activity.startActivityForResult(intent, 126);
        } else {
            // Below 5.0 there is no notification settings action, so the general app details page
            // for this package is opened instead.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));

            activity.startActivityForResult(intent, 126);
        }

    }

}
