/*
 * Wraps a public list of strings that stays null until a caller assigns it.
 */
package com.valsaro.weshop.event;

import java.util.List;

public class StringListHolder {

    public List<String> items;
}
