package com.app.appstoreclient;

/** Automatically generated file. DO NOT MODIFY
 * */
public final class R {
    public static final class anim {
        public static final int loading=0x7f040000;
        public static final int push_up_in=0x7f040001;
        public static final int push_up_out=0x7f040002;
        public static final int rotating=0x7f040003;
        public static final int update_loading_progressbar_anim=0x7f040004;
        public static final int wifi_loading_dialog_rotate=0x7f040005;
        public static final int window_in=0x7f040006;
        public static final int window_out=0x7f040007;
    }
    public static final class attr {
        public static final int type=0x7f010000;
    }
    public static final class color {
        public static final int E505050=0x7f060011;
        public static final int ECECEC=0x7f060019;

        public static final int background=0x7f060012;

        public static final int bg_loading_default=0x7f060006;

        public static final int c01_e33c4c=0x7f060004;

        public static final int c03_2c2c2c=0x7f060005;

        public static final int c06_dddddd=0x7f060007;

        public static final int c47_48b425=0x7f06000f;

        public static final int cl_0079ff=0x7f06000a;

        public static final int cl_2c2c2c=0x7f060009;

        public static final int cl_d7d7d8=0x7f060010;

        public static final int colorAccent=0x7f06000e;

        public static final int colorPrimary=0x7f06000c;

        public static final int colorPrimaryDark=0x7f06000d;

        public static final int divider_color=0x7f060008;

        public static final int download_text=0x7f06001b;

        public static final int grayslate=0x7f060013;

        public static final int hotsblogsbg=0x7f060018;

        public static final int listview_pressed_d9d9d9=0x7f06000b;

        public static final int login_text=0x7f06001c;

        public static final int possible_result_points=0x7f060003;

        public static final int result_view=0x7f060002;

        public static final int soft_comment_title_content_windows=0x7f060014;

        public static final int text_color=0x7f06001a;

        public static final int toolbar_item_bg=0x7f060015;

        public static final int toolbar_text_color_normal=0x7f060016;

        public static final int toolbar_text_color_select=0x7f060017;

        public static final int toolbar_text_color_selector=0x7f06001f;

        public static final int transparent=0x7f06001e;

        public static final int viewfinder_frame=0x7f060000;
        public static final int viewfinder_mask=0x7f060001;

        public static final int white=0x7f06001d;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;

        public static final int activity_vertical_margin=0x7f070001;

        public static final int appname=0x7f07000a;

        public static final int delete_action_len=0x7f07000b;

        public static final int download_text = 0x7f070009;
        public static final int sequence_main_list = 0x7f070008;
        public static final int text_mid_size=0x7f070007;
        public static final int text_small_size = 0x7f070006;

        public static final int dp100=0x7f070005;
        public static final int dp162 = 0x7f070002;
        public static final int dp40=0x7f070003;
        public static final int sp45 = 0x7f070004;

        public static final int picture_pull_to_refresh_footer_height=0x7f07000f;

        public static final int picture_pull_to_refresh_last_update_time_text_size=0x7f07000d;

        public static final int picture_pull_to_refresh_last_update_time_top_margin=0x7f07000e;
        public static final int picture_pull_to_refresh_loading_text_size=0x7f07000c;


    }
    public static final class drawable {
        public static final int action_del_nor = 0x7f020000;
        public static final int action_del_pre=0x7f020001;
        public static final int actionsheet_bottom_normal=0x7f020002;
        public static final int actionsheet_bottom_pressed=0x7f020003;
        public static final int actionsheet_bottom_selector=0x7f020004;
        public static final int actionsheet_single_normal=0x7f020005;
        public static final int actionsheet_single_pressed=0x7f020006;
        public static final int actionsheet_single_selector=0x7f020007;
        public static final int actionsheet_top_normal=0x7f020008;
        public static final int actionsheet_top_pressed=0x7f020009;
        public static final int actionsheet_top_selector=0x7f02000a;
        public static final int appstore=0x7f02000b;
        public static final int back_button_xml=0x7f02000c;
        public static final int back_normal=0x7f02000d;
        public static final int back_pressed=0x7f02000e;
        public static final int bg_confirm_dialog_btn=0x7f02000f;
        public static final int bg_confirm_dialog_btn_left=0x7f020010;
        public static final int bg_confirm_dialog_btn_left_normal=0x7f020011;
        public static final int bg_confirm_dialog_btn_left_pressed=0x7f020012;
        public static final int bg_confirm_dialog_btn_normal=0x7f020013;
        public static final int bg_confirm_dialog_btn_pressed=0x7f020014;
        public static final int bg_confirm_dialog_btn_right=0x7f020015;
        public static final int bg_confirm_dialog_btn_right_normal=0x7f020016;
        public static final int bg_confirm_dialog_btn_right_pressed=0x7f020017;
        public static final int bg_confirm_dialog_top=0x7f020018;
        public static final int bg_loading_dialog=0x7f020019;
        public static final int btn_next_normal=0x7f02001a;
        public static final int btn_next_pressed=0x7f02001b;
        public static final int btndel_selector=0x7f02001c;
        public static final int buildings=0x7f02001d;
        public static final int butten_pressed=0x7f02001e;
        public static final int butten_unpress=0x7f02001f;
        public static final int c=0x7f020020;
        public static final int default_ptr_rotate=0x7f020021;
        public static final int dot=0x7f020022;
        public static final int dot_focused=0x7f020023;
        public static final int dot_normal=0x7f020024;
        public static final int download_item_color_bg=0x7f020025;


        public static final int download_text=0x7f020026;
        public static final int edit_box=0x7f020027;
        public static final int f=0x7f020028;
        public static final int f1=0x7f020029;
        public static final int failure_load=0x7f02002a;
        public static final int failure_wifi=0x7f02002b;
        public static final int greenline=0x7f02002c;
        public static final int guide_start=0x7f02002d;
        public static final int h=0x7f02002e;
        public static final int headsearch_button_xml=0x7f02002f;
        public static final int ic_launcher=0x7f020030;
        public static final int ic_launcher_1=0x7f020031;
        public static final int icon_down_selector=0x7f020032;
        public static final int icon_home_selector=0x7f020033;
        public static final int icon_search_selector=0x7f020034;
        public static final int icon_sequence_selector=0x7f020035;
        public static final int load_failure_bg=0x7f020036;
        public static final int loading=0x7f020037;
        public static final int loading_dialog_rotate=0x7f020038;
        public static final int logo=0x7f020039;
        public static final int m=0x7f02003a;
        public static final int ma=0x7f02003b;
        public static final int main_tab_down_normal=0x7f02003c;
        public static final int main_tab_down_selected=0x7f02003d;
        public static final int main_tab_download_normal=0x7f02003e;
        public static final int main_tab_download_selected=0x7f02003f;
        public static final int main_tab_home_normal=0x7f020040;
        public static final int main_tab_home_selected=0x7f020041;
        public static final int main_tab_rank_normal=0x7f020042;
        public static final int main_tab_rank_selected=0x7f020043;
        public static final int main_tab_search_normal=0x7f020044;
        public static final int main_tab_search_selected=0x7f020045;
        public static final int main_tab_top_normal=0x7f020046;
        public static final int main_tab_top_selected=0x7f020047;
        public static final int main_tab_ui_rank_normal=0x7f020048;
        public static final int main_tab_ui_rank_selected=0x7f020049;
        public static final int medication_light_off=0x7f02004a;
        public static final int medication_light_open=0x7f02004b;
        public static final int msp_demo_title=0x7f02004c;
        public static final int msp_demo_title_bg=0x7f02004d;
        public static final int no_data=0x7f02004e;
        public static final int person=0x7f02004f;
        public static final int pop_up_del=0x7f020050;
        public static final int prompt_icon=0x7f020051;
        public static final int scan_back=0x7f020052;
        public static final int scan_back_normal=0x7f020053;
        public static final int scan_back_pressed=0x7f020054;
        public static final int scan_corner_bottom_left=0x7f020055;
        public static final int scan_corner_bottom_right=0x7f020056;
        public static final int scan_corner_top_left=0x7f020057;
        public static final int scan_corner_top_right=0x7f020058;
        public static final int search=0x7f020059;
        public static final int search_icon=0x7f02005a;
        public static final int search_icon_s=0x7f02005b;
        public static final int shape_solid_white_corners_28px_68=0x7f02005c;
        public static final int sky=0x7f02005d;
        public static final int splashbg=0x7f02005e;
        public static final int star=0x7f02005f;
        public static final int star_shadow=0x7f020060;
        public static final int sun=0x7f020061;
        public static final int timing_img1=0x7f020062;
        public static final int timing_img2=0x7f020063;
        public static final int toolbar_bg=0x7f020064;
        public static final int top_back_icon=0x7f020065;
        public static final int top_back_icon_s=0x7f020066;
        public static final int top_bar_bg=0x7f020067;
        public static final int topbar_btn_bg=0x7f020068;
        public static final int topbar_btn_pressed=0x7f020069;
        public static final int topbar_btn_search=0x7f02006a;
        public static final int whats_new_start_btn=0x7f02006b;
        public static final int wifi_bg_4=0x7f02006c;


        public static final int wifi_btn_back=0x7f02006d;
        public static final int wifi_btn_next=0x7f02006e;
        public static final int wifi_loading_10=0x7f02006f;
        public static final int wifi_loading_bg_10=0x7f020070;
        public static final int xsearch_loading=0x7f020071;
        public static final int xsearch_msg_pull_arrow_down=0x7f020072;
    }
    public static final class id {
        public static final int aboutUs=0x7f080020;
        public static final int about_text=0x7f080077;
        public static final int action_settings=0x7f0800f5;
        public static final int appname=0x7f08009f;
        public static final int apps=0x7f080028;
        public static final int auto_focus=0x7f080000;
        public static final int back=0x7f0800e7;
        public static final int backimage=0x7f080014;
        public static final int btn_back=0x7f0800f2;
        public static final int btn_cancel=0x7f08005e;
        public static final int btn_cancel_scan=0x7f080045;
        public static final int btn_next=0x7f0800f3;
        public static final int btn_ok=0x7f08005c;
        public static final int button=0x7f080046;
        public static final int cancel=0x7f08001c;
        public static final int classify_name=0x7f0800dc;
        public static final int classtitle=0x7f0800a7;
        public static final int company_name=0x7f0800b5;
        public static final int container=0x7f08005f;
        public static final int content=0x7f08001b;
        public static final int copyright=0x7f08000f;
        public static final int copyrighttext=0x7f080010;
        public static final int decode=0x7f080001;
        public static final int decode_failed=0x7f080002;
        public static final int decode_succeeded=0x7f080003;
        public static final int delete=0x7f0800e4;
        public static final int delete_action=0x7f08009c;
        public static final int description=0x7f0800c8;
        public static final int detail_aboutapp=0x7f080078;
        public static final int detail_appname=0x7f080064;
        public static final int detail_btn=0x7f08006b;
        public static final int detail_creator=0x7f08006f;
        public static final int detail_download=0x7f08006a;
        public static final int detail_filesize=0x7f080073;
        public static final int detail_gridview=0x7f080079;
        public static final int detail_icon=0x7f080063;
        public static final int detail_information=0x7f080062;
        public static final int detail_introduce=0x7f080076;
        public static final int detail_lastest_time=0x7f080071;
        public static final int detail_name=0x7f080061;
        public static final int detail_star01=0x7f080065;
        public static final int detail_star02=0x7f080066;
        public static final int detail_star03=0x7f080067;
        public static final int detail_star04=0x7f080068;
        public static final int detail_star05=0x7f080069;
        public static final int detail_times=0x7f080074;
        public static final int detail_type=0x7f080070;
        public static final int detail_version=0x7f080072;
        public static final int detail_whole=0x7f08006d;
        public static final int download_infomation=0x7f080099;
        public static final int download_list=0x7f080024;
        public static final int download_list_item_apkname=0x7f080096;
        public static final int download_list_item_download=0x7f08009b;
        public static final int download_list_item_downloadtime=0x7f08009a;
        public static final int download_list_item_image=0x7f080094;
        public static final int download_list_item_left=0x7f080095;
        public static final int download_list_item_size=0x7f080097;
        public static final int download_list_item_type=0x7f080098;
        public static final int download_queue=0x7f0800bc;
        public static final int download_text=0x7f0800bd;
        public static final int download_top_bar=0x7f080022;
        public static final int encode_failed=0x7f080004;
        public static final int encode_succeeded=0x7f080005;
        public static final int et_wifi_name=0x7f0800ec;
        public static final int et_wifi_pas=0x7f0800ee;
        public static final int grade=0x7f08007a;
        public static final int grade_btn=0x7f08006c;
        public static final int gridview=0x7f0800ab;
        public static final int gridview_download=0x7f0800a8;
        public static final int group=0x7f08002f;
        public static final int holder=0x7f0800e3;
        public static final int icon=0x7f08009e;
        public static final int image=0x7f080047;
        public static final int imageView1=0x7f080021;
        public static final int image_bg=0x7f0800eb;
        public static final int imageview1=0x7f08000e;
        public static final int information=0x7f08009d;
        public static final int install=0x7f0800c1;
        public static final int install_text=0x7f0800c2;
        public static final int item_name=0x7f0800a9;
        public static final int iv_prompt=0x7f0800f1;
        public static final int iv_start_weibo=0x7f080019;
        public static final int jet=0x7f08000d;
        public static final int launch_product_query=0x7f080006;
        public static final int line=0x7f08001d;
        public static final int line01=0x7f0800b8;
        public static final int line02=0x7f0800bb;
        public static final int line03=0x7f0800be;
        public static final int line04=0x7f0800c0;
        public static final int linearLayout1=0x7f08001e;
        public static final int linearlayout=0x7f080048;
        public static final int ll=0x7f080012;
        public static final int ll_button_layout=0x7f08005b;
        public static final int ll_top_layout=0x7f080056;
        public static final int load_msg=0x7f0800ac;
        public static final int load_retry=0x7f0800ad;
        public static final int loading_icon=0x7f0800b1;
        public static final int loading_iv=0x7f0800ae;
        public static final int loading_tv=0x7f0800af;
        public static final int login_btn=0x7f08002d;
        public static final int main_list=0x7f08004f;
        public static final int manager_text=0x7f0800b7;
        public static final int more=0x7f0800aa;
        public static final int more_gridview=0x7f080029;
        public static final int more_list=0x7f080050;
        public static final int more_list_icon=0x7f0800de;
        public static final int no_wifi_text=0x7f080034;
        public static final int notification=0x7f080011;
        public static final int num=0x7f0800dd;
        public static final int other=0x7f080075;
        public static final int other_text=0x7f0800bf;
        public static final int password=0x7f08002b;
        public static final int pay_btn=0x7f0800b6;
        public static final int pay_money=0x7f080083;
        public static final int pay_money_txt=0x7f080084;
        public static final int pay_pwd=0x7f080085;
        public static final int pay_pwd_edit=0x7f080087;
        public static final int pay_pwd_text=0x7f080086;
        public static final int pay_title=0x7f080082;
        public static final int preview_view=0x7f080042;
        public static final int product_name=0x7f0800b4;
        public static final int progressBar=0x7f0800b3;
        public static final int progress_bar=0x7f0800c7;
        public static final int pull_to_load_footer_content=0x7f0800c3;
        public static final int pull_to_load_footer_hint_textview=0x7f0800c5;
        public static final int pull_to_load_footer_progressbar=0x7f0800c4;
        public static final int pull_to_refresh_down=0x7f080023;
        public static final int pull_to_refresh_head=0x7f0800c6;
        public static final int pull_to_refresh_header_arrow=0x7f0800cf;
        public static final int pull_to_refresh_header_content=0x7f0800ca;
        public static final int pull_to_refresh_header_hint_textview=0x7f0800cc;
        public static final int pull_to_refresh_header_progressbar=0x7f0800d0;
        public static final int pull_to_refresh_header_text=0x7f0800cb;
        public static final int pull_to_refresh_header_time=0x7f0800ce;
        public static final int pull_to_refresh_last_update_time_text=0x7f0800cd;
        public static final int pull_to_refresh_loadmore_text=0x7f0800b2;
        public static final int quit=0x7f080007;
        public static final int radio_button1=0x7f080030;
        public static final int radio_button2=0x7f080031;
        public static final int radio_button3=0x7f080032;
        public static final int radio_button4=0x7f080033;
        public static final int regist=0x7f08002e;
        public static final int regist_email=0x7f08003a;
        public static final int regist_password=0x7f080036;
        public static final int regist_pay_password=0x7f08003f;
        public static final int regist_pay_repassword=0x7f080040;
        public static final int regist_pay_top_bar=0x7f08003c;
        public static final int regist_pay_username=0x7f08003d;
        public static final int regist_pay_username_password=0x7f08003e;
        public static final int regist_repassword=0x7f080038;
        public static final int regist_username=0x7f080035;
        public static final int register_btn=0x7f08003b;
        public static final int register_pay_btn=0x7f080041;
        public static final int register_switch_btn=0x7f080037;
        public static final int register_switch_btn_02=0x7f080039;
        public static final int restart_preview=0x7f080008;
        public static final int result_gridView=0x7f08004c;
        public static final int result_no=0x7f08004d;
        public static final int result_text=0x7f08004a;
        public static final int resume_btn=0x7f080080;
        public static final int resume_dialog_name=0x7f080090;
        public static final int resume_dialog_star01=0x7f08008a;
        public static final int resume_dialog_star02=0x7f08008b;
        public static final int resume_dialog_star03=0x7f08008c;
        public static final int resume_dialog_star04=0x7f08008d;
        public static final int resume_dialog_star05=0x7f08008e;
        public static final int resume_dialog_submit=0x7f080093;
        public static final int resume_dialog_text=0x7f080092;
        public static final int resume_dialog_title=0x7f080091;
        public static final int resume_list=0x7f080081;
        public static final int resume_name=0x7f0800d1;
        public static final int resume_num01=0x7f08007b;
        public static final int resume_num02=0x7f08007c;
        public static final int resume_num03=0x7f08007d;
        public static final int resume_num04=0x7f08007e;
        public static final int resume_num05=0x7f08007f;
        public static final int resume_star01=0x7f0800d2;
        public static final int resume_star02=0x7f0800d3;
        public static final int resume_star03=0x7f0800d4;
        public static final int resume_star04=0x7f0800d5;
        public static final int resume_star05=0x7f0800d6;
        public static final int resume_text=0x7f0800d8;
        public static final int resume_time=0x7f0800d7;
        public static final int return_scan_result=0x7f080009;
        public static final int scroll=0x7f080060;
        public static final int searchBtn=0x7f080018;
        public static final int search_book_contents_failed=0x7f08000a;
        public static final int search_book_contents_succeeded=0x7f08000b;
        public static final int search_icon=0x7f0800d9;
        public static final int search_name=0x7f0800da;
        public static final int search_text=0x7f080049;
        public static final int search_text_only=0x7f08004b;
        public static final int search_type=0x7f0800db;
        public static final int sequence_more_details=0x7f0800e0;
        public static final int sequence_more_download=0x7f0800e1;
        public static final int sequence_more_name=0x7f0800df;
        public static final int star01=0x7f0800a0;
        public static final int star02=0x7f0800a1;
        public static final int star03=0x7f0800a2;
        public static final int star04=0x7f0800a3;
        public static final int star05=0x7f0800a4;
        public static final int star06=0x7f0800a5;
        public static final int star07=0x7f0800a6;
        public static final int star_text=0x7f08008f;
        public static final int stars=0x7f080089;
        public static final int submit_pay=0x7f080088;
        public static final int sun=0x7f08000c;
        public static final int switch_btn=0x7f08002c;
        public static final int tab_widget_content=0x7f0800e6;
        public static final int tab_widget_icon=0x7f0800e5;
        public static final int tabhost=0x7f080025;
        public static final int textView=0x7f080044;
        public static final int text_detail=0x7f08006e;
        public static final int title=0x7f08001a;
        public static final int titleTxt=0x7f080015;
        public static final int titlecon=0x7f080013;
        public static final int top_bar=0x7f080027;
        public static final int top_bar_icon=0x7f080016;
        public static final int top_bar_s=0x7f08004e;
        public static final int top_bar_title=0x7f0800e8;
        public static final int tv_load=0x7f0800f4;
        public static final int tv_message=0x7f080059;
        public static final int tv_prompt=0x7f0800f0;
        public static final int tv_title=0x7f080058;
        public static final int tv_wifi_name=0x7f0800ed;
        public static final int tv_wifi_pas=0x7f0800ef;
        public static final int txtitle=0x7f080017;
        public static final int up=0x7f0800b9;
        public static final int up_text=0x7f0800ba;
        public static final int update_progress=0x7f0800e9;
        public static final int update_text=0x7f0800ea;
        public static final int updated_at=0x7f0800c9;
        public static final int username=0x7f08002a;
        public static final int v_dot0=0x7f080052;
        public static final int v_dot1=0x7f080053;
        public static final int v_dot2=0x7f080054;
        public static final int v_dot3=0x7f080055;
        public static final int version=0x7f08001f;
        public static final int view_content=0x7f0800e2;
        public static final int viewfinder_view=0x7f080043;
        public static final int viewpager=0x7f080026;
        public static final int vp=0x7f080051;
        public static final int vw_divider=0x7f08005d;
        public static final int vw_keep_divider=0x7f080057;
        public static final int vw_ver_divider=0x7f08005a;
        public static final int wifi_retry=0x7f0800b0;
    }
    public static final class layout {
        public static final int actionsheet=0x7f030000;
        public static final int activity_about=0x7f030001;
        public static final int activity_download=0x7f030002;
        public static final int activity_game=0x7f030003;
        public static final int activity_guide=0x7f030004;
        public static final int activity_home=0x7f030005;
        public static final int activity_hot_more=0x7f030006;
        public static final int activity_login=0x7f030007;
        public static final int activity_main=0x7f030008;
        public static final int activity_no_wifi=0x7f030009;
        public static final int activity_pay=0x7f03000a;
        public static final int activity_regist=0x7f03000b;
        public static final int activity_register_pay_pwd=0x7f03000c;
        public static final int activity_scan=0x7f03000d;
        public static final int activity_search=0x7f03000e;
        public static final int activity_sequence=0x7f03000f;
        public static final int activity_splash=0x7f030010;
        public static final int banner=0x7f030011;
        public static final int confirm_dialog=0x7f030012;
        public static final int custom_error_hint_view=0x7f030013;
        public static final int dialog_detail=0x7f030014;
        public static final int dialog_pay_pwd=0x7f030015;
        public static final int dialog_resume=0x7f030016;
        public static final int download_list_item=0x7f030017;
        public static final int gridview_item=0x7f030018;
        public static final int header_home=0x7f030019;
        public static final int home_list_item=0x7f03001a;
        public static final int layout_load_failure=0x7f03001b;
        public static final int layout_load_loading=0x7f03001c;
        public static final int layout_load_noorder=0x7f03001d;
        public static final int layout_load_wifi_failure=0x7f03001e;
        public static final int listview_footer=0x7f03001f;
        public static final int loading_dialog=0x7f030020;
        public static final int pay_layout=0x7f030021;
        public static final int pop_window=0x7f030022;
        public static final int pull_to_load_footer=0x7f030023;
        public static final int pull_to_refresh=0x7f030024;
        public static final int pull_to_refresh_header=0x7f030025;
        public static final int pull_to_refresh_header2=0x7f030026;
        public static final int resume_item=0x7f030027;
        public static final int search_grid_item=0x7f030028;
        public static final int sequence_item=0x7f030029;
        public static final int sequence_more_item=0x7f03002a;
        public static final int slide_view_merge=0x7f03002b;
        public static final int tab=0x7f03002c;
        public static final int top_bar=0x7f03002d;
        public static final int update_progress=0x7f03002e;
        public static final int what_new_four=0x7f03002f;
        public static final int what_new_one=0x7f030030;
        public static final int what_new_three=0x7f030031;
        public static final int what_new_two=0x7f030032;
        public static final int wifi_chaining_dialog=0x7f030033;
        public static final int wifi_loading_dialog=0x7f030034;
    }
    public static final class menu {
        public static final int download=0x7f0b0000;
        public static final int guide=0x7f0b0001;
        public static final int home=0x7f0b0002;
        public static final int hot_more=0x7f0b0003;
        public static final int login=0x7f0b0004;
        public static final int main=0x7f0b0005;
        public static final int regist=0x7f0b0006;
        public static final int search=0x7f0b0007;
        public static final int search_result=0x7f0b0008;
        public static final int sequence=0x7f0b0009;
        public static final int top_bar=0x7f0b000a;
    }
    public static final class raw {
        public static final int beep=0x7f050000;
        public static final int loading1=0x7f050001;
        public static final int loading2=0x7f050002;
        public static final int loading3=0x7f050003;
        public static final int loading4=0x7f050004;
        public static final int loading5=0x7f050005;
        public static final int loading6=0x7f050006;
        public static final int loading7=0x7f050007;
        public static final int loading8=0x7f050008;
    }
    public static final class string {
        public static final int action_settings=0x7f090027;
        public static final int app_name=0x7f090025;
        public static final int back=0x7f09000a;
        public static final int button_ok=0x7f090001;
        public static final int connect_failure=0x7f09000d;
        public static final int connect_success=0x7f09000c;
        public static final int connecting=0x7f090004;
        public static final int copyright=0x7f09002c;
        public static final int hello_world=0x7f090026;
        public static final int hint_search=0x7f090030;
        public static final int hotspot_not_find=0x7f090006;
        public static final int msg_camera_framework_bug=0x7f090000;
        public static final int next=0x7f090009;
        public static final int no_wifi=0x7f09002a;
        public static final int not_updated_yet=0x7f09003f;
        public static final int password=0x7f090007;
        public static final int picture_image_loading=0x7f090017;
        public static final int picture_load_image_failed=0x7f090016;
        public static final int picture_next_album=0x7f090023;
        public static final int picture_previous_album=0x7f090024;
        public static final int picture_save_fail=0x7f090022;
        public static final int picture_save_succeed=0x7f090021;
        public static final int prompt=0x7f09000b;
        public static final int pull_to_refresh=0x7f09003c;
        public static final int pull_to_refresh_footer_hint_ready=0x7f09001d;
        public static final int pull_to_refresh_header_hint_loading=0x7f09001b;
        public static final int pull_to_refresh_header_hint_normal=0x7f090018;
        public static final int pull_to_refresh_header_hint_normal2=0x7f090019;
        public static final int pull_to_refresh_header_hint_ready=0x7f09001a;
        public static final int pull_to_refresh_header_last_time=0x7f09001c;
        public static final int pull_to_refresh_network_error=0x7f090020;
        public static final int pull_to_refresh_no_more_data=0x7f09001f;
        public static final int pull_to_refresh_refreshing_label=0x7f09001e;
        public static final int pushmsg_center_load_more_ongoing_text=0x7f090014;
        public static final int pushmsg_center_no_more_msg=0x7f09000f;
        public static final int pushmsg_center_pull_down_text=0x7f090011;
        public static final int pushmsg_center_pull_down_update_time=0x7f090013;
        public static final int pushmsg_center_pull_release_text=0x7f090012;
        public static final int pushmsg_center_pull_up_text=0x7f090010;
        public static final int refreshing=0x7f09003e;
        public static final int release_to_refresh=0x7f09003d;
        public static final int scan_connect_inactive=0x7f09000e;
        public static final int scan_title=0x7f090002;
        public static final int time_error=0x7f090042;
        public static final int title_activity_download=0x7f090032;
        public static final int title_activity_guide=0x7f090029;
        public static final int title_activity_home=0x7f09002f;
        public static final int title_activity_hot_more=0x7f090033;
        public static final int title_activity_login=0x7f090037;
        public static final int title_activity_main=0x7f090028;
        public static final int title_activity_no_wifi=0x7f09003b;
        public static final int title_activity_pay=0x7f090039;
        public static final int title_activity_regist=0x7f090038;
        public static final int title_activity_register_pay_pwd=0x7f09003a;
        public static final int title_activity_search=0x7f090036;
        public static final int title_activity_search_result=0x7f090034;
        public static final int title_activity_sequence=0x7f090031;
        public static final int title_activity_top_bar=0x7f090035;
        public static final int toolbar_download=0x7f09002e;
        public static final int toolbar_home=0x7f09002b;
        public static final int toolbar_sequence=0x7f09002d;
        public static final int updated_at=0x7f090040;
        public static final int updated_just_now=0x7f090041;
        public static final int wifi_connect_failure=0x7f090005;
        public static final int wifi_is_open=0x7f090003;
        public static final int wifi_name=0x7f090008;
        public static final int xsearch_loading=0x7f090015;
    }
    public static final class style {
        public static final int ActionSheet=0x7f0a000b;
        public static final int ActionSheetAnimation=0x7f0a000a;
        public static final int AnimationActivity=0x7f0a0004;
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
        public static final int BaseDialog=0x7f0a0002;
        public static final int MyDialogStyle=0x7f0a0003;
        public static final int app_text_style7=0x7f0a0008;
        public static final int dot_style=0x7f0a0009;
        public static final int main_menu_animation=0x7f0a0005;
        public static final int toolbar_button_style=0x7f0a0006;
        public static final int topbar_title=0x7f0a0007;
    }

    public static final class styleable {
        public static final int[] RefreshView = {
                0x7f010000
        };
        // 通过 R.styleable.RefreshView_type获取属性在属性数组中的位置index
        public static final int RefreshView_type = 0;
    };

}
