/*
 * Fixed paths and keys read by the rest of the app. The folders all hang off one folder on
 * external storage, whose path is read once when the class loads.
 */
package com.valsaro.weshop.utils;

import android.os.Environment;

/**
 * The app's fixed folders and keys.
 */
public class Consts {

    /** The app's own folder on external storage; the others lie under it. */
    public static final String APP_SDCARD_DIR = Environment.getExternalStorageDirectory().getPath()
            + "/beibei";
    /**
     * Several names share one value, so code using any of them reaches the same folder.
     */
    public static final String EXTERNAL_DIR = APP_SDCARD_DIR;
    /** Downloads are written where FileUtils.getAppSdcardPath() points, so a finished one is renamed in place. */
    public static final String DOWNLOAD_DIR = APP_SDCARD_DIR;
    public static final String DOWNLOAD_PATH = DOWNLOAD_DIR + "/";
    /**
     * Some names end in a slash and some do not, so callers must join paths to match the one they
     * use.
     */
    public static final String IMAGE_DIR = APP_SDCARD_DIR + "/image/";
    public static final String IMAGE_SAVE_PATH = IMAGE_DIR;
    public static final String IMAGE_CACHE_DIR = APP_SDCARD_DIR + "/image_cache/";
    public static final String PHOTO_DIR = APP_SDCARD_DIR + "/photo";
    public static final String PIC_DIR = APP_SDCARD_DIR + "/pic";
    public static final String CACHE_DIR = APP_SDCARD_DIR + "/cache";
    public static final String BEIBEI_SEE_CACHE_DIR = APP_SDCARD_DIR + "/see_cache";

    /** The key that signs and encrypts what the app exchanges with its server. */
    public static final String CLIENT_KEY = "weshop-seller-client-key";

    public static final String QQ_APP_ID = "100000000";

    private static final String WEIXIN_APP_ID = "wx0000000000000000";

    /**
     * The app id is kept private and is read only through this method.
     */
    public static String getWeixinAppId() {
        return WEIXIN_APP_ID;
    }
}
