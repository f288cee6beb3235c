/*
 * Stand-in for AgentWebX5's LogUtils: writes to android.util.Log.
 */
package com.just.agentwebX5;

import android.util.Log;

public class LogUtils {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
