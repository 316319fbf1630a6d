package com.example.jslib;

public final class R {
   public static final class anim {
      public static final int lading_live = 2130968580;
      public static final int push_left_in = 2130968585;
      public static final int push_left_out = 2130968586;
      public static final int push_right_in = 2130968587;
      public static final int push_right_out = 2130968588;
      public static final int push_up_in = 2130968589;
      public static final int push_up_out = 2130968590;
      public static final int reverse_anim = 2130968591;
      public static final int rotating = 2130968592;
   }

   public static final class color {
      public static final int backcolor = 2131099654;
      public static final int black = 2131099649;
      public static final int divide_line = 2131099653;
      public static final int possible_result_points = 2131099650;
      public static final int result_view = 2131099651;
      public static final int viewfinder_mask = 2131099652;
      public static final int white = 2131099648;
   }

   public static final class dimen {
      public static final int activity_horizontal_margin = 2131165184;
      public static final int activity_vertical_margin = 2131165185;
   }

   public static final class drawable {
      public static final int backgroudframe = 2130837513;
      public static final int capture_title_back_btn = 2130837528;
      public static final int capture_title_back_focused = 2130837529;
      public static final int capture_title_back_normal = 2130837530;
      public static final int capture_title_back_pressed = 2130837531;
      public static final int capture_title_bg_alpha = 2130837532;
      public static final int delete2 = 2130837545;
      public static final int delete_selector = 2130837546;
      public static final int ic_launcher = 2130837563;
      public static final int icon_back = 2130837569;
      public static final int lading_live1 = 2130837600;
      public static final int lading_live10 = 2130837601;
      public static final int lading_live11 = 2130837602;
      public static final int lading_live12 = 2130837603;
      public static final int lading_live2 = 2130837604;
      public static final int lading_live3 = 2130837605;
      public static final int lading_live4 = 2130837606;
      public static final int lading_live5 = 2130837607;
      public static final int lading_live6 = 2130837608;
      public static final int lading_live7 = 2130837609;
      public static final int lading_live8 = 2130837610;
      public static final int lading_live9 = 2130837611;
      public static final int laod = 2130837613;
      public static final int load_failed = 2130837615;
      public static final int load_succeed = 2130837616;
      public static final int loading = 2130837617;
      public static final int pull_icon_big = 2130837698;
      public static final int pullup_icon_big = 2130837699;
      public static final int refresh_failed = 2130837713;
      public static final int refresh_succeed = 2130837714;
      public static final int refreshing = 2130837715;
      public static final int search_clear_normal = 2130837717;
      public static final int search_clear_pressed = 2130837718;
      public static final int shape = 2130837723;
      public static final int xlistview_arrow = 2130837916;
   }

   public static final class id {
      public static final int action_settings = 2131493511;
      public static final int btn_cancel_scan = 2131492886;
      public static final int button_back = 2131492888;
      public static final int camera = 2131493350;
      public static final int cancle = 2131493352;
      public static final int gallery = 2131493351;
      public static final int head_view = 2131493417;
      public static final int include1 = 2131492885;
      public static final int lading = 2131493323;
      public static final int lading_text = 2131493324;
      public static final int loadmore_view = 2131493297;
      public static final int loading_icon = 2131493299;
      public static final int loadstate_iv = 2131493301;
      public static final int loadstate_tv = 2131493300;
      public static final int my_shopping_cart_item_btn_add = 2131493223;
      public static final int my_shopping_cart_item_btn_decrese = 2131493225;
      public static final int my_shopping_cart_item_text_value = 2131493224;
      public static final int preview_view = 2131492883;
      public static final int pull_icon = 2131493418;
      public static final int pullup_icon = 2131493298;
      public static final int refreshing_icon = 2131493419;
      public static final int state_iv = 2131493421;
      public static final int tishi_tv = 2131493420;
      public static final int textview_title = 2131492887;
      public static final int title_img_left = 2131493249;
      public static final int title_txt_center = 2131493250;
      public static final int title_txt_right = 2131493406;
      public static final int toast_message = 2131493235;
      public static final int viewfinder_view = 2131492884;
      public static final int xlistview_footer_content = 2131493502;
      public static final int xlistview_footer_hint_textview = 2131493504;
      public static final int xlistview_footer_progressbar = 2131493503;
      public static final int xlistview_header_arrow = 2131493509;
      public static final int xlistview_header_content = 2131493505;
      public static final int xlistview_header_hint_textview = 2131493507;
      public static final int xlistview_header_progressbar = 2131493510;
      public static final int xlistview_header_text = 2131493506;
      public static final int xlistview_header_time = 2131493508;
   }

   public static final class layout {
      public static final int activity_capture = 2130903047;
      public static final int activity_capture_title = 2130903048;
      public static final int activity_main = 2130903079;
      public static final int camera = 2130903116;
      public static final int cart_num_control = 2130903117;
      public static final int custom_toast = 2130903120;
      public static final int load_more = 2130903146;
      public static final int my_progress_dialog = 2130903152;
      public static final int pic_popuwindow_layout = 2130903161;
      public static final int public_title = 2130903181;
      public static final int refresh_head = 2130903187;
      public static final int xlistview_footer = 2130903219;
      public static final int xlistview_header = 2130903220;
   }

   public static final class menu {
      public static final int main = 2131427351;
   }

   public static final class raw {
      public static final int beep = 2131034112;
   }

   public static final class string {
      public static final int action_settings = 2131230721;
      public static final int app_name = 2131230720;
      public static final int hello_world = 2131230722;
      public static final int load_fail = 2131230745;
      public static final int load_succeed = 2131230744;
      public static final int loading = 2131230743;
      public static final int onclicklook = 2131230729;
      public static final int pull_to_refresh = 2131230736;
      public static final int pull_to_refresh_footer_pull_label = 2131230734;
      public static final int pull_to_refresh_footer_refreshing_label = 2131230735;
      public static final int pull_to_refresh_footer_release_label = 2131230733;
      public static final int pull_to_refresh_pull_label = 2131230730;
      public static final int pull_to_refresh_refreshing_label = 2131230732;
      public static final int pull_to_refresh_release_label = 2131230731;
      public static final int pullup_to_load = 2131230741;
      public static final int refresh_fail = 2131230740;
      public static final int refresh_succeed = 2131230739;
      public static final int refreshing = 2131230738;
      public static final int release_to_load = 2131230742;
      public static final int release_to_refresh = 2131230737;
      public static final int scan_text = 2131230746;
      public static final int xlistview_footer_hint_normal = 2131230727;
      public static final int xlistview_footer_hint_ready = 2131230728;
      public static final int xlistview_header_hint_loading = 2131230725;
      public static final int xlistview_header_hint_normal = 2131230723;
      public static final int xlistview_header_hint_ready = 2131230724;
      public static final int xlistview_header_last_time = 2131230726;
   }

   public static final class style {
      public static final int AppBaseTheme = 2131296256;
      public static final int AppTheme = 2131296257;
      public static final int GridPasswordView = 2131296260;
      public static final int GridPasswordView_Divider = 2131296263;
      public static final int GridPasswordView_EditText = 2131296262;
      public static final int GridPasswordView_TextView = 2131296261;
      public static final int anim_popup_dir = 2131296259;
      public static final int dialog = 2131296258;
   }
}
