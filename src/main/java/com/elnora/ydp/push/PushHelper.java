/*
 * Sends this device's push identifiers to the app's server. setServerUrl stores the base address
 * and must run before bindPush, as MainActivity does in onCreate, because the address is read
 * later on the worker thread. bindPush URL-encodes its three values into a form body on the
 * caller's thread, then POSTs it to the push/bind path on a new thread and logs either the status
 * and reply or the failure.
 */
package com.elnora.ydp.push;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Binds this device's push ids with the user on the app's server.
 */
public class PushHelper {

    private static final String TAG = "PushHelper";
    /**
     * volatile because bindPush's worker thread reads it after the main thread has set it.
     */
    private static volatile String serverUrl;

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /**
     * POSTs the three values as form fields to the server's push-binding endpoint, off the main
     * thread. A null goes as empty; a failed request is logged.
     */
    public static void bindPush(String cid, String encryptMobile, String brandId) {
        // For example, cid "a b" with the other two null gives "cid=a+b&encryptMobile=&brandId=".
        String body = "cid=" + encode(cid) + "&encryptMobile=" + encode(encryptMobile)
                + "&brandId=" + encode(brandId);
        new Thread(() -> {
            try {
                // The path is appended without a slash, so the base must end in "/": a base ending
                // in /api/ gives .../api/push/bind. A null base gives a malformed address, which
                // is an IOException and is logged below.
                HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "push/bind").openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
                // For a status of 400 or more, getInputStream throws, so the reply is logged as a
                // failure without its code and disconnect is skipped.
                Log.i(TAG, "bindPush " + connection.getResponseCode() + ": " + read(connection.getInputStream()));
                connection.disconnect();
            } catch (IOException e) {
                Log.e(TAG, "bindPush failed", e);
            }
        }).start();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Copies the reply in 1024-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // Decodes the whole reply as UTF-8, whatever charset the response declares.
        return bytes.toString("UTF-8");
    }
}
