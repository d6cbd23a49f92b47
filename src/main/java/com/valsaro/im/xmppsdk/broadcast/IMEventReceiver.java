/*
 * Turns IM connection broadcasts into ConnectionListener2 callbacks. onReceive compares the intent
 * action against six fixed action strings and calls the matching method on the listener passed to
 * the constructor.
 */
package com.valsaro.im.xmppsdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IMEventReceiver extends BroadcastReceiver {
    ConnectionListener2 listener;

    public IMEventReceiver(ConnectionListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions that match none of the six strings are ignored, so a sender must use exactly
        // these action strings.
        if (intent.getAction().equals("IM_authenticated")) {
            listener.onAuthenticated();
        } else if (intent.getAction().equals("IM_onconnect")) {
            listener.onConnect();
        } else if (intent.getAction().equals("IM_disconnect_error")) {
            listener.onExceptionDisconnect();
        } else if (intent.getAction().equals("IM_reconnectiong")) {
            listener.onReconnecting();
        } else if (intent.getAction().equals("IM_disconnect")) {
            listener.onDisconnect();
        } else if (intent.getAction().equals("IM_badToken")) {
            listener.tokenIsDisable();
        }
    }
}
