/*
 * Keeps string or JSON data on external storage, one file per key, with each key's expiry in the
 * private "cache" SharedPreferences. getFileName maps a key to an MD5 name ending in .json, and
 * that name is both the preference key holding the expiry in seconds and the file name in
 * getFileDir. set stores the expiry and then writes the file. getString reads the file only while
 * the expiry lies in the future, and get/getObject parse that text with the app's Gson.
 */
package com.valsaro.weshop.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.stream.JsonReader;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseModel;

import java.io.File;
import java.io.StringReader;
import java.util.Set;

/**
 * 通用本地缓存
 */
public class FileCache {
	/**
	 * Only files with this ending are removed by deleteCachedFiles, and getFileName appends it to
	 * every digest.
	 */
	public static String SUFFIX = ".json";

	public static void clear(Context context) {
		clear(context, false);
	}

	public static void clear(Context context, boolean deleteFiles) {
		clear(context, deleteFiles, null);
	}

	public static void clear(Context context, boolean deleteFiles, Set<String> exclude) {
		// All expiries go at once via commit; afterwards getString finds -1 for every key and
		// returns null, even while the files still sit on disk for getStringIgnoreExpired.
		context.getSharedPreferences("cache", Context.MODE_PRIVATE).edit().clear().commit();
		if (deleteFiles) {
			String fDir = getFileDir(context);
			// Files are removed on a background thread, so they may remain briefly after clear
			// returns; exclude holds file names such as getFileName(key), not keys.
			new ClearCacheTask(fDir, exclude).execute();
		}
	}

	static void deleteCachedFiles(String path, Set<String> exclude) {
		File f = new File(path);
		if (f.exists() && f.isDirectory()) {
			String[] files = f.list();
			for (int i = 0; i < files.length; i++) {
				try {
					String npath;
					if (path.endsWith(File.separator)) {
						npath = path + files[i];
					} else {
						npath = path + File.separator + files[i];
					}
					File file = new File(npath);
					if (file.isFile() && npath.endsWith(SUFFIX)) {
						// exclude is matched against the bare listed name, and a null set keeps
						// nothing.
						if (exclude == null || !exclude.contains(files[i])) {
							file.delete();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取保存的文件（当缓存时间过期则返回null，否则返回数据，数据可能是空）
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, true);
	}

	/**
	 * 获取保存的文件（如果时间过期，可选择是否删除文件，当缓存时间过期则返回null，否则返回数据，数据可能是空）
	 * 
	 * @param context
	 * @param key
	 * @param deleteWhenExpired
	 *            如果时间过期，是否删除文件
	 * @return
	 */
	public static String getString(Context context, String key, boolean deleteWhenExpired) {
		String str = null;
		SharedPreferences sharedPrefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		String fileName = getFileName(key);
		// -1 marks a key with no stored expiry, for example one never set or already cleared, and
		// it also fails the check below.
		long expiredTime = sharedPrefs.getLong(fileName, -1);
		// Example: stored 1060; read at second 1059 returns the file, at 1060 returns null.
		if (expiredTime > System.currentTimeMillis() / 1000) {
			String fDir = getFileDir(context);
			try {
				str = FileUtils.getStringFromFile(fDir, fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Only an expired key that still has an entry gets its entry and file deleted; a
			// missing entry leaves any orphan file alone.
			if (expiredTime != -1 && deleteWhenExpired) {
				delete(context, key);
			}
		}
		return str;
	}

	/**
	 * 获取保存的文件不管是否在有效期内
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getStringIgnoreExpired(Context context, String key) {
		String fileName = getFileName(key);
		String fDir = getFileDir(context);

		String str = null;
		try {
			// Reads the file even if its preference entry is gone or expired; the result is null
			// if the file is missing.
			str = FileUtils.getStringFromFile(fDir, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * 获取超时时间（-1表示没有超时时间，其他则表示超时时间的时间戳，精确到秒）
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static long getExpiredTime(Context context, String key) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		String fileName = getFileName(key);
		return sharedPrefs.getLong(fileName, -1);
	}

	/**
	 * 获取保存的对象，和[getObject()]相同
	 * 
	 * @param context
	 * @param key
	 * @param clazz
	 * @return
	 */
	public static <T extends BaseModel> T get(Context context, String key, Class<T> clazz) {
		return getObject(context, key, clazz);
	}

	/**
	 * 获取保存的对象，和[get()]相同
	 * 
	 * @param context
	 * @param key
	 * @param clazz
	 * @return
	 */
	public static <T extends BaseModel> T getObject(Context context, String key, Class<T> clazz) {
		T model = null;
		try {
			// A null from getString makes StringReader throw, so a missing or expired entry ends
			// in the catch and returns null, as does a parse failure.
			String str = getString(context, key);
			//宽松模式解析JSON
			JsonReader reader = new JsonReader(new StringReader(str));
			reader.setLenient(true);

			model = WeShopApplication.getApp().getGson().fromJson(reader, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 保存对象
	 */
	public static void set(Context context, String key, BaseModel model) {
		set(context, key, model.toJsonString(), 0);
	}

	/**
	 * 保存对象
	 */
	public static void set(Context context, String key, Object obj, long expiredSeconds) {
		String str;
		// BaseModel objects use their own toJsonString; anything else goes through the app's Gson.
		if(obj instanceof BaseModel){
			str = ((BaseModel)obj).toJsonString();
		} else {
			str = WeShopApplication.getApp().getGson().toJson(obj);
		}
		set(context, key, str, expiredSeconds);
	}

	/**
	 * 保存数据（不限时）
	 */
	public static void set(Context context, String key, String str) {
		set(context, key, str, 0);
	}

	/**
	 * 保存数据
	 * 
	 * @param context
	 * @param key
	 * @param expiredSeconds
	 *            超时时间（time + value）秒数
	 */
	public static void set(Context context, String key, String str, long expiredSeconds) {
		try {
			SharedPreferences sharedPrefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			String fileName = getFileName(key);
			// Example: at second 1000 with expiredSeconds 60 the stored expiry is 1060; with 0
			// (不限时) the entry never runs out.
			long expiredTime = expiredSeconds == 0 ? Long.MAX_VALUE
					: System.currentTimeMillis() / 1000 + expiredSeconds;
			// The expiry is committed before the file is written, so a failed write leaves a live
			// entry that getString answers with null.
			editor.putLong(fileName, expiredTime).commit();

			String fDir = getFileDir(context);
			FileUtils.writeStringToFile(str, fDir, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除数据
	 * 
	 * @param context
	 * @param key
	 */
	public static void delete(Context context, String key) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		String fileName = getFileName(key);
		if (sharedPrefs.contains(fileName)) {
			editor.remove(fileName).commit();
		}
		
		String fDir = getFileDir(context);
		if(FileUtils.isFileExists(fDir, fileName)){
			File file = new File(fDir + File.separator + fileName);
			try {
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static String getFileDir(Context context) {
		// The folder comes from ExternalStorageUtils for this package and the name "Caches"; every
		// file of this cache lives there.
		File cacheFolder = ExternalStorageUtils.getExternalFilesDir(context.getPackageName(), "Caches");
		return cacheFolder.getAbsolutePath();
	}

	public static String getFileName(String key) {
		// Example: any key gives 32 hex digits plus .json, 37 characters, so keys of any length or
		// content become plain file names.
		return DigestUtils.md5Hex(key) + SUFFIX;
	}
}
