/*
 * Stand-in for the Getui push SDK's PushManager. Keeps its on/off state on the device.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only records a flag, whereas Getui's initialize starts its push service.
     */
    public void initialize(Context context) {
        state(context).edit().putBoolean("initialized", true).commit();
    }

    public boolean isPushTurnedOn(Context context) {
        return state(context).getBoolean("on", false);
    }

    public void turnOnPush(Context context) {
        state(context).edit().putBoolean("on", true).commit();
    }

    public void turnOffPush(Context context) {
        state(context).edit().putBoolean("on", false).commit();
    }

    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
    }
}
