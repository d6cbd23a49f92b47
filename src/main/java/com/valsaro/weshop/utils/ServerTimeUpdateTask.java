/*
 * Posted to the main looper by syncServerTime, so that thread stores the offset from the parsed
 * reply.
 */
package com.valsaro.weshop.utils;

final class ServerTimeUpdateTask implements Runnable {
	
	final ServerTimeModel model;
	
	ServerTimeUpdateTask(ServerTimeModel serverTimeModel) {
		this.model = serverTimeModel;
	}

	@Override
	public void run() {
		ServerTime.setServerTime(model.timestamp);
	}
	
}
