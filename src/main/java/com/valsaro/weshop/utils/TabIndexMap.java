/*
 * Maps tab keys to tab indices; "tuan" is put three times and keeps only its last value, 0.
 */
package com.valsaro.weshop.utils;

import java.util.HashMap;

/**
 * preference to index mapper.
 */
final class TabIndexMap extends HashMap<String, Integer> {

	TabIndexMap() {
		super();
		put("home", 0);
		put("martshow", 0);
		put("tuan", 1);
		put("cart", 2);
		put("mine", 3);
		put("oversea", 1);
		put("tuan", 4);
		put("discovery", 4);
		put("tuan", 0);
	}
}
