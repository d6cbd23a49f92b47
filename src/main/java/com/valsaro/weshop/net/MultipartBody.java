/*
 * Collects text and stream parts in an httpmime builder and acts as an HttpEntity by passing every
 * call to the entity that builder makes. The entity is built on the first call of any HttpEntity
 * method, so all addPart calls have to come before the body is handed to a request or read.
 */
package com.valsaro.weshop.net;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A multipart/form-data request body, built part by part. The parts are fixed once the body is
 * first read or sent.
 */
public class MultipartBody implements HttpEntity {

    private static final String DEFAULT_TYPE = "application/octet-stream";

    private final MultipartEntityBuilder builder = MultipartEntityBuilder.create()
            .setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
    /**
     * Null until first use, then the one built entity that every method below forwards to; parts
     * added after that are not in it.
     */
    private HttpEntity entity;

    public void addPart(String key, String value) {
        builder.addTextBody(key, value, ContentType.create("text/plain", "UTF-8"));
    }

    public void addPart(String key, String fileName, InputStream fin, boolean isLast) {
        addPart(key, fileName, fin, DEFAULT_TYPE, isLast);
    }

    /** isLast is kept for the callers' sake: the closing boundary is written after all parts. */
    public void addPart(String key, String fileName, InputStream fin, String type, boolean isLast) {
        // ContentType.create rejects a type that carries parameters such as a charset, since it
        // refuses quotes, commas and semicolons. The stream is read only when the body is written.
        builder.addBinaryBody(key, fin, ContentType.create(type), fileName);
    }

    private synchronized HttpEntity entity() {
        // Synchronized so that two threads asking at once still share one built entity, rather
        // than building two from the same streams.
        if (entity == null) {
            entity = builder.build();
        }
        return entity;
    }

    @Override
    public boolean isRepeatable() {
        return entity().isRepeatable();
    }

    @Override
    public boolean isChunked() {
        return entity().isChunked();
    }

    @Override
    public long getContentLength() {
        return entity().getContentLength();
    }

    @Override
    public Header getContentType() {
        return entity().getContentType();
    }

    @Override
    public Header getContentEncoding() {
        return entity().getContentEncoding();
    }

    @Override
    public InputStream getContent() throws IOException {
        return entity().getContent();
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        entity().writeTo(outstream);
    }

    @Override
    public boolean isStreaming() {
        return entity().isStreaming();
    }

    @Override
    @Deprecated
    public void consumeContent() throws IOException {
        entity().consumeContent();
    }
}
