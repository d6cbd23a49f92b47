/*
 * Wraps one public string named value that the constructor sets and callers can reassign.
 */
package com.valsaro.weshop.event;

public class TextValue {
    public String value;

    public TextValue(String value) {
        this.value = value;
    }
}
