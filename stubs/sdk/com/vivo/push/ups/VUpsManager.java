/*
 * Stand-in for the vivo UPS SDK's VUpsManager. Keeps its state and the token, made once, on the
 * device; a token is given only once push is turned on.
 */
package com.vivo.push.ups;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class VUpsManager {

    private static final VUpsManager INSTANCE = new VUpsManager();
    private static final int NOT_TURNED_ON = 1;

    public static VUpsManager getInstance() {
        return INSTANCE;
    }

    public void turnOnPush(Context context, UPSTurnCallback callback) {
        state(context).edit().putBoolean("ups_on", true).commit();
        callback.onResult(new CodeResult(0));
    }

    public synchronized void registerToken(Context context, String appId, String appKey, String appSecret,
                                           UPSRegisterCallback callback) {
        SharedPreferences state = state(context);
        if (!state.getBoolean("ups_on", false)) {
            callback.onResult(new TokenResult(NOT_TURNED_ON, null));
            return;
        }
        String token = state.getString("ups_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            state.edit().putString("ups_token", token).commit();
        }
        callback.onResult(new TokenResult(0, token));
    }

    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE);
    }
}
