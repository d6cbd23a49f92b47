/*
 * Each constant holds a suffix string naming a square pixel size, read back through getSuffix.
 */
package com.valsaro.weshop;

public enum ImageSuffix {
    Micro("!100x100.jpg"), Small("!160x160.jpg"), Middle(
            "!320x320.jpg"), Big("!450x450.jpg"), Large(
            "!640x640.jpg");

    String suffix;

    public String getSuffix() {
        return suffix;
    }

    private ImageSuffix(String suffix) {
        this.suffix = suffix;
    }
}
