/*
 * Stand-in for the Huawei HMS SDK's HmsInstanceId: the app's id and push token on this device,
 * each made once and kept.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {

    private final SharedPreferences state;

    private HmsInstanceId(Context context) {
        state = context.getSharedPreferences("hms_push", Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        return kept("token");
    }

    public String getId() {
        return kept("id");
    }

    private synchronized String kept(String key) {
        String value = state.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString().replace("-", "");
            state.edit().putString(key, value).commit();
        }
        return value;
    }
}
