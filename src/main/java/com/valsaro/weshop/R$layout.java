/*
 * Gives each layout name a fixed int constant, so other code can refer to a layout by a number
 * instead of by its text name. The class holds nothing but these 210 public static final fields
 * and has no methods, so there is no call order to keep. Every value shares the upper half 0x7f03.
 * The lower half counts up by one from 0x0000 in the same order the fields are listed, so a
 * field's position and its value line up across the whole list.
 */
package com.valsaro.weshop;

/**
 * Each field is a static final int set from a literal, so Java treats it as a constant and copies
 * the number into any class compiled against it; changing a value here leaves already-compiled
 * callers holding the old number until they are rebuilt too. The upper half 0x7f03 also keeps
 * these values apart from the raw, style and xml constants, whose upper halves are 0x7f06, 0x7f0e
 * and 0x7f05, so no value here can equal one of theirs.
 */
public final class R$layout {
    /**
     * The lower 16 bits act as a zero-based index: this first field is 0x0000 and each following
     * line adds one, so a field's index equals its position in the list. Inserting or removing a
     * line in the middle breaks that match for every later field unless their numbers are
     * rewritten too.
     */
    public static final int abs__action_bar_home = 0x7f030000;
    public static final int abs__action_bar_tab = 0x7f030001;
    public static final int abs__action_bar_tab_bar_view = 0x7f030002;
    public static final int abs__action_bar_title_item = 0x7f030003;
    public static final int abs__action_menu_item_layout = 0x7f030004;
    public static final int abs__action_menu_layout = 0x7f030005;
    public static final int abs__action_mode_bar = 0x7f030006;
    public static final int abs__action_mode_close_item = 0x7f030007;
    public static final int abs__activity_chooser_view = 0x7f030008;
    public static final int abs__activity_chooser_view_list_item = 0x7f030009;
    public static final int abs__list_menu_item_checkbox = 0x7f03000a;
    public static final int abs__list_menu_item_icon = 0x7f03000b;
    public static final int abs__list_menu_item_radio = 0x7f03000c;
    public static final int abs__popup_menu_item_layout = 0x7f03000d;
    public static final int abs__screen_action_bar = 0x7f03000e;
    public static final int abs__screen_action_bar_overlay = 0x7f03000f;
    /**
     * Going from 0x000f on the previous line to 0x0010 here is a hex carry, not a jump: 15 is
     * followed by 16, and the index still matches the field's position.
     */
    public static final int abs__screen_simple = 0x7f030010;
    public static final int abs__screen_simple_overlay_action_mode = 0x7f030011;
    public static final int abs__search_dropdown_item_icons_2line = 0x7f030012;
    public static final int abs__search_view = 0x7f030013;
    /**
     * Last of the abs__ names, at index 0x14 (20), so that prefix covers the 21 entries from
     * 0x0000 to 0x0014, and the next name continues at 0x0015 with no gap.
     */
    public static final int abs__simple_dropdown_hint = 0x7f030014;
    public static final int actionbar_customview = 0x7f030015;
    /**
     * Worked check of the index rule: activity_about is the 23rd field, so its index is 22, which
     * is 0x16, giving 0x7f030000 + 0x16 = 0x7f030016 as written.
     */
    public static final int activity_about = 0x7f030016;
    public static final int activity_address = 0x7f030017;
    public static final int activity_address_item = 0x7f030018;
    public static final int activity_alipay_webview = 0x7f030019;
    public static final int activity_bind_bank_card = 0x7f03001a;
    public static final int activity_brand = 0x7f03001b;
    public static final int activity_c2c_upload = 0x7f03001c;
    public static final int activity_display_image = 0x7f03001d;
    public static final int activity_distribution = 0x7f03001e;
    public static final int activity_distribution_add = 0x7f03001f;
    public static final int activity_distribution_search = 0x7f030020;
    public static final int activity_force_update = 0x7f030021;
    public static final int activity_forget = 0x7f030022;
    public static final int activity_fragment_attach = 0x7f030023;
    /**
     * The activity_ names run from 0x16 (22) to activity_withdrawals at 0x38 (56), which is 35
     * entries. This one sits at 0x24, 36, exactly 14 places after the first of them.
     */
    public static final int activity_home = 0x7f030024;
    public static final int activity_idcard_auth = 0x7f030025;
    public static final int activity_im = 0x7f030026;
    public static final int activity_image_check = 0x7f030027;
    public static final int activity_login = 0x7f030028;
    public static final int activity_logistics = 0x7f030029;
    public static final int activity_modify_pwd = 0x7f03002a;
    public static final int activity_my_products = 0x7f03002b;
    public static final int activity_my_shop = 0x7f03002c;
    public static final int activity_only_listview = 0x7f03002d;
    public static final int activity_photo_processing = 0x7f03002e;
    public static final int activity_pic_preview = 0x7f03002f;
    public static final int activity_post = 0x7f030030;
    public static final int activity_select_pic = 0x7f030031;
    public static final int activity_setting = 0x7f030032;
    public static final int activity_shop_manager = 0x7f030033;
    public static final int activity_showbigimage = 0x7f030034;
    public static final int activity_splash_ads = 0x7f030035;
    public static final int activity_webview = 0x7f030036;
    public static final int activity_webview_page = 0x7f030037;
    public static final int activity_withdrawals = 0x7f030038;
    public static final int alipay = 0x7f030039;
    public static final int alipay_title = 0x7f03003a;
    public static final int apply_withdraw = 0x7f03003b;
    /**
     * The c2c_ names begin here at 0x3c (60 in decimal) and run as one block up to
     * c2c_withdraw_record at 0x69. Fields are listed in name order, so a new c2c_ entry would land
     * inside this block and push every later value up by one.
     */
    public static final int c2c_activity_add_tag = 0x7f03003c;
    public static final int c2c_activity_at = 0x7f03003d;
    public static final int c2c_activity_change_price = 0x7f03003e;
    public static final int c2c_activity_choose_pic = 0x7f03003f;
    public static final int c2c_activity_deliver = 0x7f030040;
    public static final int c2c_activity_order_detail = 0x7f030041;
    public static final int c2c_activity_order_manage = 0x7f030042;
    public static final int c2c_activity_pic_filter = 0x7f030043;
    public static final int c2c_activity_pic_handle = 0x7f030044;
    public static final int c2c_activity_product_edit = 0x7f030045;
    public static final int c2c_activity_refund_detail = 0x7f030046;
    public static final int c2c_activity_seller_my_balance = 0x7f030047;
    public static final int c2c_activity_share = 0x7f030048;
    public static final int c2c_after_sale_manager = 0x7f030049;
    public static final int c2c_auth_view = 0x7f03004a;
    public static final int c2c_choose_pic_item_view = 0x7f03004b;
    public static final int c2c_dialog_add_tag = 0x7f03004c;
    public static final int c2c_dialog_fabu = 0x7f03004d;
    public static final int c2c_dialog_refund = 0x7f03004e;
    public static final int c2c_filter_item = 0x7f03004f;
    public static final int c2c_fliter_pic_item = 0x7f030050;
    public static final int c2c_following_item = 0x7f030051;
    public static final int c2c_following_item_group = 0x7f030052;
    public static final int c2c_footer_filter = 0x7f030053;
    public static final int c2c_fragment_all_order = 0x7f030054;
    public static final int c2c_fragment_sale_manager = 0x7f030055;
    public static final int c2c_header_message_center = 0x7f030056;
    public static final int c2c_header_refund_detail = 0x7f030057;
    public static final int c2c_hot_tag_head = 0x7f030058;
    public static final int c2c_hot_tag_item = 0x7f030059;
    public static final int c2c_item_after_sale = 0x7f03005a;
    public static final int c2c_item_message_center = 0x7f03005b;
    public static final int c2c_item_notice = 0x7f03005c;
    public static final int c2c_item_refund_detail = 0x7f03005d;
    public static final int c2c_item_refund_foot = 0x7f03005e;
    public static final int c2c_item_refund_step = 0x7f03005f;
    public static final int c2c_item_trade_fee = 0x7f030060;
    public static final int c2c_order_item = 0x7f030061;
    public static final int c2c_people_tag_item = 0x7f030062;
    public static final int c2c_pic_add_container_view = 0x7f030063;
    public static final int c2c_pop_window_choose = 0x7f030064;
    public static final int c2c_product_prop_item = 0x7f030065;
    public static final int c2c_reject_dialog = 0x7f030066;
    public static final int c2c_share_image = 0x7f030067;
    public static final int c2c_tag_head_view = 0x7f030068;
    public static final int c2c_withdraw_record = 0x7f030069;
    /**
     * After the c2c_ block the count resumes with no gap: camera takes 0x6a, exactly one above the
     * 0x69 that ends that block.
     */
    public static final int camera = 0x7f03006a;
    public static final int check_email_success = 0x7f03006b;
    public static final int custom_notification_layout = 0x7f03006c;
    public static final int dialog_address_confirm = 0x7f03006d;
    public static final int dialog_alert = 0x7f03006e;
    public static final int dialog_force_update_layout = 0x7f03006f;
    public static final int dialog_loading = 0x7f030070;
    public static final int dialog_message = 0x7f030071;
    public static final int dialog_more_info = 0x7f030072;
    public static final int dialog_share = 0x7f030073;
    public static final int dialog_title_loading = 0x7f030074;
    public static final int dialog_update_progress = 0x7f030075;
    public static final int dialog_verify = 0x7f030076;
    public static final int dropdown_item = 0x7f030077;
    public static final int empty_view = 0x7f030078;
    public static final int feedback_activity_conversation = 0x7f030079;
    public static final int feedback_header = 0x7f03007a;
    /**
     * The fragment_ names run from here at 0x7b (123) through fragment_verify_phone at 0x94 (148).
     * That is 26 consecutive entries, one per line, with none skipped.
     */
    public static final int fragment_addresses = 0x7f03007b;
    public static final int fragment_bind_ali_pay = 0x7f03007c;
    public static final int fragment_bind_check = 0x7f03007d;
    public static final int fragment_bind_email = 0x7f03007e;
    public static final int fragment_bind_for_third_with_no_account = 0x7f03007f;
    public static final int fragment_bind_for_third_withaccount = 0x7f030080;
    public static final int fragment_bind_phone = 0x7f030081;
    public static final int fragment_c2c_classify = 0x7f030082;
    public static final int fragment_check_server = 0x7f030083;
    public static final int fragment_forget_by_phone = 0x7f030084;
    public static final int fragment_guide_login = 0x7f030085;
    public static final int fragment_login = 0x7f030086;
    public static final int fragment_modify_pwd = 0x7f030087;
    public static final int fragment_my_withdraw = 0x7f030088;
    public static final int fragment_realname_bankcart = 0x7f030089;
    public static final int fragment_realname_code = 0x7f03008a;
    public static final int fragment_realname_failed = 0x7f03008b;
    public static final int fragment_realname_idenfy = 0x7f03008c;
    public static final int fragment_realname_result = 0x7f03008d;
    public static final int fragment_register = 0x7f03008e;
    public static final int fragment_select_pic_grid = 0x7f03008f;
    public static final int fragment_select_pic_list = 0x7f030090;
    public static final int fragment_self_products = 0x7f030091;
    public static final int fragment_splash = 0x7f030092;
    public static final int fragment_user_guide = 0x7f030093;
    public static final int fragment_verify_phone = 0x7f030094;
    public static final int head_address = 0x7f030095;
    public static final int home_bottom = 0x7f030096;
    /**
     * Another worked value: item_address sits 151 places after the first field, and 151 is 0x97,
     * so its constant is 0x7f030097. Values stay distinct within this class only because each
     * index is used once; two fields with the same literal could not be told apart by number.
     */
    public static final int item_address = 0x7f030097;
    public static final int item_brand_product = 0x7f030098;
    public static final int item_brand_single_product = 0x7f030099;
    public static final int item_c2c_classify = 0x7f03009a;
    public static final int item_chat_receive_image = 0x7f03009b;
    public static final int item_chat_receive_product = 0x7f03009c;
    public static final int item_chat_receive_txt = 0x7f03009d;
    public static final int item_chat_send_image = 0x7f03009e;
    public static final int item_chat_send_product = 0x7f03009f;
    public static final int item_chat_send_txt = 0x7f0300a0;
    public static final int item_dialog_share = 0x7f0300a1;
    public static final int item_distribution = 0x7f0300a2;
    public static final int item_distribution_add = 0x7f0300a3;
    public static final int item_distribution_search = 0x7f0300a4;
    public static final int item_im_product = 0x7f0300a5;
    public static final int item_login_register_header = 0x7f0300a6;
    public static final int item_logistics = 0x7f0300a7;
    public static final int item_my_products = 0x7f0300a8;
    public static final int item_select_pic = 0x7f0300a9;
    public static final int item_select_pic_list = 0x7f0300aa;
    public static final int item_shipment_product_detail = 0x7f0300ab;
    public static final int layout_brand_story = 0x7f0300ac;
    public static final int layout_header_notice = 0x7f0300ad;
    public static final int layout_im_left = 0x7f0300ae;
    public static final int layout_im_right = 0x7f0300af;
    public static final int layout_my_product_bar_middle = 0x7f0300b0;
    public static final int layout_my_shop_left_menu = 0x7f0300b1;
    public static final int layout_push_im = 0x7f0300b2;
    public static final int layout_splash_ad = 0x7f0300b3;
    public static final int layout_tagview = 0x7f0300b4;
    public static final int layout_tips_swipe_back = 0x7f0300b5;
    public static final int layout_upload_image = 0x7f0300b6;
    public static final int layout_user_guide = 0x7f0300b7;
    public static final int loading_view = 0x7f0300b8;
    public static final int manual_loading_view = 0x7f0300b9;
    public static final int my_withdraw_list = 0x7f0300ba;
    public static final int only_listview = 0x7f0300bb;
    public static final int popup_window = 0x7f0300bc;
    public static final int poster_notification_layout = 0x7f0300bd;
    /**
     * The three entries starting here read 0xbe, 0xbf and 0xc0, that is 190, 191 and 192, so the
     * change of the second hex digit is still a step of one.
     */
    public static final int pull_to_refresh_header_horizontal = 0x7f0300be;
    public static final int pull_to_refresh_header_vertical = 0x7f0300bf;
    public static final int pull_to_refresh_header_vertical2 = 0x7f0300c0;
    public static final int search_history_item = 0x7f0300c1;
    public static final int sherlock_spinner_dropdown_item = 0x7f0300c2;
    public static final int sherlock_spinner_item = 0x7f0300c3;
    public static final int shipment_detail_header = 0x7f0300c4;
    public static final int shipment_item = 0x7f0300c5;
    public static final int simple_top = 0x7f0300c6;
    public static final int slidingmenumain = 0x7f0300c7;
    public static final int swipeback_layout = 0x7f0300c8;
    /**
     * The step of one holds near the end as well: this line is index 0xc9 (201), and the five
     * lines after it with the same prefix take 0xca through 0xce.
     */
    public static final int umeng_common_download_notification = 0x7f0300c9;
    public static final int umeng_fb_activity_contact = 0x7f0300ca;
    public static final int umeng_fb_activity_conversation = 0x7f0300cb;
    public static final int umeng_fb_list_header = 0x7f0300cc;
    public static final int umeng_fb_list_item = 0x7f0300cd;
    public static final int umeng_fb_new_reply_alert_dialog = 0x7f0300ce;
    public static final int umeng_update_dialog = 0x7f0300cf;
    public static final int view_loop_ads = 0x7f0300d0;
    /**
     * The final field holds the top index 0xd1, which is 209; counting from zero, that accounts
     * for all 210 fields. A new layout name that sorts last would therefore take 0x7f0300d2.
     */
    public static final int withdraw_tips = 0x7f0300d1;
}
