/*
 * Gson type token for List<CatTab>, used by AppConfig to parse its default tab JSON.
 */
package com.valsaro.weshop.utils;

import com.google.gson.reflect.TypeToken;
import com.valsaro.weshop.module.distribution.CatTab;

import java.util.List;

class CatTabListToken extends TypeToken<List<CatTab>> {
	final AppConfig config;

	CatTabListToken(AppConfig config) {
		super();
		this.config = config;
	}
}
