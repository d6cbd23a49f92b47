/*
 * Builds every result from the same few steps. Text becomes UTF-8 bytes and goes through md5, then
 * becomes hex for sign or an AES key for the cipher. Text output is Base64 with no line breaks.
 * Failures are rethrown unchecked as IllegalStateException, so callers have no checked exception
 * to handle.
 */
package com.valsaro.weshop.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request parameters and encrypts what the app and its server exchange. Both sides share
 * Consts.CLIENT_KEY: the sign is the MD5 of the text followed by the key, and encrypted text is
 * AES (ECB, PKCS5 padding) under the MD5 of the key, in Base64.
 */
public class SecurityUtils {

    private static final String CIPHER = "AES/ECB/PKCS5Padding";

    /**
     * MD5 of text, in lower-case hex; with withKey, the client key is appended before hashing.
     */
    public static String sign(String text, boolean withKey) {
        // With withKey false this is the plain MD5: any input gives 32 hex characters from the 16
        // digest bytes.
        return toHex(md5((withKey ? text + Consts.CLIENT_KEY : text)
                .getBytes(StandardCharsets.UTF_8)));
    }

    public static String encrypt(String plain) {
        try {
            // A new Cipher is made on each call, so no cipher state is shared between calls or
            // threads.
            Cipher cipher = Cipher.getInstance(CIPHER);
            // The 16 MD5 bytes make a 128-bit AES key, whatever the length of the client key.
            cipher.init(Cipher.ENCRYPT_MODE, key());
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the output on one line, and decrypt must decode with the same flag.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An empty text gives an empty text; one that was not encrypted with the key throws.
     */
    public static String decrypt(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, key());
            // Text that is not Base64, or whose padding does not check out, makes this throw; it
            // surfaces as the IllegalStateException below.
            byte[] out = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of the UTF-8 text, for values kept on the device. */
    public static String encode(String plain) {
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The reverse of encode; text that is not Base64 gives an empty text. */
    public static String decode(String encoded) {
        try {
            // Bad Base64 makes decode throw IllegalArgumentException, the only failure caught
            // here.
            return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static SecretKeySpec key() {
        return new SecretKeySpec(md5(Consts.CLIENT_KEY.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The & 0xff turns a negative byte such as -1 into 255, so it prints as "ff" and not
            // sign-extended; each byte gives exactly two digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
