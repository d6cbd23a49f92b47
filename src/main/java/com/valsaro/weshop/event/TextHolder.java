/*
 * Wraps a single public string that the constructor sets and callers can reassign.
 */
package com.valsaro.weshop.event;

public class TextHolder {

    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
