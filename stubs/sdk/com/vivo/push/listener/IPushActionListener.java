/*
 * Stand-in for the vivo push SDK's listener of turnOnPush and turnOffPush.
 */
package com.vivo.push.listener;

public interface IPushActionListener {

    void onStateChanged(int state);
}
