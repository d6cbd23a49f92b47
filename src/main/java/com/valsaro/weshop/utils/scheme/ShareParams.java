/*
 * Plain public fields with no defaults, so any key the page leaves out stays null.
 */
package com.valsaro.weshop.utils.scheme;

/**
 * What a page's share call asks to share (target=share): the link, its title, pictures and text,
 * the page's function to call once shared, and the platform when the page names one.
 */
public class ShareParams {
    public String url;
    public String title;
    public String smallImg;
    public String largeImg;
    public String desc;
    public String callback;
    public String platform;
}
