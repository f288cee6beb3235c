/*
 * Stand-in for the vivo UPS SDK's callback of turnOnPush.
 */
package com.vivo.push.ups;

public interface UPSTurnCallback {

    void onResult(CodeResult result);
}
