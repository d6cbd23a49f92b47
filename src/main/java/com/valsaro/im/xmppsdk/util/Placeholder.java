/*
 * Empty class with no members and no behavior.
 */
package com.valsaro.im.xmppsdk.util;

public class Placeholder {
}
