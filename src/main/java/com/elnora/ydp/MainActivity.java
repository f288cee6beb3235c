package com.elnora.ydp;

import android.app.Activity;
import android.os.Bundle;

import com.elnora.ydp.push.PushHelper;
import com.elnora.ydp.push.ThirdPushManager;
import com.tencent.mmkv.MMKV;

/**
 * The app's start: sets up the key-value store and the app's server address, then registers push.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MMKV.initialize(this);
        PushHelper.setServerUrl(getString(R.string.push_server_url));
        ThirdPushManager.registerPush(this);
    }
}
