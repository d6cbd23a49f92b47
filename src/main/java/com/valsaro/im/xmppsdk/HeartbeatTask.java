package com.valsaro.im.xmppsdk;

import android.util.Log;

class HeartbeatTask implements Runnable {
    final XmppManager manager;

    HeartbeatTask(XmppManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Log.d("IM", "\u7830~\u5623~");
        manager.connection.sendHeartbeat();
        manager
                .handler.postDelayed(this, manager.heartbeatInterval);
    }
}
