/*
 * Stand-in for the vivo push SDK's PushClient. Keeps its state and the regId, made once, on the
 * device.
 */
package com.vivo.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.vivo.push.listener.IPushActionListener;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

import java.util.UUID;

public class PushClient {

    private final Context context;
    private final SharedPreferences state;

    private PushClient(Context context) {
        this.context = context;
        state = context.getSharedPreferences("vivo_push", Context.MODE_PRIVATE);
    }

    public static PushClient getInstance(Context context) {
        return new PushClient(context);
    }

    public void initialize(PushConfig config) throws VivoPushException {
        if (!config.privacyStatementAgreed) {
            throw new VivoPushException("the privacy statement is not agreed");
        }
        state.edit().putBoolean("initialized", true).commit();
    }

    /** The app's manifest must carry the vivo app id as meta-data. */
    public void checkManifest() throws VivoPushException {
        Bundle metaData;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new VivoPushException(e.toString());
        }
        if (metaData == null || metaData.get("com.vivo.push.app_id") == null) {
            throw new VivoPushException("com.vivo.push.app_id is missing in AndroidManifest.xml");
        }
    }

    /**
     * Reports state 0 at once, whereas vivo's SDK reports the result later.
     */
    public void turnOnPush(IPushActionListener listener) {
        state.edit().putBoolean("on", true).commit();
        listener.onStateChanged(0);
    }

    public void turnOffPush(IPushActionListener listener) {
        state.edit().putBoolean("on", false).commit();
        listener.onStateChanged(0);
    }

    /**
     * Answers at once with a regId made on the device, whereas vivo's SDK gets the regId from its
     * server after registration.
     */
    public synchronized void getRegId(IPushQueryActionListener listener) {
        String regId = state.getString("token", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            state.edit().putString("token", regId).commit();
        }
        listener.onSuccess(regId);
    }
}
