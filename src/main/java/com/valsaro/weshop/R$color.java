/*
 * Maps each color resource name to the int id that Android's Resources lookups take, so code can
 * name a color by constant instead of by a raw number. The class has only public static final int
 * fields and no methods, so there is no shared state and no call order: a caller passes an id to a
 * lookup such as Resources.getColor and gets the actual color back. The 250 ids fill 0x7f090000 to
 * 0x7f0900f9 with no gaps or repeats, but the fields are ordered by name, not by value. These are
 * compile-time constants, so their values are inlined into each class that reads them, and a
 * changed value reaches only recompiled callers.
 */
package com.valsaro.weshop;

/**
 * The final modifier only blocks subclassing. No constructor is declared, so Java supplies a
 * public no-argument one, but an instance would carry nothing because every member is static.
 */
public final class R$color {
    /**
     * Every id in this class shares the upper half 0x7f09, so entries differ only in their low 16
     * bits: TextColorBlack is 0x7f090000, and TextColorGray, one step on, is 0x7f090001.
     */
    public static final int TextColorBlack = 0x7f090000;
    public static final int TextColorGray = 0x7f090001;
    public static final int TextColorWhite = 0x7f090002;
    public static final int ToastBgColor = 0x7f090003;
    /**
     * Prefixed names such as abs__ and, further down, vpi__ are ordinary fields of this one class.
     * Nothing in their ids sets them apart from the unprefixed colors, so renaming a prefix means
     * renaming each field and every reference to it.
     */
    public static final int abs__background_holo_dark = 0x7f090004;
    public static final int abs__background_holo_light = 0x7f090005;
    public static final int abs__bright_foreground_disabled_holo_dark = 0x7f090006;
    public static final int abs__bright_foreground_disabled_holo_light = 0x7f090007;
    public static final int abs__bright_foreground_holo_dark = 0x7f090008;
    public static final int abs__bright_foreground_holo_light = 0x7f090009;
    /**
     * The listing runs by name, not by value: these four jump to 0x7f0900eb through 0x7f0900ee,
     * and action_mode_press right after them drops back to 0x7f09000a. No id can therefore be
     * worked out by adding an offset to a neighbour's id.
     */
    public static final int abs__primary_text_disable_only_holo_dark = 0x7f0900eb;
    public static final int abs__primary_text_disable_only_holo_light = 0x7f0900ec;
    public static final int abs__primary_text_holo_dark = 0x7f0900ed;
    public static final int abs__primary_text_holo_light = 0x7f0900ee;
    public static final int action_mode_press = 0x7f09000a;
    public static final int alpha_actmode = 0x7f09000b;
    public static final int alpha_collection = 0x7f09000c;
    public static final int alpha_pressed = 0x7f09000d;
    public static final int alpha_shortcut = 0x7f09000e;
    public static final int alpha_white = 0x7f09000f;
    public static final int alphabet_bg_focus = 0x7f090010;
    public static final int alphabet_bg_home = 0x7f090011;
    public static final int alphabet_bg_unfocus = 0x7f090012;
    public static final int at_color = 0x7f090013;
    public static final int background_tab_pressed = 0x7f090014;
    public static final int base_act_bg = 0x7f090015;
    public static final int base_blue_bg = 0x7f090016;
    public static final int bgColor = 0x7f090017;
    public static final int bg_base = 0x7f090018;
    public static final int bg_bigbrand_black_40 = 0x7f090019;
    public static final int bg_bigbrand_black_80 = 0x7f09001a;
    public static final int bg_blue = 0x7f09001b;
    public static final int bg_blue_light = 0x7f09001c;
    public static final int bg_border = 0x7f09001d;
    public static final int bg_brand_in_cart = 0x7f09001e;
    public static final int bg_btn_clear_normal = 0x7f09001f;
    public static final int bg_btn_delete_address_normal = 0x7f090020;
    public static final int bg_btn_delete_address_pressed = 0x7f090021;
    public static final int bg_color = 0x7f090022;
    public static final int bg_coming = 0x7f090023;
    public static final int bg_coupon_available = 0x7f090024;
    public static final int bg_coupon_unavalible = 0x7f090025;
    public static final int bg_disable = 0x7f090026;
    public static final int bg_discount = 0x7f090027;
    public static final int bg_divider = 0x7f090028;
    public static final int bg_dotted_line = 0x7f090029;
    public static final int bg_go_to_cart = 0x7f09002a;
    public static final int bg_green = 0x7f09002b;
    public static final int bg_image_border = 0x7f09002c;
    public static final int bg_invalid_product = 0x7f09002d;
    public static final int bg_invalid_title = 0x7f09002e;
    public static final int bg_light_divider = 0x7f09002f;
    public static final int bg_notification = 0x7f090030;
    public static final int bg_orange = 0x7f090031;
    public static final int bg_oversea_head = 0x7f090032;
    public static final int bg_pay_mark = 0x7f090033;
    public static final int bg_pull_to_refresh = 0x7f090034;
    public static final int bg_red = 0x7f090035;
    public static final int bg_red_alpha_70 = 0x7f090036;
    public static final int bg_red_alpha_90 = 0x7f090037;
    /**
     * The hex-looking suffix is only part of the field name. The stored value is the id
     * 0x7f090038, not an ARGB color, so handing bg_red_d82440 straight to a setter that expects a
     * color int paints the id's bits instead of the intended shade; resolve it through Resources
     * first.
     */
    public static final int bg_red_d82440 = 0x7f090038;
    public static final int bg_red_ff4965 = 0x7f090039;
    public static final int bg_red_ff647c = 0x7f09003a;
    public static final int bg_red_ff7086 = 0x7f09003b;
    public static final int bg_red_ff8094 = 0x7f09003c;
    public static final int bg_red_ffe3e7 = 0x7f09003d;
    public static final int bg_share = 0x7f09003e;
    public static final int bg_shipment_block = 0x7f09003f;
    public static final int bg_shipment_free = 0x7f090040;
    public static final int bg_trans_33 = 0x7f090041;
    public static final int bg_while_alpha_70 = 0x7f090042;
    public static final int bg_while_alpha_75 = 0x7f090043;
    public static final int bg_while_alpha_80 = 0x7f090044;
    /**
     * black is the id 0x7f090045 and has no tie to android.graphics.Color.BLACK (0xFF000000); the
     * actual shade comes from the resource table when the id is looked up.
     */
    public static final int black = 0x7f090045;
    public static final int border = 0x7f090046;
    public static final int border_disable = 0x7f090047;
    public static final int btnColor = 0x7f090048;
    public static final int btn_closed = 0x7f090049;
    public static final int btn_disabled = 0x7f09004a;
    public static final int btn_enabled = 0x7f09004b;
    public static final int cart_pressed_bg = 0x7f09004c;
    public static final int category_tab_bg = 0x7f09004d;
    public static final int category_tab_bg_press = 0x7f09004e;
    /**
     * cl_vip0 through cl_vip5 hold consecutive ids, 0x7f09004f to 0x7f090054, so cl_vip0 + 3 gives
     * 0x7f090052, which is cl_vip3 today. Nothing in this class ties that arithmetic to the names,
     * and a new entry sorted between them would shift the values.
     */
    public static final int cl_vip0 = 0x7f09004f;
    public static final int cl_vip1 = 0x7f090050;
    public static final int cl_vip2 = 0x7f090051;
    public static final int cl_vip3 = 0x7f090052;
    public static final int cl_vip4 = 0x7f090053;
    public static final int cl_vip5 = 0x7f090054;
    public static final int color_bg_by = 0x7f090055;
    public static final int color_mj_bg = 0x7f090056;
    public static final int color_splash_bg = 0x7f090057;
    public static final int contents_text = 0x7f090058;
    public static final int crop_mask = 0x7f090059;
    public static final int crop_title_bg = 0x7f09005a;
    public static final int dark_gray = 0x7f09005b;
    /**
     * The default_ indicator colors fill nine consecutive ids, 0x7f09005c to 0x7f090064. Like
     * every field here, each is only a key into the resource table.
     */
    public static final int default_circle_indicator_fill_color = 0x7f09005c;
    public static final int default_circle_indicator_page_color = 0x7f09005d;
    public static final int default_circle_indicator_stroke_color = 0x7f09005e;
    public static final int default_line_indicator_selected_color = 0x7f09005f;
    public static final int default_line_indicator_unselected_color = 0x7f090060;
    public static final int default_title_indicator_footer_color = 0x7f090061;
    public static final int default_title_indicator_selected_color = 0x7f090062;
    public static final int default_title_indicator_text_color = 0x7f090063;
    public static final int default_underline_indicator_selected_color = 0x7f090064;
    public static final int dialog_tiltle_blue = 0x7f090065;
    public static final int disabled_bg = 0x7f090066;
    public static final int discount_color = 0x7f090067;
    public static final int downLoadBackFocus = 0x7f090068;
    public static final int downLoadBackNomal = 0x7f090069;
    public static final int downLoadBackPressed = 0x7f09006a;
    public static final int downLoadTextNomal = 0x7f09006b;
    public static final int downLoadTextPressed = 0x7f09006c;
    public static final int encode_view = 0x7f09006d;
    public static final int favor_black = 0x7f09006e;
    public static final int favor_red = 0x7f09006f;
    public static final int fit_update_condition = 0x7f090070;
    public static final int float_text_bg = 0x7f090071;
    public static final int float_text_color = 0x7f090072;
    public static final int gray = 0x7f090073;
    public static final int gray_E5E5E5 = 0x7f090074;
    public static final int green = 0x7f090075;
    public static final int grgray = 0x7f090076;
    public static final int group_bg = 0x7f090077;
    public static final int group_buying_bg = 0x7f090078;
    public static final int guide_ic_edging_color = 0x7f090079;
    public static final int guide_ic_pregnant_color = 0x7f09007a;
    public static final int guide_ic_prince_color = 0x7f09007b;
    public static final int guide_ic_princess_color = 0x7f09007c;
    public static final int guide_ic_white_transparent = 0x7f09007d;
    public static final int header = 0x7f09007e;
    public static final int help_button_view = 0x7f09007f;
    public static final int help_view = 0x7f090080;
    public static final int home_bottom_bg = 0x7f090081;
    public static final int home_btn_selected = 0x7f090082;
    public static final int home_item = 0x7f090083;
    public static final int home_padding1 = 0x7f090084;
    public static final int home_padding2 = 0x7f090085;
    /**
     * item_home_selector breaks the sequential run with 0x7f0900ef, sitting between home_padding2
     * at 0x7f090085 and label at 0x7f090086.
     */
    public static final int item_home_selector = 0x7f0900ef;
    public static final int label = 0x7f090086;
    public static final int label_pressed = 0x7f090087;
    public static final int line_item = 0x7f090088;
    public static final int line_share = 0x7f090089;
    public static final int link_im = 0x7f09008a;
    public static final int mall_bg = 0x7f09008b;
    public static final int mine_bg = 0x7f09008c;
    public static final int mj_bc_white = 0x7f09008d;
    public static final int msg_btn_bg = 0x7f09008e;
    public static final int notice_center_item_text_color = 0x7f09008f;
    public static final int orange_divider = 0x7f090090;
    public static final int order_money_bg = 0x7f090091;
    public static final int oversea_cart_pressed_bg = 0x7f090092;
    public static final int oversea_cart_unpressed_bg = 0x7f090093;
    public static final int overseas_bg = 0x7f090094;
    public static final int overseas_text = 0x7f090095;
    public static final int possible_result_points = 0x7f090096;
    public static final int pressed_beibei = 0x7f090097;
    public static final int radio_button_unchecked = 0x7f090098;
    public static final int red = 0x7f090099;
    public static final int result_image_border = 0x7f09009a;
    public static final int result_minor_text = 0x7f09009b;
    public static final int result_points = 0x7f09009c;
    public static final int result_text = 0x7f09009d;
    public static final int result_view = 0x7f09009e;
    public static final int sbc_header_text = 0x7f09009f;
    public static final int sbc_header_view = 0x7f0900a0;
    public static final int sbc_layout_view = 0x7f0900a1;
    public static final int sbc_list_item = 0x7f0900a2;
    public static final int sbc_page_number_text = 0x7f0900a3;
    public static final int sbc_snippet_text = 0x7f0900a4;
    public static final int score_level_high = 0x7f0900a5;
    public static final int score_level_low = 0x7f0900a6;
    public static final int score_level_middle = 0x7f0900a7;
    public static final int secondbtntextColor = 0x7f0900a8;
    public static final int share_text = 0x7f0900a9;
    public static final int share_view = 0x7f0900aa;
    public static final int sku_selected = 0x7f0900ab;
    public static final int sliding_bg_divider = 0x7f0900ac;
    public static final int sliding_menu_textcolor = 0x7f0900ad;
    public static final int status_text = 0x7f0900ae;
    public static final int status_view = 0x7f0900af;
    public static final int tab_divider = 0x7f0900b0;
    public static final int taobao_bg = 0x7f0900b1;
    public static final int taobao_url_bg = 0x7f0900b2;
    public static final int textColorforCheckBox = 0x7f0900b3;
    public static final int textColorforItemTitle = 0x7f0900b4;
    /**
     * text_858585, text_888888 and text_8f8f8f are the ids 0x7f0900b5 to 0x7f0900b7. As with the
     * other hex-looking names, nothing here checks the resource's real color against the suffix.
     */
    public static final int text_858585 = 0x7f0900b5;
    public static final int text_888888 = 0x7f0900b6;
    public static final int text_8f8f8f = 0x7f0900b7;
    public static final int text_color_enable = 0x7f0900b8;
    public static final int text_color_orange = 0x7f0900b9;
    public static final int text_color_pay_with_other_method = 0x7f0900ba;
    public static final int text_color_product_detail = 0x7f0900bb;
    /**
     * Seven text_color_ names take 0x7f0900f0 through 0x7f0900f6, and then
     * text_color_subtitle_in_product falls back to 0x7f0900bc, so alphabetical neighbours can be
     * far apart in value.
     */
    public static final int text_color_profit_selector = 0x7f0900f0;
    public static final int text_color_rating_label = 0x7f0900f1;
    public static final int text_color_selector_cart = 0x7f0900f2;
    public static final int text_color_sku_button = 0x7f0900f3;
    public static final int text_color_sku_button_oversea = 0x7f0900f4;
    public static final int text_color_sort = 0x7f0900f5;
    public static final int text_color_submit_rating = 0x7f0900f6;
    public static final int text_color_subtitle_in_product = 0x7f0900bc;
    public static final int text_color_tips = 0x7f0900bd;
    public static final int text_color_title_rating = 0x7f0900be;
    public static final int text_color_tuan = 0x7f0900bf;
    public static final int text_green_clock = 0x7f0900c0;
    /**
     * The text_main_ family is contiguous, 0x7f0900c1 to 0x7f0900cc, for its twelve names. Code
     * that picks one by suffix has to map each suffix to its field explicitly, since the ids carry
     * no trace of the suffix.
     */
    public static final int text_main_11 = 0x7f0900c1;
    public static final int text_main_33 = 0x7f0900c2;
    public static final int text_main_48 = 0x7f0900c3;
    public static final int text_main_66 = 0x7f0900c4;
    public static final int text_main_99 = 0x7f0900c5;
    public static final int text_main_aa = 0x7f0900c6;
    public static final int text_main_bb = 0x7f0900c7;
    public static final int text_main_cc = 0x7f0900c8;
    public static final int text_main_dd = 0x7f0900c9;
    public static final int text_main_e0 = 0x7f0900ca;
    public static final int text_main_e4 = 0x7f0900cb;
    public static final int text_main_ee = 0x7f0900cc;
    public static final int text_page_red = 0x7f0900cd;
    public static final int text_support_50 = 0x7f0900ce;
    public static final int text_white_70 = 0x7f0900cf;
    public static final int tips_border = 0x7f0900d0;
    public static final int title_in_mine = 0x7f0900d1;
    public static final int title_in_order = 0x7f0900d2;
    public static final int topbar_bg = 0x7f0900d3;
    public static final int trans_qr_bg = 0x7f0900d4;
    public static final int translucent = 0x7f0900d5;
    /**
     * transparent holds the id 0x7f0900d6, not 0 or Color.TRANSPARENT, so passing it where a color
     * value belongs draws a visible color instead of nothing.
     */
    public static final int transparent = 0x7f0900d6;
    public static final int tuan_tab_bg = 0x7f0900d7;
    /**
     * tuan_top_selector takes 0x7f0900f7 between tuan_tab_bg at 0x7f0900d7 and tuan_top_unselected
     * at 0x7f0900d8, another place where name order and value order part.
     */
    public static final int tuan_top_selector = 0x7f0900f7;
    public static final int tuan_top_unselected = 0x7f0900d8;
    public static final int txt_color_current_address = 0x7f0900d9;
    public static final int umeng_fb_color_btn_normal = 0x7f0900da;
    public static final int umeng_fb_color_btn_pressed = 0x7f0900db;
    public static final int update_vip = 0x7f0900dc;
    public static final int viewfinder_frame = 0x7f0900dd;
    public static final int viewfinder_laser = 0x7f0900de;
    public static final int viewfinder_mask = 0x7f0900df;
    /**
     * The eight vpi__ holo colors run from 0x7f0900e0 to 0x7f0900e7. vpi__dark_theme and
     * vpi__light_theme below them take the last two ids, 0x7f0900f8 and 0x7f0900f9.
     */
    public static final int vpi__background_holo_dark = 0x7f0900e0;
    public static final int vpi__background_holo_light = 0x7f0900e1;
    public static final int vpi__bright_foreground_disabled_holo_dark = 0x7f0900e2;
    public static final int vpi__bright_foreground_disabled_holo_light = 0x7f0900e3;
    public static final int vpi__bright_foreground_holo_dark = 0x7f0900e4;
    public static final int vpi__bright_foreground_holo_light = 0x7f0900e5;
    public static final int vpi__bright_foreground_inverse_holo_dark = 0x7f0900e6;
    public static final int vpi__bright_foreground_inverse_holo_light = 0x7f0900e7;
    public static final int vpi__dark_theme = 0x7f0900f8;
    public static final int vpi__light_theme = 0x7f0900f9;
    /**
     * white resumes the sequential run at 0x7f0900e8. With youhui_color and zhi_count_color it
     * closes that run at 0x7f0900ea, just below the first out-of-order id, 0x7f0900eb.
     */
    public static final int white = 0x7f0900e8;
    public static final int youhui_color = 0x7f0900e9;
    /**
     * An id that the packaged resource table does not carry makes Resources.getColor throw
     * Resources.NotFoundException at run time. Each value here must therefore stay in step with
     * the app's resources, because the Java compiler cannot catch a mismatch.
     */
    public static final int zhi_count_color = 0x7f0900ea;
}
