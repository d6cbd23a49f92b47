/*
 * Plain holder of a timestamp, url and title, with no behavior.
 */
package com.valsaro.weshop.utils;

public class ShareImageInfo {

    public long timestamp;
    public String url;
    public String title;

}
