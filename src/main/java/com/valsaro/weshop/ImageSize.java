/*
 * Constants are not listed in size order, so ordinal() does not rank them by size.
 */
package com.valsaro.weshop;

public enum ImageSize {
    Square_80_80, Square_160_160, Square_120_120, Square_640_640,

    Avatar_240_240,

    Square_320_320;
}
