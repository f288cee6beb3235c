package com.elnora.ydp.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnora.ydp.MainActivity;

/**
 * Receives the tap on a push notification and opens the app with its PushResult.
 */
public class PushMsgBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, MainActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open.putExtra(NotificationUtils.PUSH_MESSAGE_ENTITY,
                intent.getSerializableExtra(NotificationUtils.PUSH_MESSAGE_ENTITY));
        context.startActivity(open);
    }
}
