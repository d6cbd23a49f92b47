/*
 * Gives each style and theme name a fixed int constant under the shared upper half 0x7f0e, much
 * like the layout constants, but with one difference to keep in mind. The 148 fields are listed in
 * name order, while their numbers follow a different order, so a value cannot be worked out from a
 * field's position. All are static final int literals, so callers compiled against them carry
 * their own copies of the numbers.
 */
package com.valsaro.weshop;

/**
 * The lowest value used is 0x0000 and the highest is 0x0093, which is 147. That range holds
 * exactly 148 numbers, one per field, so if no lower half repeats, every number in it is taken and
 * a new style needs 0x0094. A reused lower half would give two styles the same ID.
 */
public final class R$style {
    /**
     * Example of the order mismatch: this first field holds 0x0006, while the next line holds
     * 0x0000. In the listing "ActionBarTab" sorts before "ActionBar_" (T is 0x54 and underscore is
     * 0x5f in ASCII), yet the numbers give the six underscore names 0x0000 to 0x0005 first.
     */
    public static final int ActionBarTabStyle_Beibei = 0x7f0e0006;
    public static final int ActionBar_Solid_Beibei = 0x7f0e0000;
    public static final int ActionBar_Solid_Beibei_ActionMode = 0x7f0e0001;
    public static final int ActionBar_Solid_Beibei_MenuText_TextAppearance = 0x7f0e0002;
    public static final int ActionBar_Solid_Beibei_SubTitle_TextAppearance = 0x7f0e0003;
    public static final int ActionBar_Solid_Beibei_TextAppearance = 0x7f0e0004;
    public static final int ActionBar_Transparent_Beibei = 0x7f0e0005;
    /**
     * With this field at 0x0007, the first eight fields together take every value from 0x0000 to
     * 0x0007.
     */
    public static final int ActionButton_CloseMode_Beibei = 0x7f0e0007;
    public static final int AlertDialog = 0x7f0e0008;
    public static final int AppBaseTheme = 0x7f0e0009;
    public static final int AppTheme = 0x7f0e000a;
    public static final int BlockTheme = 0x7f0e000b;
    /**
     * This field jumps to 0x0091 (145), although the lines around it hold 0x000b and 0x000c.
     * Together with CustomTheme at 0x0092 and HomeThemeSB at 0x0093, it holds the three highest
     * values, so these three can't be found by looking near the numbers of their neighbours.
     */
    public static final int CustomActionBar = 0x7f0e0091;
    public static final int CustomTabPageIndicator = 0x7f0e000c;
    public static final int CustomTabPageIndicator_Text = 0x7f0e000d;
    /**
     * 0x0092 sits here between 0x000d and 0x000e on the surrounding lines; it is the second of the
     * three out-of-sequence top values.
     */
    public static final int CustomTheme = 0x7f0e0092;
    public static final int CustomTitlePageIndicator = 0x7f0e000e;
    public static final int DivideLineHorizontal = 0x7f0e000f;
    public static final int DivideLineHorizontalBig = 0x7f0e0010;
    public static final int DivideLineVertical = 0x7f0e0011;
    public static final int DropDownListView_Beibei = 0x7f0e0012;
    public static final int DropDownNav_Beibei = 0x7f0e0013;
    /**
     * 0x0093 is the highest value in the class. The lines around it step straight from 0x0013 to
     * 0x0014, as if this field were absent.
     */
    public static final int HomeThemeSB = 0x7f0e0093;
    public static final int IndeterminateProgress = 0x7f0e0014;
    public static final int LoadingDialogTheme = 0x7f0e0015;
    public static final int MyDialog = 0x7f0e0016;
    public static final int PopupMenu_Beibei = 0x7f0e0017;
    public static final int ProgressBar_Beibei = 0x7f0e0018;
    public static final int SettingMessageTextviewTheme = 0x7f0e0019;
    /**
     * Names with a triple underscore run from 0x001a here to 0x0024 in listed order. Numeric order
     * and name order agree here because no out-of-sequence name falls among them.
     */
    public static final int Sherlock___TextAppearance_Small = 0x7f0e001a;
    public static final int Sherlock___Theme = 0x7f0e001b;
    public static final int Sherlock___Theme_DarkActionBar = 0x7f0e001c;
    public static final int Sherlock___Theme_Light = 0x7f0e001d;
    public static final int Sherlock___Widget_ActionBar = 0x7f0e001e;
    public static final int Sherlock___Widget_ActionMode = 0x7f0e001f;
    public static final int Sherlock___Widget_ActivityChooserView = 0x7f0e0020;
    public static final int Sherlock___Widget_Holo_DropDownItem = 0x7f0e0021;
    public static final int Sherlock___Widget_Holo_ListView = 0x7f0e0022;
    public static final int Sherlock___Widget_Holo_Spinner = 0x7f0e0023;
    public static final int Sherlock___Widget_SearchAutoCompleteTextView = 0x7f0e0024;
    public static final int SwipeBackLayout = 0x7f0e0025;
    public static final int TextAppearance_Sherlock = 0x7f0e0026;
    public static final int TextAppearance_Sherlock_Light_SearchResult = 0x7f0e0027;
    public static final int TextAppearance_Sherlock_Light_SearchResult_Subtitle = 0x7f0e0028;
    public static final int TextAppearance_Sherlock_Light_SearchResult_Title = 0x7f0e0029;
    public static final int TextAppearance_Sherlock_Light_Small = 0x7f0e002a;
    public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Large = 0x7f0e002b;
    public static final int TextAppearance_Sherlock_Light_Widget_PopupMenu_Small = 0x7f0e002c;
    public static final int TextAppearance_Sherlock_SearchResult = 0x7f0e002d;
    public static final int TextAppearance_Sherlock_SearchResult_Subtitle = 0x7f0e002e;
    public static final int TextAppearance_Sherlock_SearchResult_Title = 0x7f0e002f;
    public static final int TextAppearance_Sherlock_Small = 0x7f0e0030;
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Menu = 0x7f0e0031;
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle = 0x7f0e0032;
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Subtitle_Inverse = 0x7f0e0033;
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Title = 0x7f0e0034;
    public static final int TextAppearance_Sherlock_Widget_ActionBar_Title_Inverse = 0x7f0e0035;
    public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle = 0x7f0e0036;
    public static final int TextAppearance_Sherlock_Widget_ActionMode_Subtitle_Inverse = 0x7f0e0037;
    public static final int TextAppearance_Sherlock_Widget_ActionMode_Title = 0x7f0e0038;
    public static final int TextAppearance_Sherlock_Widget_ActionMode_Title_Inverse = 0x7f0e0039;
    public static final int TextAppearance_Sherlock_Widget_DropDownHint = 0x7f0e003a;
    public static final int TextAppearance_Sherlock_Widget_DropDownItem = 0x7f0e003b;
    public static final int TextAppearance_Sherlock_Widget_PopupMenu = 0x7f0e003c;
    public static final int TextAppearance_Sherlock_Widget_PopupMenu_Large = 0x7f0e003d;
    public static final int TextAppearance_Sherlock_Widget_PopupMenu_Small = 0x7f0e003e;
    public static final int TextAppearance_Sherlock_Widget_TextView_SpinnerItem = 0x7f0e003f;
    public static final int TextAppearance_TabPageIndicator = 0x7f0e0040;
    /**
     * This Theme_ entry holds 0x0041, the nine lines after the next one hold 0x0042 to 0x004a, and
     * the next line holds 0x004b. Its name goes on with a letter where the others go on with an
     * underscore. In the listing the letter W (0x57) sorts before the underscore (0x5f), but the
     * numbering puts the underscore forms first, as at the top of the class.
     */
    public static final int Theme_Beibei = 0x7f0e0041;
    public static final int Theme_BeibeiWebview = 0x7f0e004b;
    public static final int Theme_Beibei_Loading = 0x7f0e0042;
    public static final int Theme_Beibei_NoActionBar = 0x7f0e0043;
    public static final int Theme_Beibei_Translucent = 0x7f0e0044;
    public static final int Theme_Beibei_Translucent_NoActionBar = 0x7f0e0045;
    public static final int Theme_Beibei_Translucent_NoActionBar_FullScreen = 0x7f0e0046;
    public static final int Theme_Beibei_Translucent_NoActionBar_Loading = 0x7f0e0047;
    public static final int Theme_Beibei_Translucent_NoActionBar_Transparent = 0x7f0e0048;
    public static final int Theme_Beibei_Translucent_WebView = 0x7f0e0049;
    public static final int Theme_Beibei_Widget = 0x7f0e004a;
    /**
     * From here the numbers follow the listing order again, starting at 0x004c and rising by one
     * on each line to the last field at 0x0090 (144): 69 lines in a row with no gaps.
     */
    public static final int Theme_PageIndicatorDefaults = 0x7f0e004c;
    public static final int Theme_Sherlock = 0x7f0e004d;
    public static final int Theme_Sherlock_Light = 0x7f0e004e;
    public static final int Theme_Sherlock_Light_DarkActionBar = 0x7f0e004f;
    public static final int Theme_Sherlock_Light_NoActionBar = 0x7f0e0050;
    public static final int Theme_Sherlock_NoActionBar = 0x7f0e0051;
    public static final int Theme_Transparent = 0x7f0e0052;
    /**
     * In this pair, NoActionBar is listed before base because upper-case N (0x4e) sorts ahead of
     * lower-case b (0x62), and the values 0x0053 and 0x0054 keep that same order.
     */
    public static final int Theme_Weshop_NoActionBar = 0x7f0e0053;
    public static final int Theme_Weshop_base = 0x7f0e0054;
    public static final int Widget = 0x7f0e0055;
    public static final int Widget_IconPageIndicator = 0x7f0e0056;
    public static final int Widget_Sherlock_ActionBar = 0x7f0e0057;
    public static final int Widget_Sherlock_ActionBar_Solid = 0x7f0e0058;
    public static final int Widget_Sherlock_ActionBar_TabBar = 0x7f0e0059;
    public static final int Widget_Sherlock_ActionBar_TabText = 0x7f0e005a;
    public static final int Widget_Sherlock_ActionBar_TabView = 0x7f0e005b;
    public static final int Widget_Sherlock_ActionButton = 0x7f0e005c;
    public static final int Widget_Sherlock_ActionButton_CloseMode = 0x7f0e005d;
    public static final int Widget_Sherlock_ActionButton_Overflow = 0x7f0e005e;
    public static final int Widget_Sherlock_ActionMode = 0x7f0e005f;
    public static final int Widget_Sherlock_ActivityChooserView = 0x7f0e0060;
    public static final int Widget_Sherlock_Button_Small = 0x7f0e0061;
    public static final int Widget_Sherlock_DropDownItem_Spinner = 0x7f0e0062;
    public static final int Widget_Sherlock_Light_ActionBar = 0x7f0e0063;
    public static final int Widget_Sherlock_Light_ActionBar_Solid = 0x7f0e0064;
    public static final int Widget_Sherlock_Light_ActionBar_Solid_Inverse = 0x7f0e0065;
    public static final int Widget_Sherlock_Light_ActionBar_TabBar = 0x7f0e0066;
    public static final int Widget_Sherlock_Light_ActionBar_TabBar_Inverse = 0x7f0e0067;
    public static final int Widget_Sherlock_Light_ActionBar_TabText = 0x7f0e0068;
    public static final int Widget_Sherlock_Light_ActionBar_TabText_Inverse = 0x7f0e0069;
    public static final int Widget_Sherlock_Light_ActionBar_TabView = 0x7f0e006a;
    public static final int Widget_Sherlock_Light_ActionBar_TabView_Inverse = 0x7f0e006b;
    public static final int Widget_Sherlock_Light_ActionButton = 0x7f0e006c;
    public static final int Widget_Sherlock_Light_ActionButton_CloseMode = 0x7f0e006d;
    public static final int Widget_Sherlock_Light_ActionButton_Overflow = 0x7f0e006e;
    public static final int Widget_Sherlock_Light_ActionMode = 0x7f0e006f;
    public static final int Widget_Sherlock_Light_ActionMode_Inverse = 0x7f0e0070;
    public static final int Widget_Sherlock_Light_ActivityChooserView = 0x7f0e0071;
    public static final int Widget_Sherlock_Light_Button_Small = 0x7f0e0072;
    public static final int Widget_Sherlock_Light_DropDownItem_Spinner = 0x7f0e0073;
    public static final int Widget_Sherlock_Light_ListPopupWindow = 0x7f0e0074;
    public static final int Widget_Sherlock_Light_ListView_DropDown = 0x7f0e0075;
    public static final int Widget_Sherlock_Light_PopupMenu = 0x7f0e0076;
    public static final int Widget_Sherlock_Light_PopupWindow_ActionMode = 0x7f0e0077;
    public static final int Widget_Sherlock_Light_ProgressBar = 0x7f0e0078;
    public static final int Widget_Sherlock_Light_ProgressBar_Horizontal = 0x7f0e0079;
    public static final int Widget_Sherlock_Light_SearchAutoCompleteTextView = 0x7f0e007a;
    public static final int Widget_Sherlock_Light_Spinner_DropDown_ActionBar = 0x7f0e007b;
    public static final int Widget_Sherlock_ListPopupWindow = 0x7f0e007c;
    public static final int Widget_Sherlock_ListView_DropDown = 0x7f0e007d;
    public static final int Widget_Sherlock_PopupMenu = 0x7f0e007e;
    public static final int Widget_Sherlock_PopupWindow_ActionMode = 0x7f0e007f;
    public static final int Widget_Sherlock_ProgressBar = 0x7f0e0080;
    public static final int Widget_Sherlock_ProgressBar_Horizontal = 0x7f0e0081;
    public static final int Widget_Sherlock_SearchAutoCompleteTextView = 0x7f0e0082;
    public static final int Widget_Sherlock_Spinner_DropDown_ActionBar = 0x7f0e0083;
    public static final int Widget_Sherlock_TextView_SpinnerItem = 0x7f0e0084;
    public static final int Widget_TabPageIndicator = 0x7f0e0085;
    public static final int WindowAnimation = 0x7f0e0086;
    public static final int WindowDialogAnimation = 0x7f0e0087;
    /**
     * Lower-case names such as this one come after every upper-case name in the listing, since
     * ASCII puts capitals (0x41 to 0x5a) before lower case (0x61 to 0x7a). Their values, 0x0088 to
     * 0x0090, carry on without a gap.
     */
    public static final int dialog_dim = 0x7f0e0088;
    public static final int style_entry_img = 0x7f0e0089;
    public static final int style_img = 0x7f0e008a;
    public static final int style_my_page_img = 0x7f0e008b;
    public static final int style_my_page_label = 0x7f0e008c;
    public static final int style_my_page_label_item = 0x7f0e008d;
    public static final int style_my_page_label_item_new = 0x7f0e008e;
    public static final int style_my_page_label_new = 0x7f0e008f;
    /**
     * This last field holds 0x0090, not the class maximum; the three higher values, 0x0091 to
     * 0x0093, belong to fields earlier in the list. The next free number therefore has to be found
     * by checking every value, not by reading the last line.
     */
    public static final int text_size_32px_color_333 = 0x7f0e0090;
}
