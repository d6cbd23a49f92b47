/*
 * Gson type token for a HashMap of String to Integer, used by InitDataTask to parse the server
 * status.
 */
package com.valsaro.weshop.module.guide;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class StatusTypeToken extends TypeToken<HashMap<String, Integer>>{
	final InitDataTask task;
	
	StatusTypeToken(InitDataTask task){
		super();
		this.task = task;
	}

}
