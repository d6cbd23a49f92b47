/*
 * Only a holder type: HttpGetInfo carries the two fields of a tracking GET, and no logic lives
 * here.
 */
package com.valsaro.weshop.utils;

/**
 * What HttpMessageHandler's tracking GET (what 1000) carries.
 */
public class HttpHandler {

    /** A tracking address and the user agent to send it with (none: the default headers). */
    public static class HttpGetInfo {
        public String mUrl;
        public String mUA;
    }
}
