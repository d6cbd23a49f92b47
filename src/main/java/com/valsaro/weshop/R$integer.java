/*
 * Holds the int ids of six integer resources, 0x7f0c0000 to 0x7f0c0005; read their values through
 * Resources.getInteger, since each constant is the id, not the number.
 */
package com.valsaro.weshop;

public final class R$integer {
    public static final int abs__max_action_buttons = 0x7f0c0000;
    public static final int default_circle_indicator_orientation = 0x7f0c0001;
    public static final int default_title_indicator_footer_indicator_style = 0x7f0c0002;
    public static final int default_title_indicator_line_position = 0x7f0c0003;
    public static final int default_underline_indicator_fade_delay = 0x7f0c0004;
    public static final int default_underline_indicator_fade_length = 0x7f0c0005;
}
