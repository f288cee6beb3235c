/*
 * Stand-in for the OPPO (Heytap) push SDK's HeytapPushManager. Keeps the registration and the
 * registerId, made once, on the device.
 */
package com.heytap.msp.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {

    private static SharedPreferences state;
    private static ICallBackResultService callback;

    public static void init(Context context, boolean debug) {
        state = context.getSharedPreferences("heytap_push", Context.MODE_PRIVATE);
    }

    public static void register(Context context, String appKey, String appSecret,
                                ICallBackResultService resultService) {
        callback = resultService;
        String registerId = state.getString("token", null);
        if (registerId == null) {
            registerId = UUID.randomUUID().toString().replace("-", "");
        }
        state.edit().putString("token", registerId).putBoolean("on", true).commit();
        // Calls onRegister at once with code 0 and an id made on the device; the Heytap SDK
        // reports the registerId asynchronously.
        callback.onRegister(0, registerId);
    }

    public static void unRegister() {
        state.edit().putBoolean("on", false).commit();
        if (callback != null) {
            callback.onUnRegister(0);
        }
    }
}
