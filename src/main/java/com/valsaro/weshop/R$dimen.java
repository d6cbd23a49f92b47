/*
 * Maps each dimension resource name to the int id that Android's Resources lookups take, such as
 * getDimensionPixelSize, which turns the id into a size for the current screen. The class has only
 * public static final int fields, so there is no state and no call order. The 41 ids fill
 * 0x7f0a0000 to 0x7f0a0028 with no gaps or repeats, ordered by name rather than by value. Each
 * value is an id, not a size: using slidingmenu_offset, 0x7f0a0026, directly as pixels would give
 * 2131361830 instead of the resource's dimension.
 */
package com.valsaro.weshop;

public final class R$dimen {
    public static final int abs__action_bar_default_height = 0x7f0a0000;
    public static final int abs__action_bar_icon_vertical_padding = 0x7f0a0001;
    public static final int abs__action_bar_subtitle_bottom_margin = 0x7f0a0002;
    public static final int abs__action_bar_subtitle_text_size = 0x7f0a0003;
    public static final int abs__action_bar_subtitle_top_margin = 0x7f0a0004;
    public static final int abs__action_bar_title_text_size = 0x7f0a0005;
    public static final int abs__action_button_min_width = 0x7f0a0006;
    public static final int abs__config_prefDialogWidth = 0x7f0a0007;
    /**
     * abs__dialog_min_width_major and abs__dialog_min_width_minor take the top ids, 0x7f0a0027 and
     * 0x7f0a0028, while abs__dropdownitem_icon_width after them resumes the sequence at
     * 0x7f0a0008.
     */
    public static final int abs__dialog_min_width_major = 0x7f0a0027;
    public static final int abs__dialog_min_width_minor = 0x7f0a0028;
    public static final int abs__dropdownitem_icon_width = 0x7f0a0008;
    public static final int abs__dropdownitem_text_padding_left = 0x7f0a0009;
    public static final int abs__dropdownitem_text_padding_right = 0x7f0a000a;
    public static final int abs__search_view_preferred_width = 0x7f0a000b;
    public static final int abs__search_view_text_min_width = 0x7f0a000c;
    public static final int activity_horizontal_margin = 0x7f0a000d;
    public static final int activity_vertical_margin = 0x7f0a000e;
    public static final int default_circle_indicator_radius = 0x7f0a000f;
    public static final int default_circle_indicator_stroke_width = 0x7f0a0010;
    public static final int default_line_indicator_gap_width = 0x7f0a0011;
    public static final int default_line_indicator_line_width = 0x7f0a0012;
    public static final int default_line_indicator_stroke_width = 0x7f0a0013;
    public static final int default_title_indicator_clip_padding = 0x7f0a0014;
    public static final int default_title_indicator_footer_indicator_height = 0x7f0a0015;
    public static final int default_title_indicator_footer_indicator_underline_padding = 0x7f0a0016;
    public static final int default_title_indicator_footer_line_height = 0x7f0a0017;
    public static final int default_title_indicator_footer_padding = 0x7f0a0018;
    public static final int default_title_indicator_text_size = 0x7f0a0019;
    public static final int default_title_indicator_title_padding = 0x7f0a001a;
    public static final int default_title_indicator_top_padding = 0x7f0a001b;
    public static final int header_footer_left_right_padding = 0x7f0a001c;
    public static final int header_footer_top_bottom_padding = 0x7f0a001d;
    public static final int indicator_corner_radius = 0x7f0a001e;
    public static final int indicator_internal_padding = 0x7f0a001f;
    public static final int indicator_right_padding = 0x7f0a0020;
    public static final int padding_for_address_item = 0x7f0a0021;
    public static final int popupmenu_height = 0x7f0a0022;
    public static final int popupmenu_padding_right = 0x7f0a0023;
    public static final int popupmenu_selected_width = 0x7f0a0024;
    public static final int shadow_width = 0x7f0a0025;
    /**
     * slidingmenu_offset, at 0x7f0a0026, is the top of the sequential run; the two out-of-order
     * ids sit just past it.
     */
    public static final int slidingmenu_offset = 0x7f0a0026;
}
