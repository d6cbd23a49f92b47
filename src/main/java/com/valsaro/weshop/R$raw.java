/*
 * Gives six raw entries fixed int constants under the upper half 0x7f06, numbered 0x0000 to 0x0005
 * in listed order.
 */
package com.valsaro.weshop;

public final class R$raw {
    public static final int beep = 0x7f060000;
    public static final int hangout_ringtone = 0x7f060001;
    public static final int region_build = 0x7f060002;
    public static final int shake_failed = 0x7f060003;
    public static final int shake_success = 0x7f060004;
    public static final int tone_cuver_sample = 0x7f060005;
}
