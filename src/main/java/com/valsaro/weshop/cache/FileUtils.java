/*
 * Static helpers for files on paths built as dir + separator + name: existence checks, deletion,
 * reading a whole file as text, writing a string or stream, creating directories and splitting a
 * path into name and extension. The read and write methods catch their exceptions and report
 * failure through null or false instead of throwing.
 */
package com.valsaro.weshop.cache;

import android.os.Environment;

import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.utils.Consts;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

	/**
	 * 指定路径的文件是否存在.
	 * @param dir
	 * @param fileName
	 * @return
	 */
	public static boolean isFileExists(String dir, String fileName) {
		File file = new File(dir + File.separator + fileName);
		return file.exists();
	}
	
	public static boolean isSDCardAvailableNow() {
		// Storage counts as available only in the mounted state, so read-only media fails the
		// check.
		return Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取应用在SDCard上的路径.
	 * 
	 * @return
	 */
	public static String getAppSdcardPath() {

		File file = null;
		if (isSDCardAvailableNow()) {
			file = new File(Consts.APP_SDCARD_DIR);
	
			if (!file.exists()) {
				boolean result = file.mkdirs();
				// A failed mkdirs is reported to analytics, but the path is still returned.
				if (!result)
					MobclickAgent.reportError(WeShopApplication.getApp(), Consts.APP_SDCARD_DIR + " file create failed");
			}
		}

		if (file == null) {
			// Returns "" when storage is not mounted.
			return "";
		} else {
			return file.getAbsolutePath();
		}
	}

	/**
	 * 删除指定路径的文件.
	 * 
	 * @param dir
	 * @param fileName
	 */
	public static void deleteFile(String dir, String fileName) {
		File file = new File(dir + File.separator + fileName);
		if (file.exists()){
			file.delete();
		}
	}
	
	public static String getStringFromFile(String dir, String fileName) {
		return getStringFromFile(dir, fileName, "UTF-8");	
	}

	public static String getStringFromFile(String dir, String fileName, String charsetName) {
		String response = null;
		try {
			FileInputStream inputStream = openInputStream(dir, fileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charsetName));
			StringBuilder stringBuilder = new StringBuilder();
			String line = null;
			do{
				// readLine strips line endings, so "a\nb" comes back as "ab"; a missing file gives
				// a null stream, the reader construction throws and the result stays null.
				line = reader.readLine();
				if(line != null){
					stringBuilder.append(line);
				}
			}while(line != null);
			response = stringBuilder.toString();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public static boolean writeStringToFile(String str, String dir, String fileName) {
		return writeStringToFile(str, "UTF-8", dir, fileName);
	}
	public static boolean writeStringToFile(String str, String charsetName, String dir, String fileName) {
		boolean isSucceeded = false;
		if(str != null && dir != null &&  fileName != null){
			// Returns false without writing when the directory can't be created; null arguments
			// also give false.
			if(!mkdirs(new File(dir))){
				return isSucceeded;
			}
			File file = new File(dir + File.separator + fileName);
			try {
				if(!file.exists()){
					// FileOutputStream then replaces any earlier content from the start.
					file.createNewFile();
				}
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				fileOutputStream.write(str.getBytes(charsetName));
				fileOutputStream.flush();
				fileOutputStream.close();
				isSucceeded = true;
			} catch (Exception e) {
				e.printStackTrace();
				try{
					// A failed write tries to delete the file so that readers don't get partial
					// content.
					file.delete();
				}catch(Exception ex){}
			} 
		}
		return isSucceeded;
	}
	
	public static boolean writeStreamToFile(InputStream inputStream, String dir, String fileName) {
		boolean isSucceeded = false;
		if(inputStream != null && dir != null &&  fileName != null){
			if(!mkdirs(new File(dir))){
				return isSucceeded;
			}
			File file = new File(dir + File.separator + fileName);
			try {
				if(!file.exists()){
					file.createNewFile();
				}
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				int data = -1;
				do{
					// Copies one byte per read until the stream reports -1, then closes the source
					// stream as well.
					data = inputStream.read();
					if(data != -1){
						fileOutputStream.write(data);
					}
				}while(data != -1);
				inputStream.close();
				fileOutputStream.flush();
				fileOutputStream.close();
				isSucceeded = true;
			} catch (Exception e) {
				e.printStackTrace();
				try{
					file.delete();
				}catch(Exception ex){}
			} 
		}
		return isSucceeded;
	}
	
	public static boolean mkdirs(File dir){
		// A null dir or an existing directory counts as success; otherwise the result of mkdirs
		// decides.
		if(dir  == null || (dir.exists() && dir.isDirectory())){
			return true;
		}else{
			return dir.mkdirs();
		}
	}
	
	public static FileInputStream openInputStream(String dir, String fileName){
		return openInputStream(dir + File.separator + fileName);
	}
	
	public static FileInputStream openInputStream(String fileName){
		File file = new File(fileName);
		try {
			// Returns null instead of throwing when the file does not exist.
			if(file.exists()){
				return new FileInputStream(file);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getFileExtension(String filePath){
		if(filePath == null || filePath.trim().equals("")){
			return null;
		}
		// Example: "cache/a.json" gives "json" and "a." gives ""; a path without a dot also gives
		// "", while null or blank gives null.
		int index = filePath.lastIndexOf(".");
		if(index > -1 && index < filePath.length()){
			return filePath.substring(index + 1);
		}else{
			return "";
		}
	}
	
	public static String getFileName(String filePath){
		if(filePath == null || filePath.trim().equals("")){
			return null;
		}
		// Example: "/x/y.json" gives "y.json"; only "/" counts as a separator here, and a path
		// without one gives "" rather than the path.
		int index = filePath.lastIndexOf("/");
		if(index > -1 && index < filePath.length()){
			return filePath.substring(index + 1);
		}else{
			return "";
		}
	}
}
