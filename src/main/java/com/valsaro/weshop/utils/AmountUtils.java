/*
 * Converts user-entered text to ints and deletes the files in a fixed cache directory.
 * parseIntSafe handles plain integers, and toCents turns yuan amounts into cents via BigDecimal.
 * The safe variants log parse errors and return 0.
 */
package com.valsaro.weshop.utils;

import android.text.Editable;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 金额处理工具类(C2C专用).<br/>
 */
public final class AmountUtils {

	/**
	 * 转换成整数.<br/>
	 */
	public static final int toInt(Editable editable) {
		String text = editable.toString();
		return parseIntSafe(text);
	}

	/**
	 * 转换成分, 单位分.<br/>
	 */
	public static final int toCentsSafe(Editable editable) {
		String text = editable.toString();
		try {
			return toCents(text);
		} catch (NumberFormatException e) {
			BeiBeiLog.e("C2CUtils", e);
			return 0;
		}
	}

	/**
	 * 转换成分, 单位分.<br/>
	 *
	 * @param yuan 元
	 * @return 转成分后的金额
	 */
	public static final int toCents(String yuan) {
		int cents = 0;
		if (!TextUtils.isEmpty(yuan.trim())) {
			BigDecimal yuanAmount = new BigDecimal(yuan.trim());
			BigDecimal finalAmount = yuanAmount.multiply(new BigDecimal(100));
			// intValue drops the fraction, so "12.345" becomes 1234.5 and then 1234 cents; blank
			// input skips parsing and yields 0.
			cents = finalAmount.intValue();
		}
		return cents;
	}

	public static final int parseIntSafe(String number) {
		int i = 0;
		if (!TextUtils.isEmpty(number.trim())) {
			try {
				// Trimmed text is parsed, so " 42 " gives 42, while "12.5" throws, is logged and
				// leaves 0.
				i = Integer.parseInt(number.trim());
			} catch (NumberFormatException e) {
				BeiBeiLog.e("C2CUtils", e);
			}
		}
		return i;
	}

	/**
	 * 清除缓存文件.<br/>
	 */
	public static void clearCacheFiles() {
		File directory = new File(Consts.BEIBEI_SEE_CACHE_DIR);
		if (directory.isDirectory()) {
			File[] files = directory.listFiles();
			for (File f : files) {
				f.delete();
			}
		}
	}
}
