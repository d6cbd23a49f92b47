/*
 * Gives the single xml entry its int constant, 0x7f050000.
 */
package com.valsaro.weshop;

public final class R$xml {
    public static final int setting_pref = 0x7f050000;
}
