/*
 * Holds one file part for a multipart upload: the stream to read, the name to send and the MIME
 * type, with a fallback name when none is set.
 */
package com.valsaro.weshop.net;

import java.io.InputStream;

/**
 * A file to send in a multipart request: its content, its name and its type.
 */
public class FileParam {

    public InputStream inputStream;
    public String fileName;
    public String contentType;

    public FileParam(InputStream inputStream, String fileName, String contentType) {
        this.inputStream = inputStream;
        this.fileName = fileName;
        this.contentType = contentType;
    }

    /** The name to send, "nofilename" when none was given. */
    public String getFileName() {
        return fileName != null ? fileName : "nofilename";
    }
}
