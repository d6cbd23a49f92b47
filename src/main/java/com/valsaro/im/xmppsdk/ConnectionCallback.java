/*
 * Callback that takes a connected flag; doLogin passes true when the requested user is already
 * logged in.
 */
package com.valsaro.im.xmppsdk;

public interface ConnectionCallback {
    void onStateChanged(boolean connected);
}
