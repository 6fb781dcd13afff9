package jp.co.draratro.mc.browser;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int data = 0x7f030000;
        public static final int home_page = 0x7f030001;
        public static final int languages = 0x7f030002;
        public static final int ssl_error_type = 0x7f030003;

        private array() {
        }
    }


    public static final class color {
        public static final int address_bar_color = 0x7f06001b;
        public static final int arrow = 0x7f06001e;
        public static final int bar_title_color = 0x7f060023;
        public static final int black = 0x7f060024;
        public static final int blue = 0x7f060025;
        public static final int dialog_bg_color = 0x7f060059;
        public static final int disable_grady = 0x7f06005e;
        public static final int edit_hint_color = 0x7f06005f;
        public static final int edit_line_color = 0x7f060060;
        public static final int edt_address_text_color = 0x7f060061;
        public static final int font_size_bar_color = 0x7f060064;
        public static final int gray = 0x7f060067;
        public static final int half_black = 0x7f060068;
        public static final int history_date_header_color = 0x7f06006b;
        public static final int history_recycler_line_color = 0x7f06006c;
        public static final int icon_bg = 0x7f06006d;
        public static final int icon_color = 0x7f06006e;
        public static final int letter_tile_default_color = 0x7f06006f;
        public static final int line_color = 0x7f060070;
        public static final int purple_200 = 0x7f0600d0;
        public static final int purple_500 = 0x7f0600d1;
        public static final int purple_700 = 0x7f0600d2;
        public static final int tab_color = 0x7f0600e0;
        public static final int teal_200 = 0x7f0600e1;
        public static final int teal_700 = 0x7f0600e2;
        public static final int text_color = 0x7f0600e5;
        public static final int view_line_color = 0x7f0600e8;
        public static final int white = 0x7f0600e9;

        private color() {
        }
    }


    public static final class dimen {
        public static final int attendee_gaw_height = 0x7f070053;
        public static final int attendee_gaw_width = 0x7f070054;

        private dimen() {
        }
    }


    public static final class drawable {
        public static final int dialog_deeplink_bg = 0x7f080064;
        public static final int drawable_address_bar = 0x7f080065;
        public static final int drawable_border_tabs = 0x7f080066;
        public static final int drawable_null = 0x7f080067;
        public static final int drawable_tab_list = 0x7f080068;
        public static final int drawable_tool_box_dialog = 0x7f080069;
        public static final int drawable_tool_icon_bg = 0x7f08006a;
        public static final int drawable_toolbox_dialog = 0x7f08006b;
        public static final int ic_launcher_background = 0x7f08006e;
        public static final int ic_launcher_foreground = 0x7f08006f;
        public static final int progressbar_bg = 0x7f080095;
        public static final int toast_bg = 0x7f080098;

        private drawable() {
        }
    }


    public static final class id {
        public static final int about_setting = 0x7f090012;
        public static final int advance_setting = 0x7f090049;
        public static final int bookmark_copy_url = 0x7f09005c;
        public static final int bookmark_delete = 0x7f09005d;
        public static final int bookmark_edit = 0x7f09005e;
        public static final int bookmark_listview = 0x7f09005f;
        public static final int bookmark_open = 0x7f090060;
        public static final int bookmark_toPage = 0x7f090061;
        public static final int btn_back = 0x7f090064;
        public static final int btn_forward = 0x7f090065;
        public static final int btn_home = 0x7f090066;
        public static final int btn_http_auth_cancel = 0x7f090067;
        public static final int btn_http_auth_confirm = 0x7f090068;
        public static final int btn_menu = 0x7f090069;
        public static final int btn_permission_denied = 0x7f09006a;
        public static final int btn_permission_granted = 0x7f09006b;
        public static final int btn_privacy_agree = 0x7f09006c;
        public static final int btn_privacy_deny = 0x7f09006d;
        public static final int btn_ri_tab_add = 0x7f09006e;
        public static final int btn_ri_tabs_close = 0x7f09006f;
        public static final int btn_ssl_cancel = 0x7f090070;
        public static final int btn_ssl_confirm = 0x7f090071;
        public static final int btn_tabs = 0x7f090072;
        public static final int btn_wv_action = 0x7f090073;
        public static final int cb_privacy_camera = 0x7f090077;
        public static final int cb_privacy_file_access = 0x7f090078;
        public static final int cb_privacy_location = 0x7f090079;
        public static final int cb_privacy_microphone = 0x7f09007a;
        public static final int cb_privacy_network = 0x7f09007b;
        public static final int cb_privacy_query_packages = 0x7f09007c;
        public static final int cb_privacy_read_browse_log = 0x7f09007d;
        public static final int cb_ssl_remember = 0x7f09007e;
        public static final int checkbox = 0x7f090084;
        public static final int clear_data = 0x7f09008d;
        public static final int clear_data_progressbar = 0x7f09008e;
        public static final int cons_privacy_query_package = 0x7f090095;
        public static final int cons_tab_parent = 0x7f090096;
        public static final int cons_webpage = 0x7f090097;
        public static final int container_main = 0x7f090099;
        public static final int create_new_folder_layout = 0x7f0900a0;
        public static final int download_copy_url = 0x7f0900b8;
        public static final int download_delete = 0x7f0900b9;
        public static final int edt_bookmark_title = 0x7f0900c5;
        public static final int edt_bookmark_url = 0x7f0900c6;
        public static final int edt_folder_name = 0x7f0900c7;
        public static final int edt_modify_bookmark_title = 0x7f0900c8;
        public static final int edt_modify_bookmark_url = 0x7f0900c9;
        public static final int edt_modify_folder_name = 0x7f0900ca;
        public static final int edt_webpage_url = 0x7f0900cb;
        public static final int et_home = 0x7f0900d1;
        public static final int et_http_auth_pwd = 0x7f0900d2;
        public static final int et_http_auth_username = 0x7f0900d3;
        public static final int export_data = 0x7f0900d7;
        public static final int file_recycler = 0x7f0900d9;
        public static final int folder_delete = 0x7f0900e2;
        public static final int folder_edit = 0x7f0900e3;
        public static final int folder_listview = 0x7f0900e4;
        public static final int font_size = 0x7f0900e5;
        public static final int fr_bookmark = 0x7f0900e7;
        public static final int fr_content = 0x7f0900e8;
        public static final int fr_content_home = 0x7f0900e9;
        public static final int history_copy_url = 0x7f0900f7;
        public static final int history_delete = 0x7f0900f8;
        public static final int history_listview = 0x7f0900f9;
        public static final int history_open = 0x7f0900fa;
        public static final int home_page = 0x7f0900fd;
        public static final int img_home_shortcut = 0x7f090105;
        public static final int img_home_shortcut_edit = 0x7f090106;
        public static final int img_icon = 0x7f090107;
        public static final int img_ri_tabs_icon = 0x7f090108;
        public static final int img_suggestion_go = 0x7f090109;
        public static final int img_suggestion_type = 0x7f09010a;
        public static final int iv_add_bookmark_icon = 0x7f090110;
        public static final int iv_add_folder = 0x7f090111;
        public static final int iv_back = 0x7f090112;
        public static final int iv_bookmark_icon = 0x7f090113;
        public static final int iv_choose_folder = 0x7f090114;
        public static final int iv_complete = 0x7f090115;
        public static final int iv_create_folder = 0x7f090116;
        public static final int iv_edit_bookmark_icon = 0x7f090117;
        public static final int iv_edit_folder_icon = 0x7f090118;
        public static final int iv_file = 0x7f090119;
        public static final int iv_file_icon = 0x7f09011a;
        public static final int iv_folder_icon = 0x7f09011b;
        public static final int iv_history_icon = 0x7f09011c;
        public static final int iv_no_data = 0x7f09011d;
        public static final int linear_bookmark_title = 0x7f090127;
        public static final int ll_add_bookmark = 0x7f09012a;
        public static final int ll_add_to_homepage = 0x7f09012b;
        public static final int ll_added_bookmark = 0x7f09012c;
        public static final int ll_bookmark = 0x7f09012d;
        public static final int ll_bookmark_copy_url = 0x7f09012e;
        public static final int ll_bookmark_delete = 0x7f09012f;
        public static final int ll_bookmark_edit = 0x7f090130;
        public static final int ll_bookmark_open = 0x7f090131;
        public static final int ll_bookmark_toPage = 0x7f090132;
        public static final int ll_download = 0x7f090133;
        public static final int ll_folder_delete = 0x7f090134;
        public static final int ll_folder_edit = 0x7f090135;
        public static final int ll_history = 0x7f090136;
        public static final int ll_history_copy_url = 0x7f090137;
        public static final int ll_history_delete = 0x7f090138;
        public static final int ll_history_open = 0x7f090139;
        public static final int ll_light_mode = 0x7f09013a;
        public static final int ll_night_mode = 0x7f09013b;
        public static final int ll_permission_delete = 0x7f09013c;
        public static final int ll_quit = 0x7f09013d;
        public static final int ll_setting = 0x7f09013e;
        public static final int ll_share = 0x7f09013f;
        public static final int normal_setting = 0x7f090185;
        public static final int pb_load = 0x7f090198;
        public static final int privacy_policy = 0x7f09019e;
        public static final int privacy_policy_web = 0x7f09019f;
        public static final int progressBar = 0x7f0901a0;
        public static final int recycler_tabs = 0x7f0901a6;
        public static final int rl_choose_folder = 0x7f0901ac;
        public static final int rl_clear_all_download = 0x7f0901ad;
        public static final int rl_clear_all_history = 0x7f0901ae;
        public static final int rl_create_folder = 0x7f0901af;
        public static final int rl_layout = 0x7f0901b0;
        public static final int seekbar = 0x7f0901c7;
        public static final int service_term = 0x7f0901cb;
        public static final int service_term_web = 0x7f0901cc;
        public static final int set_default_browser = 0x7f0901cd;
        public static final int set_font_size = 0x7f0901ce;
        public static final int set_home_page = 0x7f0901cf;
        public static final int set_language = 0x7f0901d0;
        public static final int set_language_type = 0x7f0901d1;
        public static final int sw_ads_block = 0x7f0901f2;
        public static final int sw_js_enable = 0x7f0901f3;
        public static final int sw_permission_accelerator = 0x7f0901f4;
        public static final int sw_permission_block = 0x7f0901f5;
        public static final int sw_permission_camera = 0x7f0901f6;
        public static final int sw_permission_clipboard = 0x7f0901f7;
        public static final int sw_permission_location = 0x7f0901f8;
        public static final int sw_permission_microphone = 0x7f0901f9;
        public static final int sw_query_package = 0x7f0901fa;
        public static final int tab_list = 0x7f0901fc;
        public static final int tvToast = 0x7f09022f;
        public static final int tv_add_to_homepage = 0x7f090230;
        public static final int tv_address = 0x7f090231;
        public static final int tv_bookmark_title = 0x7f090232;
        public static final int tv_cancel = 0x7f090233;
        public static final int tv_choose_file_location = 0x7f090234;
        public static final int tv_clear_all_download = 0x7f090235;
        public static final int tv_clear_all_history = 0x7f090236;
        public static final int tv_confirm = 0x7f090237;
        public static final int tv_deeplink_confirm = 0x7f090238;
        public static final int tv_deeplink_message = 0x7f090239;
        public static final int tv_download_dialog_cancel = 0x7f09023a;
        public static final int tv_download_dialog_confirm = 0x7f09023b;
        public static final int tv_download_dialog_copy_link = 0x7f09023c;
        public static final int tv_download_dialog_file_size = 0x7f09023d;
        public static final int tv_download_dialog_filename = 0x7f09023e;
        public static final int tv_download_dialog_title = 0x7f09023f;
        public static final int tv_file_location = 0x7f090240;
        public static final int tv_file_size = 0x7f090241;
        public static final int tv_file_title = 0x7f090242;
        public static final int tv_folder_name = 0x7f090243;
        public static final int tv_font_size_example = 0x7f090244;
        public static final int tv_font_size_example_statement = 0x7f090245;
        public static final int tv_font_size_statement = 0x7f090246;
        public static final int tv_history_title = 0x7f090247;
        public static final int tv_history_url = 0x7f090248;
        public static final int tv_http_auth_title = 0x7f090249;
        public static final int tv_msg = 0x7f09024a;
        public static final int tv_no_data = 0x7f09024b;
        public static final int tv_permission_request = 0x7f09024c;
        public static final int tv_privacy_detail_1st = 0x7f09024d;
        public static final int tv_privacy_detail_2nd = 0x7f09024e;
        public static final int tv_privacy_query_package = 0x7f09024f;
        public static final int tv_privacy_query_package_subtext = 0x7f090250;
        public static final int tv_ri_tabs_title = 0x7f090252;
        public static final int tv_shortcut_title = 0x7f090253;
        public static final int tv_ssl_error = 0x7f090254;
        public static final int tv_ssl_error_title = 0x7f090255;
        public static final int tv_suggestion = 0x7f090256;
        public static final int tv_suggestion_cancel = 0x7f090257;
        public static final int tv_tabs_num = 0x7f090258;
        public static final int tv_user_agreement = 0x7f090259;
        public static final int tv_web_host = 0x7f09025a;
        public static final int webHost_recycler = 0x7f090267;
        public static final int website_permission = 0x7f090268;

        private id() {
        }
    }


    public static final class layout {
        public static final int activity_about = 0x7f0c001c;
        public static final int activity_add_bookmark = 0x7f0c001d;
        public static final int activity_advance = 0x7f0c001e;
        public static final int activity_bookmark = 0x7f0c001f;
        public static final int activity_create_folder = 0x7f0c0020;
        public static final int activity_download = 0x7f0c0021;
        public static final int activity_edit_bookmark = 0x7f0c0022;
        public static final int activity_font_size = 0x7f0c0023;
        public static final int activity_history = 0x7f0c0024;
        public static final int activity_main = 0x7f0c0025;
        public static final int activity_normal = 0x7f0c0026;
        public static final int activity_permission_setting = 0x7f0c0027;
        public static final int activity_privacy_policy = 0x7f0c0028;
        public static final int activity_service_term = 0x7f0c0029;
        public static final int activity_settings = 0x7f0c002a;
        public static final int activity_website_permission_settings = 0x7f0c002b;
        public static final int bookmark_menu_dialog = 0x7f0c002c;
        public static final int clear_download_dialog = 0x7f0c002e;
        public static final int clear_history_dialog = 0x7f0c002f;
        public static final int create_new_folder_dialog = 0x7f0c0030;
        public static final int custom_webpage_dialog = 0x7f0c0032;

        public static final int dialog_deeplink_confirm = 0x7f0c0042;
        public static final int dialog_download_confirm = 0x7f0c0043;
        public static final int dialog_http_auth = 0x7f0c0044;
        public static final int dialog_loading_spinner = 0x7f0c0045;
        public static final int dialog_permission_request = 0x7f0c0046;
        public static final int dialog_privacy = 0x7f0c0047;
        public static final int dialog_ssl_error = 0x7f0c0048;
        public static final int dialog_tab_list = 0x7f0c0049;
        public static final int edit_folder_name_dialog = 0x7f0c004a;
        public static final int folder_menu_dialog = 0x7f0c004b;
        public static final int fragment_bookmark = 0x7f0c004c;
        public static final int fragment_web_page = 0x7f0c004d;
        public static final int fragment_web_page_no_toolbar = 0x7f0c004e;
        public static final int history_menu_dialog = 0x7f0c004f;
        public static final int item_bookmark_listview_layout = 0x7f0c0050;
        public static final int item_down_listview_layout = 0x7f0c0051;
        public static final int item_history_listview_layout = 0x7f0c0052;
        public static final int item_host_listview_layout = 0x7f0c0053;
        public static final int item_new_folder_listview_layout = 0x7f0c0054;
        public static final int permission_delete_dialog = 0x7f0c0086;
        public static final int recycler_list_item_1 = 0x7f0c0087;
        public static final int ri_home_widget = 0x7f0c0088;
        public static final int ri_new_tabs = 0x7f0c0089;
        public static final int ri_suggestion = 0x7f0c008a;
        public static final int ri_tabs = 0x7f0c008b;
        public static final int toast_view = 0x7f0c009f;

        public static final int toolbox_dialog_layout = 0x7f0c00a0;
        public static final int view_empty = 0x7f0c00a1;

        private layout() {
        }
    }


    public static final class menu {
        public static final int bookmark_menu = 0x7f0d0000;
        public static final int download_menu = 0x7f0d0001;
        public static final int folder_menu = 0x7f0d0002;
        public static final int history_menu = 0x7f0d0003;

        private menu() {
        }
    }


    public static final class mipmap {
        public static final int add_bookmark = 0x7f0e0000;
        public static final int add_new_folder = 0x7f0e0001;
        public static final int add_tab = 0x7f0e0002;
        public static final int back = 0x7f0e0003;
        public static final int bookmark = 0x7f0e0004;
        public static final int bookmark_add = 0x7f0e0005;
        public static final int bookmark_star = 0x7f0e0006;
        public static final int browser = 0x7f0e0007;
        public static final int cancel = 0x7f0e0008;
        public static final int close = 0x7f0e0009;
        public static final int complete = 0x7f0e000a;
        public static final int dark_mode = 0x7f0e000b;
        public static final int download = 0x7f0e000c;
        public static final int download_file = 0x7f0e000d;
        public static final int empty_image = 0x7f0e000e;
        public static final int folder = 0x7f0e000f;
        public static final int forward = 0x7f0e0010;
        public static final int history = 0x7f0e0011;
        public static final int home = 0x7f0e0012;
        public static final int homepage_icon = 0x7f0e0013;
        public static final int ic_launcher = 0x7f0e0014;
        public static final int ic_launcher_round = 0x7f0e0015;
        public static final int light_color = 0x7f0e0016;
        public static final int menu = 0x7f0e0017;
        public static final int quit = 0x7f0e0018;
        public static final int refresh = 0x7f0e0019;
        public static final int search = 0x7f0e001a;
        public static final int setting = 0x7f0e001b;
        public static final int share = 0x7f0e001c;
        public static final int toolbar = 0x7f0e001d;

        private mipmap() {
        }
    }


    public static final class string {
        public static final int about_setting = 0x7f10001b;
        public static final int add_bookmark = 0x7f10001c;
        public static final int add_to_homepage = 0x7f10001d;
        public static final int add_to_page = 0x7f10001e;
        public static final int added_bookmark = 0x7f10001f;
        public static final int ads_block = 0x7f100020;
        public static final int advance_setting = 0x7f100021;
        public static final int agree = 0x7f100022;
        public static final int allow = 0x7f100023;
        public static final int allow_website_open = 0x7f100024;
        public static final int app_name = 0x7f100026;
        public static final int block_popup_window = 0x7f100028;
        public static final int bookmark = 0x7f100029;
        public static final int bookmark_title = 0x7f10002a;
        public static final int bookmark_url = 0x7f10002b;
        public static final int camera = 0x7f100032;
        public static final int cancel = 0x7f100033;
        public static final int cant_share = 0x7f100034;
        public static final int choice_folder = 0x7f100039;
        public static final int clear_all = 0x7f10003a;
        public static final int clear_data = 0x7f10003b;
        public static final int clear_download_dialog_msg = 0x7f10003c;
        public static final int clear_history_dialog_msg = 0x7f10003d;
        public static final int clearing_data = 0x7f10003f;
        public static final int clipboard_permission = 0x7f100040;
        public static final int confirm = 0x7f100041;
        public static final int copy_text = 0x7f100042;
        public static final int copy_url = 0x7f100043;
        public static final int custom_webpage = 0x7f100044;
        public static final int delete = 0x7f100045;
        public static final int delete_folder_dialog_msg1 = 0x7f100046;
        public static final int delete_folder_dialog_msg2 = 0x7f100047;
        public static final int delete_folder_dialog_title = 0x7f100048;
        public static final int deny = 0x7f100049;
        public static final int disallow = 0x7f10004a;
        public static final int done = 0x7f10004b;
        public static final int download = 0x7f10004c;
        public static final int download_image = 0x7f10004d;
        public static final int download_start = 0x7f10004e;
        public static final int download_to = 0x7f10004f;
        public static final int edit = 0x7f100050;
        public static final int edit_bookmark = 0x7f100051;
        public static final int edit_folder = 0x7f100052;
        public static final int export_bookmarks = 0x7f100054;
        public static final int export_bookmarks_msg = 0x7f100055;
        public static final int export_data = 0x7f100056;
        public static final int file_not_exist = 0x7f10005a;
        public static final int file_size_is_B = 0x7f10005b;
        public static final int file_size_is_KB = 0x7f10005c;
        public static final int file_size_is_MB = 0x7f10005d;
        public static final int file_size_unknown = 0x7f10005e;
        public static final int folder_name = 0x7f10005f;
        public static final int font_size = 0x7f100060;
        public static final int font_size_default = 0x7f100061;
        public static final int font_size_example = 0x7f100062;
        public static final int font_size_example_statement = 0x7f100063;
        public static final int font_size_large = 0x7f100064;
        public static final int font_size_largest = 0x7f100065;
        public static final int font_size_small = 0x7f100066;
        public static final int font_size_smallest = 0x7f100067;
        public static final int font_size_statement = 0x7f100068;
        public static final int grant = 0x7f100069;
        public static final int history = 0x7f10006b;
        public static final int home_page = 0x7f10006c;
        public static final int homepage_default = 0x7f10006d;
        public static final int image_download_to = 0x7f10006f;
        public static final int js_enable = 0x7f100071;
        public static final int language_default = 0x7f100072;
        public static final int light_mode = 0x7f100073;
        public static final int link_has_been_copied = 0x7f100074;
        public static final int location = 0x7f100075;
        public static final int location_permission = 0x7f100076;
        public static final int login = 0x7f100077;
        public static final int make_phone_call = 0x7f100078;
        public static final int microphone = 0x7f10008d;
        public static final int new_create_folder = 0x7f1000b1;
        public static final int new_folder = 0x7f1000b2;
        public static final int night_mode = 0x7f1000b3;
        public static final int no_data = 0x7f1000b4;
        public static final int none_user_gesture_popup_window = 0x7f1000b5;
        public static final int normal_setting = 0x7f1000b6;
        public static final int open = 0x7f1000b7;
        public static final int open_image = 0x7f1000b8;
        public static final int open_in_new_tab = 0x7f1000b9;
        public static final int other_apps = 0x7f1000ba;
        public static final int passwd = 0x7f1000bb;
        public static final int permissions = 0x7f1000c1;
        public static final int policy_detail_camera = 0x7f1000c2;
        public static final int policy_detail_file_access = 0x7f1000c3;
        public static final int policy_detail_location = 0x7f1000c4;
        public static final int policy_detail_microphone = 0x7f1000c5;
        public static final int policy_detail_network = 0x7f1000c6;
        public static final int policy_detail_query_package = 0x7f1000c7;
        public static final int policy_detail_read_browse_log = 0x7f1000c8;
        public static final int policy_tips_end = 0x7f1000c9;
        public static final int policy_tips_start = 0x7f1000ca;
        public static final int privacy_policy = 0x7f1000cb;
        public static final int query_package = 0x7f1000cc;
        public static final int query_package_subtext = 0x7f1000cd;
        public static final int quit = 0x7f1000ce;
        public static final int remove_bookmark = 0x7f1000cf;
        public static final int remove_bookmark_msg = 0x7f1000d0;
        public static final int request = 0x7f1000d1;
        public static final int roboto_font_medium = 0x7f1000d2;
        public static final int root_directory = 0x7f1000d3;
        public static final int save_image = 0x7f1000d4;
        public static final int search_content = 0x7f1000d5;
        public static final int send_to = 0x7f1000d7;
        public static final int service_term = 0x7f1000d8;
        public static final int set_default_browser = 0x7f1000d9;
        public static final int set_language = 0x7f1000da;
        public static final int set_language_dialog_msg = 0x7f1000db;
        public static final int setting = 0x7f1000dc;
        public static final int share = 0x7f1000dd;
        public static final int share_image = 0x7f1000de;
        public static final int share_url = 0x7f1000df;
        public static final int ssl_error_remember = 0x7f1000e0;
        public static final int ssl_warning_detail = 0x7f1000e1;
        public static final int start_app = 0x7f1000e2;
        public static final int text_been_copied = 0x7f1000e4;
        public static final int text_size_normal = 0x7f1000e5;
        public static final int title_download_dialog = 0x7f1000e6;
        public static final int toast_msg_added_homepage = 0x7f1000e7;
        public static final int toast_msg_bookmark_remove = 0x7f1000e8;
        public static final int toast_msg_bookmark_save = 0x7f1000e9;
        public static final int toast_msg_bookmark_title_empty = 0x7f1000ea;
        public static final int toast_msg_copy = 0x7f1000eb;
        public static final int toast_msg_delete_bookmark = 0x7f1000ec;
        public static final int toast_msg_delete_folder = 0x7f1000ed;
        public static final int toast_msg_folder_name_empty = 0x7f1000ee;
        public static final int toast_msg_folder_name_exist = 0x7f1000ef;
        public static final int toast_msg_folder_name_repeat = 0x7f1000f0;
        public static final int toast_msg_url = 0x7f1000f1;
        public static final int today = 0x7f1000f2;
        public static final int use_accelerate_permission = 0x7f1000f3;
        public static final int use_camera_permission = 0x7f1000f4;
        public static final int use_microphone_permission = 0x7f1000f5;
        public static final int username = 0x7f1000f6;
        public static final int warning = 0x7f1000f7;
        public static final int website_permission_settings = 0x7f1000f8;

        private string() {
        }
    }


    public static final class style {
        public static final int AddBookmarkEditText = 0x7f110000;
        public static final int CornerCut = 0x7f1100e8;
        public static final int NoAnimate = 0x7f1100f4;
        public static final int Theme_LiteBrowser = 0x7f1101a4;
        public static final int toolbox_dialog_style = 0x7f1102d5;

        private style() {
        }
    }


    public static final class xml {
        public static final int backup_rules = 0x7f130000;
        public static final int data_extraction_rules = 0x7f130001;
        public static final int file_paths_share_img = 0x7f130002;
        public static final int local_config = 0x7f130003;

        private xml() {
        }
    }

}
