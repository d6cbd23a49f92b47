/*
 * Builds a folder path under the root of external storage and creates the folder, with any missing
 * parents, before returning it.
 */
package com.valsaro.weshop.cache;

import android.os.Environment;

import java.io.File;

/**
 * Folders of an app on external storage, made when missing.
 */
public class ExternalStorageUtils {

    /** Android/data/&lt;packageName&gt;/files/&lt;type&gt; on external storage. */
    public static File getExternalFilesDir(String packageName, String type) {
        // For example, package p and type "images" give Android/data/p/files/images.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/"
                + packageName + "/files/" + type);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
