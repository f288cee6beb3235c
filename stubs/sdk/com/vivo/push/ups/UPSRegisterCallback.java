/*
 * Stand-in for the vivo UPS SDK's callback of registerToken.
 */
package com.vivo.push.ups;

public interface UPSRegisterCallback {

    void onResult(TokenResult tokenResult);
}
