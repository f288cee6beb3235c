/*
 * Stand-in for the Honor push SDK's HonorPushClient. Keeps its state and the push token, made
 * once, on the device.
 */
package com.hihonor.push.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class HonorPushClient {

    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private SharedPreferences state;

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    /** Honor push runs on Honor devices. */
    public boolean checkSupportHonorPush(Context context) {
        return "honor".equalsIgnoreCase(Build.BRAND);
    }

    public void init(Context context, boolean autoInit) {
        state = context.getSharedPreferences("honor_push", Context.MODE_PRIVATE);
        state.edit().putBoolean("auto_init", autoInit).commit();
    }

    public void turnOnNotificationCenter(HonorPushCallback<Void> callback) {
        state.edit().putBoolean("on", true).commit();
        callback.onSuccess(null);
    }

    public void turnOffNotificationCenter(HonorPushCallback<Void> callback) {
        state.edit().putBoolean("on", false).commit();
        callback.onSuccess(null);
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        String token = state.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            state.edit().putString("token", token).commit();
        }
        // Hands back a token made on the device, synchronously; Honor's SDK gets the token from
        // its push service and answers asynchronously.
        callback.onSuccess(token);
    }
}
