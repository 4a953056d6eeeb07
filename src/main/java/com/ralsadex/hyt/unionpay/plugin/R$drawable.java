/*
 * Maps drawable resource names to the int IDs that the Android resource system uses to find each
 * image or selector, so code can pass a named constant to calls such as setImageResource or
 * getDrawable instead of a bare number. Every value has the form 0x7F02nnnn: 0x7F is the
 * application package byte, 0x02 is the type byte shared by all fields here, and the low 16 bits
 * are an entry index. The fields are listed in character-code order of their names. Their indices
 * follow that same order, rising by one per field from the first line to the last.
 */
package com.ralsadex.hyt.unionpay.plugin;

/**
 * Holds only public static final int fields with constant initialisers, which Java treats as
 * compile-time constants. A class that reads one gets the number copied into it when that class is
 * compiled, so changing a value here has no effect on such a class until it is rebuilt. The class
 * has no methods or instance state; it exists only to carry these values.
 */
public final class R$drawable
{
  /**
   * Entry index 0: 2130837504 equals 0x7F020000, the lowest value in this type and the base from
   * which the fields below count up by one each.
   */
  public static final int a = 2130837504;
  /**
   * 2130837505 is entry 1. It names a different resource from egamewebfee_close, which holds entry
   * 0x0D (2130837517), so the two constants select separate images even though both names end in
   * close.
   */
  public static final int close = 2130837505;
  public static final int egamewebfee_alipay_info = 2130837506;
  public static final int egamewebfee_alipay_infoicon = 2130837507;
  public static final int egamewebfee_back = 2130837508;
  public static final int egamewebfee_btn_green_selector = 2130837509;
  public static final int egamewebfee_btn_login_selector = 2130837510;
  public static final int egamewebfee_btn_reg_selector = 2130837511;
  public static final int egamewebfee_btn_yellow_selector = 2130837512;
  public static final int egamewebfee_but_normal = 2130837513;
  public static final int egamewebfee_but_select = 2130837514;
  public static final int egamewebfee_check_off = 2130837515;
  public static final int egamewebfee_check_on = 2130837516;
  public static final int egamewebfee_close = 2130837517;
  public static final int egamewebfee_forget_pwd = 2130837518;
  public static final int egamewebfee_greenoff = 2130837519;
  public static final int egamewebfee_greenon = 2130837520;
  public static final int egamewebfee_input_bg = 2130837521;
  /**
   * Shows the ordering rule at work: egamewebfee_list (0x12), egamewebfee_list_selector (0x13) and
   * egamewebfee_listchufa (0x14) come in that order because the underscore, code 0x5F, sorts
   * before lowercase letters, which start at 0x61.
   */
  public static final int egamewebfee_list = 2130837522;
  public static final int egamewebfee_list_selector = 2130837523;
  public static final int egamewebfee_listchufa = 2130837524;
  public static final int egamewebfee_listseled = 2130837525;
  public static final int egamewebfee_login_bg = 2130837526;
  public static final int egamewebfee_login_et_bg = 2130837527;
  public static final int egamewebfee_panl_bg = 2130837528;
  public static final int egamewebfee_radio_button = 2130837529;
  /**
   * Worked example of how a value splits: 2130837530 minus the base 2130837504 is 26. That makes
   * this constant package 0x7F, type 0x02, entry 0x1A.
   */
  public static final int egamewebfee_reg_but_normal = 2130837530;
  public static final int egamewebfee_titlebar = 2130837531;
  public static final int egamewebfee_top = 2130837532;
  public static final int egamewebfee_top_line = 2130837533;
  public static final int egamewebfee_touming = 2130837534;
  public static final int egamewebfee_weixuanzeanniu = 2130837535;
  public static final int egamewebfee_xuanzeanniu = 2130837536;
  public static final int egamewebfee_yellowoff = 2130837537;
  public static final int egamewebfee_yellowon = 2130837538;
  public static final int facebook_icon = 2130837539;
  public static final int ic_launcher = 2130837540;
  public static final int icon = 2130837541;
  public static final int logo = 2130837542;
  public static final int notification_icon = 2130837543;
  /**
   * The same name appears in the id table with 2131165370. The type byte (0x02 here, 0x07 there)
   * keeps the two numbers apart, so the two constants are never equal and cannot stand in for each
   * other.
   */
  public static final int tcl_loading_logo = 2130837544;
  public static final int tcl_upay_arrow_down = 2130837545;
  public static final int tcl_upay_arrow_right = 2130837546;
  public static final int tcl_upay_arrow_up = 2130837547;
  public static final int tcl_upay_bar_c = 2130837548;
  public static final int tcl_upay_bar_d = 2130837549;
  public static final int tcl_upay_bg = 2130837550;
  /**
   * Entry 0x2F (2130837551 minus 2130837504 is 47) comes one before tcl_upay_bluebtn at 0x30. The
   * underscore after blue sorts ahead of the letter b, by the same rule as the list entries above.
   */
  public static final int tcl_upay_blue_btn_style = 2130837551;
  public static final int tcl_upay_bluebtn = 2130837552;
  public static final int tcl_upay_bottom_color_bar = 2130837553;
  public static final int tcl_upay_bottom_gray_corner_style = 2130837554;
  public static final int tcl_upay_bottom_white_corner_style = 2130837555;
  public static final int tcl_upay_button_press = 2130837556;
  public static final int tcl_upay_checked = 2130837557;
  public static final int tcl_upay_corner_style = 2130837558;
  public static final int tcl_upay_date_down_style = 2130837559;
  public static final int tcl_upay_date_up_style = 2130837560;
  public static final int tcl_upay_default_card = 2130837561;
  public static final int tcl_upay_dialog_btn_normal = 2130837562;
  public static final int tcl_upay_dialog_btn_selected = 2130837563;
  public static final int tcl_upay_dialog_btn_style = 2130837564;
  public static final int tcl_upay_edittext_bg = 2130837565;
  public static final int tcl_upay_edittext_bg_press = 2130837566;
  public static final int tcl_upay_edittext_style = 2130837567;
  public static final int tcl_upay_error = 2130837568;
  public static final int tcl_upay_exitbtn_style = 2130837569;
  public static final int tcl_upay_gray_btn_style = 2130837570;
  public static final int tcl_upay_graybtn = 2130837571;
  public static final int tcl_upay_green_btn_style = 2130837572;
  public static final int tcl_upay_greenbtn = 2130837573;
  public static final int tcl_upay_icon_ask = 2130837574;
  public static final int tcl_upay_icon_card = 2130837575;
  public static final int tcl_upay_icon_card_hook = 2130837576;
  public static final int tcl_upay_icon_card_search = 2130837577;
  public static final int tcl_upay_icon_file = 2130837578;
  public static final int tcl_upay_icon_hook = 2130837579;
  public static final int tcl_upay_icon_lock = 2130837580;
  public static final int tcl_upay_icon_passsetting = 2130837581;
  public static final int tcl_upay_icon_phone = 2130837582;
  public static final int tcl_upay_icon_user = 2130837583;
  public static final int tcl_upay_img_cvn2 = 2130837584;
  public static final int tcl_upay_img_date = 2130837585;
  public static final int tcl_upay_info_a = 2130837586;
  public static final int tcl_upay_info_b = 2130837587;
  public static final int tcl_upay_info_bubble = 2130837588;
  public static final int tcl_upay_info_c = 2130837589;
  public static final int tcl_upay_keyboard_bg = 2130837590;
  public static final int tcl_upay_keyboard_bg_style = 2130837591;
  public static final int tcl_upay_keyboard_btn_normal = 2130837592;
  public static final int tcl_upay_keyboard_btn_selected = 2130837593;
  public static final int tcl_upay_keyboard_delbtn_background = 2130837594;
  public static final int tcl_upay_keyboard_delbtn_keydown = 2130837595;
  public static final int tcl_upay_keyboard_delbtn_normal = 2130837596;
  public static final int tcl_upay_keyboard_edit_style = 2130837597;
  public static final int tcl_upay_keyboard_title_normal_l = 2130837598;
  public static final int tcl_upay_keyboard_title_normal_m = 2130837599;
  public static final int tcl_upay_keyboard_title_normal_r = 2130837600;
  public static final int tcl_upay_keyboard_title_selected_l = 2130837601;
  public static final int tcl_upay_keyboard_title_selected_m = 2130837602;
  public static final int tcl_upay_keyboard_title_selected_r = 2130837603;
  public static final int tcl_upay_keybtn_background = 2130837604;
  public static final int tcl_upay_left_gray_corner_style = 2130837605;
  public static final int tcl_upay_left_white_corner_style = 2130837606;
  public static final int tcl_upay_lefttop_gray_corner_style = 2130837607;
  public static final int tcl_upay_lefttop_white_corner_style = 2130837608;
  public static final int tcl_upay_line = 2130837609;
  public static final int tcl_upay_list_dialog_style = 2130837610;
  public static final int tcl_upay_little_gray_btn_style = 2130837611;
  public static final int tcl_upay_loading_bar = 2130837612;
  public static final int tcl_upay_logo = 2130837613;
  public static final int tcl_upay_lower_icon = 2130837614;
  public static final int tcl_upay_nochecked = 2130837615;
  public static final int tcl_upay_pactl_ine = 2130837616;
  public static final int tcl_upay_pay_right_img = 2130837617;
  public static final int tcl_upay_pop_bg_c = 2130837618;
  public static final int tcl_upay_progress_bar_a = 2130837619;
  public static final int tcl_upay_progress_bar_b = 2130837620;
  public static final int tcl_upay_right_gray_corner_style = 2130837621;
  public static final int tcl_upay_right_white_corner_style = 2130837622;
  public static final int tcl_upay_righttop_gray_corner_style = 2130837623;
  public static final int tcl_upay_righttop_white_corner_style = 2130837624;
  public static final int tcl_upay_speech_bubble = 2130837625;
  public static final int tcl_upay_stretch_down = 2130837626;
  public static final int tcl_upay_stretch_down_b = 2130837627;
  public static final int tcl_upay_stretch_up = 2130837628;
  public static final int tcl_upay_stretch_up_b = 2130837629;
  public static final int tcl_upay_subank_btn_off = 2130837630;
  public static final int tcl_upay_subank_btn_on = 2130837631;
  public static final int tcl_upay_support_info_bg = 2130837632;
  public static final int tcl_upay_support_info_icon = 2130837633;
  public static final int tcl_upay_textbtn = 2130837634;
  public static final int tcl_upay_textbtn_press = 2130837635;
  public static final int tcl_upay_textbtn_style = 2130837636;
  public static final int tcl_upay_timepicker_down_disabled = 2130837637;
  public static final int tcl_upay_timepicker_down_normal = 2130837638;
  public static final int tcl_upay_timepicker_down_pressed = 2130837639;
  public static final int tcl_upay_timepicker_down_selected = 2130837640;
  public static final int tcl_upay_timepicker_input_normal = 2130837641;
  public static final int tcl_upay_timepicker_input_pressed = 2130837642;
  public static final int tcl_upay_timepicker_input_selected = 2130837643;
  public static final int tcl_upay_timepicker_up_disabled = 2130837644;
  public static final int tcl_upay_timepicker_up_normal = 2130837645;
  public static final int tcl_upay_timepicker_up_pressed = 2130837646;
  public static final int tcl_upay_timepicker_up_selected = 2130837647;
  public static final int tcl_upay_tip = 2130837648;
  public static final int tcl_upay_title_bg = 2130837649;
  public static final int tcl_upay_title_button = 2130837650;
  public static final int tcl_upay_title_button_press = 2130837651;
  public static final int tcl_upay_title_logo = 2130837652;
  public static final int tcl_upay_top_white_corner_style = 2130837653;
  public static final int tcl_upay_upper_icon = 2130837654;
  public static final int tcl_upay_white_arrow_d = 2130837655;
  public static final int tcl_upay_white_arrow_r = 2130837656;
  /**
   * Highest entry: 2130837657 is 0x7F020099, index 153, so the table holds 154 drawables. The
   * numbers have to match the ones in the packaged resource table. A drawable lookup with a number
   * that table lacks throws Resources.NotFoundException.
   */
  public static final int tcl_upay_white_arrow_u = 2130837657;
}
