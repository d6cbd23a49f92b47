/*
 * Process-wide helpers: a server clock offset in seconds applied to the local clock, reading image
 * dimensions without decoding pixels, and one lazily built Gson instance.
 */
package com.valsaro.im.xmppsdk.util;

import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 通用工具类
 */
public class CommonUtil {
    private static long serverTimeOffset = 0; //和服务器时间差(秒)
    private static Gson gson;

    public static void setServerTimeOffset(long serverTimeOffset){
        CommonUtil.serverTimeOffset = serverTimeOffset;
    }

    /**
     * 按服务器时间差校正后的当前时间
     * @return 毫秒
     */
    public static long getServerTimeMillis(){
        // The offset is in seconds, so an offset of 5 adds 5000 ms to the local time.
        return System.currentTimeMillis() + serverTimeOffset*1000;
    }

    /**
     * 获取图片的宽高
     * @param path
     * @return int[0]为宽，int[1]为高, 或者null
     */
    public static int[] getImageSize(String path){
        int[] rs = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // With inJustDecodeBounds set, only the image header is read. An undecodable file
            // leaves outWidth and outHeight at -1 instead of throwing, so the result is {-1, -1},
            // not null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            rs[0] = options.outWidth;
            rs[1] = options.outHeight;
        } catch (Exception e) {
            e.printStackTrace();
            rs = null;
        }
        return rs;
    }

    /**
     * get a lazily created, shared GSON instance
     * @return Gson instance
     */
    public static Gson getGson() {
        if (gson == null) {
            // Only fields marked @Expose are serialized. Nulls are written out, and HTML
            // characters are not escaped.
            gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().excludeFieldsWithoutExposeAnnotation().create();
        }

        return gson;
    }
}
