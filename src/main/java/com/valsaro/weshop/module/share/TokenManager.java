/*
 * Saves, loads and deletes an AccessToken through Java serialization, in a file named after the
 * app key inside a fixed folder of the app's private files directory. All three methods build the
 * same path, so a token written under one key can be read or cleared only with that same key.
 */
package com.valsaro.weshop.module.share;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class TokenManager {

    private static final String TOKEN_DIR = "mizhe.token";


    /**
     * Overwrites any earlier token for the key. Argument errors throw IllegalArgumentException
     * before anything touches the disk, and write errors propagate as IOException.
     */
    public static void persistenceAccessToken(Context context, String appKey, AccessToken token) throws IOException {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("appkey must not empty.");
        }
        if (token == null) {
            throw new IllegalArgumentException("token must not null.");
        }
        File tokenDir = new File(context.getFilesDir(), TOKEN_DIR);
        // mkdirs creates the folder on the first save; if it fails, opening the file below throws.
        if (!tokenDir.exists()) {
            tokenDir.mkdirs();
        }

        File tokenFile = new File(tokenDir, appKey);
        try {
            fos = new FileOutputStream(tokenFile);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(token);
            oos.flush();
        } finally {

            if (fos != null) {
                fos.close();
            }
            if (oos != null) {
                oos.close();
            }

        }
    }


    public static AccessToken revertAccessToken(Context context, String appKey) {
        AccessToken token = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        File tokenDir = new File(context.getFilesDir(), TOKEN_DIR);

        // Returns null when nothing was ever saved; a missing file, a read error or an object of
        // another class also ends as null through the catch.
        if (!tokenDir.exists()) {
            return null;
        }
        File tokenFile = new File(tokenDir, appKey);
        try {
            fis = new FileInputStream(tokenFile);
            ois = new ObjectInputStream(fis);
            token = (AccessToken) ois.readObject();
        } catch (Exception e) {
            token = null;
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return token;
    }

    /**
     * Deletes only the file for this key; a missing folder or file makes this a no-op.
     */
    public static void clearAccessToken(Context context, String appKey) {
        File tokenDir = new File(context.getFilesDir(), TOKEN_DIR);
        if (tokenDir.exists()) {
            File tokenFile = new File(tokenDir, appKey);
            try {
                if (tokenFile.exists()) {
                    tokenFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
