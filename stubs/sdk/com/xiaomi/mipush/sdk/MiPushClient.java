/*
 * Stand-in for the Xiaomi push SDK's MiPushClient. Keeps its state on the device.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class MiPushClient {

    /**
     * Stores a flag only; the real SDK registers with its servers.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        state(context).edit().putBoolean("registered", true).commit();
    }

    public static void enablePush(Context context) {
        state(context).edit().putBoolean("on", true).commit();
    }

    public static void disablePush(Context context) {
        state(context).edit().putBoolean("on", false).commit();
    }

    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }
}
