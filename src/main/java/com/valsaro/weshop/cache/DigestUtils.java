/*
 * Turns a string, taken as UTF-8 bytes, or a byte array into a lowercase hex MD5 digest, which
 * FileCache uses to build cache file names from keys.
 */
package com.valsaro.weshop.cache;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要生成类
 */
public class DigestUtils {

	/**
	 * 
	 * 生成32位MD5摘要
	 *
	 * @param str
	 * @return
	 */
	public static String md5Hex(String str) {
		String rt = null;
		try {
			// The catch swallows an unsupported-encoding error and leaves the result null.
			rt = md5Hex(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		return rt;
	}

	/**
	 * 生成32位MD5摘要
	 *
	 * @param bytes
	 * @return
	 */
	public static String md5Hex(byte[] bytes) {
		String rt = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bytes);
			byte[] data = md.digest();

			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < data.length; i++) {
				// Masking with 0xFF maps negative bytes to 0..255, and single digits get a leading
				// zero, so byte 10 becomes "0a" and 16 bytes always give 32 chars.
				String hex = Integer.toHexString(0xFF & data[i]);
				if (hex.length() == 1)
					stringBuffer.append("0" + hex);
				else
					stringBuffer.append(hex);
			}

			rt = stringBuffer.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return rt;
	}

}
