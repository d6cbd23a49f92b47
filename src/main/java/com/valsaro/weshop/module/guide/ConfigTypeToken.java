/*
 * Gson type token for a HashMap of String to String, used by InitDataTask to parse the remote
 * config.
 */
package com.valsaro.weshop.module.guide;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class ConfigTypeToken extends TypeToken<HashMap<String, String>> {
	final InitDataTask task;
	
	ConfigTypeToken(InitDataTask task){
		super();
		this.task = task;
	}
}
