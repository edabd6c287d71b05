package com.dalmelia.apdemo;

public final class R {

    public static final class anim {
        public static final int wifi_loading_dialog_rotate = 2130968581;
        public static final int window_in = 2130968582;
        public static final int window_out = 2130968583;
    }

    public static final class color {
        public static final int bg_loading_default = 2131099654;
        public static final int c01_e33c4c = 2131099652;
        public static final int c03_2c2c2c = 2131099653;
        public static final int c06_dddddd = 2131099655;
        public static final int c47_48b425 = 2131099663;
        public static final int cl_0079ff = 2131099658;
        public static final int cl_2c2c2c = 2131099657;
        public static final int cl_d7d7d8 = 2131099664;
        public static final int colorAccent = 2131099662;
        public static final int colorPrimary = 2131099660;
        public static final int colorPrimaryDark = 2131099661;
        public static final int divider_color = 2131099656;
        public static final int listview_pressed_d9d9d9 = 2131099659;
        public static final int possible_result_points = 2131099651;
        public static final int result_view = 2131099650;
        public static final int viewfinder_frame = 2131099648;
        public static final int viewfinder_mask = 2131099649;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
    }

    public static final class drawable {
        public static final int back_normal = 2130837517;
        public static final int back_pressed = 2130837518;
        public static final int bg_confirm_dialog_btn = 2130837519;
        public static final int bg_confirm_dialog_btn_left = 2130837520;
        public static final int bg_confirm_dialog_btn_left_normal = 2130837521;
        public static final int bg_confirm_dialog_btn_left_pressed = 2130837522;
        public static final int bg_confirm_dialog_btn_normal = 2130837523;
        public static final int bg_confirm_dialog_btn_pressed = 2130837524;
        public static final int bg_confirm_dialog_btn_right = 2130837525;
        public static final int bg_confirm_dialog_btn_right_normal = 2130837526;
        public static final int bg_confirm_dialog_btn_right_pressed = 2130837527;
        public static final int bg_confirm_dialog_top = 2130837528;
        public static final int bg_loading_dialog = 2130837529;
        public static final int btn_next_normal = 2130837530;
        public static final int btn_next_pressed = 2130837531;
        public static final int greenline = 2130837548;
        public static final int ic_launcher = 2130837552;
        public static final int loading = 2130837559;
        public static final int loading_dialog_rotate = 2130837560;
        public static final int medication_light_off = 2130837578;
        public static final int medication_light_open = 2130837579;
        public static final int prompt_icon = 2130837585;
        public static final int scan_back = 2130837586;
        public static final int scan_back_normal = 2130837587;
        public static final int scan_back_pressed = 2130837588;
        public static final int scan_corner_bottom_left = 2130837589;
        public static final int scan_corner_bottom_right = 2130837590;
        public static final int scan_corner_top_left = 2130837591;
        public static final int scan_corner_top_right = 2130837592;
        public static final int shape_solid_white_corners_28px_68 = 2130837596;
        public static final int wifi_bg_4 = 2130837612;
        public static final int wifi_btn_back = 2130837613;
        public static final int wifi_btn_next = 2130837614;
        public static final int wifi_loading_10 = 2130837615;
        public static final int wifi_loading_bg_10 = 2130837616;
    }

    public static final class id {
        public static final int auto_focus = 2131230720;
        public static final int btn_back = 2131230962;
        public static final int btn_cancel = 2131230814;
        public static final int btn_cancel_scan = 2131230789;
        public static final int btn_next = 2131230963;
        public static final int btn_ok = 2131230812;
        public static final int button = 2131230790;
        public static final int decode = 2131230721;
        public static final int decode_failed = 2131230722;
        public static final int decode_succeeded = 2131230723;
        public static final int encode_failed = 2131230724;
        public static final int encode_succeeded = 2131230725;
        public static final int et_wifi_name = 2131230956;
        public static final int et_wifi_pas = 2131230958;
        public static final int image_bg = 2131230955;
        public static final int iv_prompt = 2131230961;
        public static final int launch_product_query = 2131230726;
        public static final int ll_button_layout = 2131230811;
        public static final int ll_top_layout = 2131230806;
        public static final int preview_view = 2131230786;
        public static final int progressBar = 2131230899;
        public static final int quit = 2131230727;
        public static final int restart_preview = 2131230728;
        public static final int return_scan_result = 2131230729;
        public static final int search_book_contents_failed = 2131230730;
        public static final int search_book_contents_succeeded = 2131230731;
        public static final int textView = 2131230788;
        public static final int tv_load = 2131230964;
        public static final int tv_message = 2131230809;
        public static final int tv_prompt = 2131230960;
        public static final int tv_title = 2131230808;
        public static final int tv_wifi_name = 2131230957;
        public static final int tv_wifi_pas = 2131230959;
        public static final int viewfinder_view = 2131230787;
        public static final int vw_divider = 2131230813;
        public static final int vw_keep_divider = 2131230807;
        public static final int vw_ver_divider = 2131230810;
    }

    public static final class layout {
        public static final int activity_scan = 2130903053;
        public static final int confirm_dialog = 2130903058;
        public static final int loading_dialog = 2130903072;
        public static final int wifi_chaining_dialog = 2130903091;
        public static final int wifi_loading_dialog = 2130903092;
    }

    public static final class raw {
        public static final int beep = 2131034112;
    }

    public static final class string {
        public static final int back = 2131296266;
        public static final int button_ok = 2131296257;
        public static final int connect_failure = 2131296269;
        public static final int connect_success = 2131296268;
        public static final int connecting = 2131296260;
        public static final int hotspot_not_find = 2131296262;
        public static final int msg_camera_framework_bug = 2131296256;
        public static final int next = 2131296265;
        public static final int password = 2131296263;
        public static final int prompt = 2131296267;
        public static final int scan_connect_inactive = 2131296270;
        public static final int scan_title = 2131296258;
        public static final int wifi_connect_failure = 2131296261;
        public static final int wifi_is_open = 2131296259;
        public static final int wifi_name = 2131296264;
    }

    public static final class style {
        public static final int AnimationActivity = 2131361796;
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
        public static final int BaseDialog = 2131361794;
        public static final int MyDialogStyle = 2131361795;
        public static final int main_menu_animation = 2131361797;
    }
}
