/*
 * Stand-in for the Huawei HMS push SDK's HmsMessaging. Keeps its state on the device.
 */
package com.huawei.hms.push;

import android.content.Context;
import android.content.SharedPreferences;

public class HmsMessaging {

    private final SharedPreferences state;

    private HmsMessaging(Context context) {
        state = context.getSharedPreferences("hms_push", Context.MODE_PRIVATE);
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public void setAutoInitEnabled(boolean enabled) {
        state.edit().putBoolean("auto_init", enabled).commit();
    }

    /**
     * Only sets a flag and returns void, whereas HMS's turnOnPush returns a Task.
     */
    public void turnOnPush() {
        state.edit().putBoolean("on", true).commit();
    }

    public void turnOffPush() {
        state.edit().putBoolean("on", false).commit();
    }
}
