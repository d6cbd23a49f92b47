/*
 * Collects string parameters and stream parameters in two concurrent maps and renders them three
 * ways. getEntity builds a multipart or URL-encoded form body, getParamString(false) a URL-encoded
 * query string, and getParamString(true) a sorted key-value concatenation for signing. Null keys
 * or values are dropped, and a repeated key replaces the earlier entry. Map iteration order is not
 * fixed, so only the signing form has a stable order.
 */
package com.valsaro.weshop.net;

import com.valsaro.weshop.utils.BeiBeiLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

    /**
     * Used for both the URL-encoded form body and the query string.
     */
    private static String charset = "UTF-8";

    /**
     * A key may appear in both maps; putting into one map never touches the other.
     */
    protected ConcurrentHashMap<String, String> stringParams;
    protected ConcurrentHashMap<String, FileParam> fileParams;

    public RequestParams() {
        initMaps();
    }

    /**
     * Copies each entry through put, so entries with a null key or value are dropped.
     */
    public RequestParams(Map<String, String> source) {
        initMaps();

        Iterator<Map.Entry<String, String>> it = source.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> header = it.next();
            put(header.getKey(), header.getValue());
        }
    }

    public RequestParams(String key, String value) {
        initMaps();

        put(key, value);
    }

    /**
     * 加入字符串参数
     */
    public void put(String key, String value) {
        // Null keys or values are ignored silently, and a repeated key replaces the earlier value.
        if (key != null && value != null) {
            stringParams.put(key, value);
        }
    }

    /**
     * Opens the file at once, so a missing file fails here. The stream is held by the parameter
     * until the entity reads it and is not closed in this class.
     */
    public void put(String key, File upLoadFile) throws FileNotFoundException {
        put(key, new FileInputStream(upLoadFile), upLoadFile.getName());
    }

    /**
     * 加入文件参数
     */
    public void put(String key, InputStream stream) {
        put(key, stream, null);
    }

    public void put(String key, InputStream stream, String name) {
        put(key, stream, name, null);
    }

    /**
     * 加入文件参数
     */
    public void put(String key, InputStream stream, String name, String contentType) {
        if (key != null && stream != null) {
            fileParams.put(key, new FileParam(stream, name, contentType));
        }
    }

    /**
     * 删除参数
     */
    public void remove(String key) {
        // Removes the key from both maps.
        stringParams.remove(key);
        fileParams.remove(key);
    }

    @Override
    public String toString() {
        // Meant for logging: values are not encoded and each file shows as FILE, e.g.
        // a=1&pic=FILE, in map order.
        StringBuilder stringBuilder = new StringBuilder();

        for (ConcurrentHashMap.Entry<String, String> entry : stringParams.entrySet()) {
            if (stringBuilder.length() > 0)
                stringBuilder.append("&");

            stringBuilder.append(entry.getKey());
            stringBuilder.append("=");
            stringBuilder.append(entry.getValue());
        }

        for (ConcurrentHashMap.Entry<String, FileParam> entry : fileParams.entrySet()) {
            if (stringBuilder.length() > 0)
                stringBuilder.append("&");

            stringBuilder.append(entry.getKey());
            stringBuilder.append("=");
            stringBuilder.append("FILE");
        }

        return stringBuilder.toString();
    }

    /**
     * 获得Entity对象
     */
    public HttpEntity getEntity() {
        HttpEntity entity = null;

        // Any file parameter switches the whole body to multipart, with string params added as
        // plain parts before the file parts.
        if (!fileParams.isEmpty()) {
            MultipartBody multipartEntity = new MultipartBody();

            // Add string params
            for (ConcurrentHashMap.Entry<String, String> entry : stringParams.entrySet()) {
                multipartEntity.addPart(entry.getKey(), entry.getValue());
            }

            // Add file params
            int currentIndex = 0;
            int lastIndex = fileParams.entrySet().size() - 1;

            for (ConcurrentHashMap.Entry<String, FileParam> entry : fileParams.entrySet()) {
                FileParam file = entry.getValue();
                if (file.inputStream != null) {
                    // isLast marks only the final entry of the iteration: with three file entries
                    // lastIndex is 2, so only the third gets true. The index still advances for an
                    // entry whose stream is null.
                    boolean isLast = currentIndex == lastIndex;
                    if (file.contentType != null) {
                        multipartEntity.addPart(entry.getKey(), file.getFileName(),
                                file.inputStream, file.contentType, isLast);
                    } else {
                        multipartEntity.addPart(entry.getKey(), file.getFileName(), file.inputStream, isLast);
                    }
                }
                currentIndex++;
            }

            entity = multipartEntity;

        } else {
            BeiBeiLog.d("dev", "plain");
            try {
                // With no files, the body is a UTF-8 URL-encoded form of the string params only.
                // If the encoding were unsupported, the trace is printed and null is returned.
                entity = new UrlEncodedFormEntity(toNameValuePairs(), charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return entity;
    }

    private void initMaps() {
        stringParams = new ConcurrentHashMap<String, String>();
        fileParams = new ConcurrentHashMap<String, FileParam>();
    }

    protected List<BasicNameValuePair> toNameValuePairs() {
        List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

        for (ConcurrentHashMap.Entry<String, String> entry : stringParams.entrySet()) {
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        return params;
    }

    /**
     * Keys are sorted in natural String order, and each key is followed by its value with no
     * separators or encoding, so {b=2, a=1} gives "a1b2". File parameters are left out.
     */
    protected String buildSignString() {
        StringBuilder sb = new StringBuilder();
        Object[] keys = stringParams.keySet().toArray();
        Arrays.sort(keys);

        for (Object key : keys) {
            sb.append(key).append(stringParams.get(key));
        }

        return sb.toString();
    }

    public String getParamString(boolean sign) {
        String str;
        if (sign) {
            str = buildSignString();
        } else {
            // The unsigned form is standard URL encoding such as a=1&b=x%20y, in map iteration
            // order.
            str = URLEncodedUtils.format(toNameValuePairs(), charset);
        }

        return str;
    }

}
