/*
 * Sets up push delivery for the current device. It creates one channel group with seven
 * sound-bearing channels, then starts the push SDK matching the lowercased Build.BRAND, or the
 * general PushManager for any other brand. Most vendor callbacks return their token
 * asynchronously, store it in MMKV under "third_push_token" and call bindPush, which reads MMKV
 * and passes the ids to PushHelper. The Huawei path skips MMKV and binds directly from a worker
 * thread. disablePush uses the same brand switch to turn each SDK off.
 */
package com.elnora.ydp.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.ckr.common.util.MMKVHelper;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.igexin.sdk.PushManager;
import com.elnora.ydp.R;
import com.just.agentwebX5.LogUtils;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.ups.TokenResult;
import com.vivo.push.ups.UPSRegisterCallback;
import com.vivo.push.ups.VUpsManager;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Locale;

public class ThirdPushManager {

    private static final String TAG = "ThirdPushManager";
    public static boolean DEBUG = true;

    /**
     * Compared against the lowercased device brand. sony and meizu have no case in any switch
     * here, so they take the default PushManager path.
     */
    public static final String MANUFACTURER_XIAOMI = "xiaomi";
    public static final String MANUFACTURER_SONY = "sony";
    public static final String MANUFACTURER_HUAWEI = "huawei";
    public static final String MANUFACTURER_VIVO = "vivo";
    public static final String MANUFACTURER_MEIZU = "meizu";
    public static final String MANUFACTURER_OPPO = "oppo";
    public static final String MANUFACTURER_LG = "lg";
    public static final String MANUFACTURER_HONOR = "honor";
    public static final String MANUFACTURER_REDMI = "redmi";

    /**
     * Channels are created first, so vendor notifications that name these ids find them with their
     * tones. Calling this again leaves existing channels as they are.
     */
    public static void registerPush(Context context) {
        createNotificationGroup(context);
        createNotificationChannel(context, "notification_103", "新付款单通知", R.raw.notification_103);
        createNotificationChannel(context, "notification_104", "新商机提醒", R.raw.notification_104);
        createNotificationChannel(context, "notification_102", "新收款单通知", R.raw.notification_102);
        createNotificationChannel(context, "notification_100", "新订单通知", R.raw.notification_100);
        createNotificationChannel(context, "notification_109", "退单通知", R.raw.notification_109);
        createNotificationChannel(context, "notification_101", "订单审核通知", R.raw.notification_101);
        createNotificationChannel(context, "notification_105", "退单审核通知", R.raw.notification_105);

        // Locale.ROOT keeps lowercasing independent of the user's language, so a brand such as
        // "HONOR" always becomes "honor".
        String brand = Build.BRAND.toLowerCase(Locale.ROOT);
        switch (brand) {
            case MANUFACTURER_HUAWEI:
                getHuaweiToken(context);
                break;
            case MANUFACTURER_XIAOMI:
            case MANUFACTURER_REDMI:
                registerXiaomiPush(context);
                break;
            // LG devices start no push SDK at all, not even the default one.
            case MANUFACTURER_LG:
                break;
            case MANUFACTURER_OPPO:
                registerOppoPush(context);
                break;
            case MANUFACTURER_VIVO:
                registerVivoPush(context);
                break;
            case MANUFACTURER_HONOR:
                registerHonorPush(context);
                break;
            // Any other brand initialises the general PushManager and turns push on only when it
            // is off.
            default:
                PushManager.getInstance().initialize(context);
                if (!PushManager.getInstance().isPushTurnedOn(context)) {
                    PushManager.getInstance().turnOnPush(context);
                }
                break;
        }

    }

    /**
     * Reads the ids saved by registration and forwards them to PushHelper. It is called from token
     * callbacks, so it runs again each time a token arrives.
     */
    public static void bindPush() {
        String encryptMobile = null;
        String cid = null;
        String brandId = null;
        String brand = Build.BRAND.toLowerCase(Locale.ROOT);
        switch (brand) {
            case MANUFACTURER_HUAWEI:
            case MANUFACTURER_XIAOMI:
            case MANUFACTURER_OPPO:
            case MANUFACTURER_VIVO:
            case MANUFACTURER_HONOR:
            case MANUFACTURER_REDMI:
                encryptMobile = MMKVHelper.getString("third_push_token");
                cid = MMKVHelper.getString("third_push_token");
                brandId = MMKVHelper.getString("third_push_token");
                break;
            // For other brands brandId is read only when a cid exists, so a lone brandId is never
            // sent. This class does not write the "cid" and "brandId" keys itself.
            default:
                cid = MMKVHelper.getString("cid", null);

                if (!TextUtils.isEmpty(cid)) {
                    brandId = MMKVHelper.getString("brandId", null);
                }
                break;
        }

        // Nothing is bound until at least one id exists, for example when this runs before any
        // token callback has stored one.
        if (TextUtils.isEmpty(cid) && TextUtils.isEmpty(encryptMobile) && TextUtils.isEmpty(brandId)) {
            return;
        }

        PushHelper.bindPush(cid, encryptMobile, brandId);

    }


    /**
     * Runs only when the device reports Honor push support. Failures of the notification-center
     * switch and of the token request are ignored, so no token is stored and bindPush is not
     * called.
     */
    private static void registerHonorPush(Context context) {
        boolean isSupport = HonorPushClient.getInstance().checkSupportHonorPush(context);
        if (isSupport) {
            HonorPushClient.getInstance().init(context, true);
            HonorPushClient.getInstance().turnOnNotificationCenter(new HonorPushCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
            // The token arrives asynchronously, and storing it before bindPush is what lets
            // bindPush find it.
            HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    MMKVHelper.putString("third_push_token", s);
                    bindPush();
                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
        }

    }

    /**
     * Registers with the Heytap SDK. Only onRegister acts, and the other callbacks do nothing.
     */
    private static void registerOppoPush(Context context) {
        HeytapPushManager.init(context, false);
        HeytapPushManager.register(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", new ICallBackResultService() {
            @Override
            public void onRegister(int responseCode, String registerID) {
                // Response code 0 is success. On failure the second argument is logged as the
                // message, and nothing is stored or bound.
                if (responseCode == 0) {
                    //注册成功后，将返回的registerId通过应用的服务端上传到应用的服务端，通过服务端调用相应的接口进行推送
                    MMKVHelper.putString("third_push_token", registerID);
                    bindPush();
                    LogUtils.i("注册成功", "registerId:" + registerID);
                } else {
                    LogUtils.i("注册失败", "code=" + responseCode + ",msg=" + registerID);
                }
            }

            @Override
            public void onUnRegister(int responseCode) {

            }

            @Override
            public void onGetPushStatus(int responseCode, int status) {

            }

            @Override
            public void onGetNotificationStatus(int responseCode, int status) {

            }

            @Override
            public void onError(int responseCode, String message) {

            }

            @Override
            public void onSetPushTime(int responseCode, String s) {

            }
        });
    }

    /**
     * Two paths run in turn. The PushClient regId is stored and bound, while the VUpsManager token
     * is only logged.
     */
    private static void registerVivoPush(Context context) {
        try {
            PushConfig pushConfig = new PushConfig.Builder()
                    .agreePrivacyStatement(true)
                    .build();
            PushClient.getInstance(context).initialize(pushConfig);
        } catch (VivoPushException e) {
            e.printStackTrace();
        }

        // A failed manifest check is rethrown unchecked, so it propagates out of registerPush and
        // the later steps are skipped. A failed initialize above is only printed.
        try {
            PushClient.getInstance(context).checkManifest();
        } catch (VivoPushException e) {
            throw new RuntimeException(e);
        }

        PushClient.getInstance(context).turnOnPush(i -> {
        });

        // The regId goes to the shared MMKV key before bindPush, the same order used by the other
        // brands.
        PushClient.getInstance(context).getRegId(new IPushQueryActionListener() {
            @Override
            public void onSuccess(String regId) {
                MMKVHelper.putString("third_push_token", regId);
                bindPush();

            }

            @Override
            public void onFail(Integer errCode) {
            }
        });

        // registerToken is attempted only after turnOnPush reports return code 0.
        VUpsManager.getInstance().turnOnPush(context, result -> {
            if (result.getReturnCode() == 0) {
                Log.d(TAG, "初始化成功");
                VUpsManager.getInstance().registerToken(context, "YOUR_VIVO_APP_ID", "YOUR_VIVO_APP_KEY",
                        "YOUR_VIVO_APP_SECRET", new UPSRegisterCallback() {
                            @Override
                            public void onResult(TokenResult tokenResult) {
                                if (tokenResult.getReturnCode() == 0) {
                                    Log.d(TAG, "注册成功 regID = " + tokenResult.getToken());
                                } else {
                                    Log.d(TAG, "注册失败");
                                }

                            }
                        });
            } else {
                Log.d(TAG, "初始化失败");
            }

        });

    }

    /**
     * Registration happens only in the main process, which shouldInit checks. enablePush runs in
     * every process that calls this.
     */
    private static void registerXiaomiPush(Context context) {
        // 仅在主进程中注册push服务
        if (shouldInit(context)) {
            MiPushClient.registerPush(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        }

        // 开启推送
        MiPushClient.enablePush(context);

    }

    /**
     * getToken blocks, so it runs on a new thread. The thread binds directly with the instance id
     * as cid, an empty mobile and the token as brandId, and writes nothing to MMKV.
     */
    private static void getHuaweiToken(Context context) {
        HmsMessaging.getInstance(context).setAutoInitEnabled(true);
        HmsMessaging.getInstance(context).turnOnPush();

        // 在新线程中获取token
        new Thread() {
            @Override
            public void run() {
                try {
                    // 输入token标准，"HCM"标准
                    String token = HmsInstanceId.getInstance(context).getToken("null", "HCM");
                    LogUtils.i(TAG, "get token:" + token);
                    String id = HmsInstanceId.getInstance(context).getId();
                    PushHelper.bindPush(id, "", token);

                } catch (ApiException e) {
                    Log.e(TAG, "get token failed, " + e);
                }
            }
        }.start();

    }


    /**
     * Returns the channel id on 8.0 and later and an empty string below, where channels do not
     * exist. registerPush ignores the return value.
     */
    private static String createNotificationChannel(Context context, String channelID, String channelNAME,
                                                    int rawResId) {
        NotificationManager notificationManager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel =
                    new NotificationChannel(channelID, channelNAME, importance);
            notificationChannel.setGroup("workGroup_ydh");
            notificationChannel.setLightColor(Color.RED);
            //开启指示灯，如果设备有的话。
            notificationChannel.enableLights(true);
            // The URI names the raw resource by its numeric id. Because the sound is fixed once
            // the channel exists, a changed tone needs a new channel id.
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + rawResId);
            notificationChannel.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT); // 设置通知声音
            notificationChannel.setDescription(channelNAME);
            notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            return "";
        }
        return channelID;
    }


    /**
     * Creates the group "workGroup_ydh" that createNotificationChannel assigns every channel to.
     * registerPush calls this before creating any channel.
     */
    private static void createNotificationGroup(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup("workGroup_ydh", "订单通知");
            notificationManager.createNotificationChannelGroup(notificationChannelGroup);
        }
    }

    /**
     * True only when a running process has this pid and the application's main process name. Any
     * other process of the app, or a pid not listed, returns false.
     */
    private static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getApplicationInfo().processName;
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same brand switch as registerPush, so it turns off the SDK that was started. LG
     * devices have nothing to turn off, and callback results are ignored.
     */
    public static void disablePush(Context context) {
        String brand = Build.BRAND.toLowerCase(Locale.ROOT);
        switch (brand) {
            case MANUFACTURER_HUAWEI:
                HmsMessaging.getInstance(context).turnOffPush();
                break;
            case MANUFACTURER_XIAOMI:
            case MANUFACTURER_REDMI:
                MiPushClient.disablePush(context);
                break;
            case MANUFACTURER_LG:
                break;
            case MANUFACTURER_OPPO:
                HeytapPushManager.unRegister();
                break;
            case MANUFACTURER_VIVO:
                PushClient.getInstance(context).turnOffPush(m -> {
                });

                break;
            case MANUFACTURER_HONOR:
                HonorPushClient.getInstance().turnOffNotificationCenter(new HonorPushCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }

                    @Override
                    public void onFailure(int i, String s) {

                    }
                });
                break;
            default:
                PushManager.getInstance().turnOffPush(context);
                break;
        }
    }


}
