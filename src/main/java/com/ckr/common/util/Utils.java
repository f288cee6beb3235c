/*
 * Gives callers a static way to read a Context's package name.
 */
package com.ckr.common.util;

import android.content.Context;

public class Utils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
