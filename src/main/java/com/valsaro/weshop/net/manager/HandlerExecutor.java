/*
 * Adapts a Handler to Executor: each task is posted to the handler's Looper thread and runs there
 * in posting order.
 */
package com.valsaro.weshop.net.manager;

import android.os.Handler;

import java.util.concurrent.Executor;

class HandlerExecutor implements Executor {
    HandlerExecutor(ExecutorDelivery delivery, Handler handler) {
        this.delivery = delivery;
        this.handler = handler;
    }

    final ExecutorDelivery delivery;
    final Handler handler;

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
