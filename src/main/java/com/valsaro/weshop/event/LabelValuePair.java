/*
 * Holds two public strings, first and second. The fields match KeyValuePair, but the two types are
 * kept separate.
 */
package com.valsaro.weshop.event;

public class LabelValuePair {

    public String first;
    public String second;

    public LabelValuePair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
