package com.ckr.common.util;

import com.tencent.mmkv.MMKV;

/**
 * The app's key-value store, over MMKV's default instance.
 */
public class MMKVHelper {

    /** Null when the key is absent. */
    public static String getString(String key) {
        return MMKV.defaultMMKV().decodeString(key);
    }

    public static String getString(String key, String defaultValue) {
        return MMKV.defaultMMKV().decodeString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        return MMKV.defaultMMKV().decodeInt(key, defaultValue);
    }
}
