package com.garvirio.crema.publicmodule;

public final class R {

    public static final class attr {
        public static final int font = 2130772044;
        public static final int fontProviderAuthority = 2130772037;
        public static final int fontProviderCerts = 2130772040;
        public static final int fontProviderFetchStrategy = 2130772041;
        public static final int fontProviderFetchTimeout = 2130772042;
        public static final int fontProviderPackage = 2130772038;
        public static final int fontProviderQuery = 2130772039;
        public static final int fontStyle = 2130772043;
        public static final int fontWeight = 2130772045;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131296256;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131492864;
        public static final int notification_icon_bg_color = 2131492979;
        public static final int notification_material_background_media_default_color = 2131492980;
        public static final int primary_text_default_material_dark = 2131492982;
        public static final int ripple_material_light = 2131492984;
        public static final int secondary_text_default_material_dark = 2131492988;
        public static final int secondary_text_default_material_light = 2131492989;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165424;
        public static final int compat_button_inset_vertical_material = 2131165425;
        public static final int compat_button_padding_horizontal_material = 2131165426;
        public static final int compat_button_padding_vertical_material = 2131165427;
        public static final int compat_control_corner_material = 2131165428;
        public static final int notification_action_icon_size = 2131165457;
        public static final int notification_action_text_size = 2131165458;
        public static final int notification_big_circle_margin = 2131165459;
        public static final int notification_content_margin_start = 2131165379;
        public static final int notification_large_icon_height = 2131165460;
        public static final int notification_large_icon_width = 2131165461;
        public static final int notification_main_column_padding_top = 2131165380;
        public static final int notification_media_narrow_margin = 2131165381;
        public static final int notification_right_icon_size = 2131165462;
        public static final int notification_right_side_padding_top = 2131165378;
        public static final int notification_small_icon_background_padding = 2131165463;
        public static final int notification_small_icon_size_as_large = 2131165464;
        public static final int notification_subtext_size = 2131165465;
        public static final int notification_top_pad = 2131165466;
        public static final int notification_top_pad_large_text = 2131165467;
    }

    public static final class drawable {
        public static final int bg_popup = 2130837651;
        public static final int bg_popup_top = 2130837654;
        public static final int crema_icon = 2130838110;
        public static final int icon_notification = 2130838189;
        public static final int notification_action_background = 2130838461;
        public static final int notification_bg = 2130838462;
        public static final int notification_bg_low = 2130838463;
        public static final int notification_bg_low_normal = 2130838464;
        public static final int notification_bg_low_pressed = 2130838465;
        public static final int notification_bg_normal = 2130838466;
        public static final int notification_bg_normal_pressed = 2130838467;
        public static final int notification_icon_background = 2130838468;
        public static final int notification_template_icon_bg = 2130838634;
        public static final int notification_template_icon_low_bg = 2130838635;
        public static final int notification_tile_bg = 2130838469;
        public static final int notify_panel_notification_icon_bg = 2130838471;
    }

    public static final class id {
        public static final int action0 = 2131559275;
        public static final int action_container = 2131559272;
        public static final int action_divider = 2131559279;
        public static final int action_image = 2131559273;
        public static final int action_text = 2131559274;
        public static final int actions = 2131559288;
        public static final int async = 2131558429;
        public static final int blocking = 2131558430;
        public static final int btn_close = 2131558843;
        public static final int btn_local_info_book_open = 2131559194;
        public static final int btn_server_info_book_open = 2131559183;
        public static final int cancel_action = 2131559276;
        public static final int chronometer = 2131559283;
        public static final int end_padder = 2131559290;
        public static final int forever = 2131558431;
        public static final int icon = 2131559285;
        public static final int icon_group = 2131559289;
        public static final int info = 2131559284;
        public static final int italic = 2131558432;
        public static final int line1 = 2131558408;
        public static final int line3 = 2131558409;
        public static final int local_rigth_line = 2131559195;
        public static final int media_actions = 2131559278;
        public static final int normal = 2131558433;
        public static final int notification_background = 2131559286;
        public static final int notification_main_column = 2131559281;
        public static final int notification_main_column_container = 2131559280;
        public static final int right_icon = 2131559287;
        public static final int right_side = 2131559282;
        public static final int rl_local_book_info = 2131559193;
        public static final int rl_root = 2131559178;
        public static final int rl_server_book_info = 2131559182;
        public static final int rl_top_area = 2131559179;
        public static final int server_bottom_line = 2131559192;
        public static final int server_rigth_line = 2131559184;
        public static final int status_bar_latest_event_content = 2131559277;
        public static final int text = 2131558412;
        public static final int text2 = 2131558413;
        public static final int time = 2131558799;
        public static final int title = 2131558414;
        public static final int top_line = 2131559181;
        public static final int tv_local_info_date = 2131559198;
        public static final int tv_local_info_date_label = 2131559197;
        public static final int tv_local_info_device = 2131559200;
        public static final int tv_local_info_device_label = 2131559199;
        public static final int tv_local_info_label = 2131559196;
        public static final int tv_local_info_read_percent = 2131559202;
        public static final int tv_local_info_read_percent_label = 2131559201;
        public static final int tv_server_info_date = 2131559187;
        public static final int tv_server_info_date_label = 2131559186;
        public static final int tv_server_info_device = 2131559189;
        public static final int tv_server_info_device_label = 2131559188;
        public static final int tv_server_info_label = 2131559185;
        public static final int tv_server_info_read_percent = 2131559191;
        public static final int tv_server_info_read_percent_label = 2131559190;
        public static final int tv_update_info_message = 2131559180;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361799;
    }

    public static final class layout {
        public static final int last_read_page_info = 2130903207;
        public static final int notification_action = 2130903233;
        public static final int notification_action_tombstone = 2130903234;
        public static final int notification_media_action = 2130903235;
        public static final int notification_media_cancel_action = 2130903236;
        public static final int notification_template_big_media = 2130903237;
        public static final int notification_template_big_media_custom = 2130903238;
        public static final int notification_template_big_media_narrow = 2130903239;
        public static final int notification_template_big_media_narrow_custom = 2130903240;
        public static final int notification_template_custom_big = 2130903241;
        public static final int notification_template_icon_group = 2130903242;
        public static final int notification_template_lines_media = 2130903243;
        public static final int notification_template_media = 2130903244;
        public static final int notification_template_media_custom = 2130903245;
        public static final int notification_template_part_chronometer = 2130903246;
        public static final int notification_template_part_time = 2130903247;
    }

    public static final class string {
        public static final int AnnotationV3_deleted = 2131100387;
        public static final int AnnotationV3_title = 2131100388;
        public static final int AnnotationV3_version = 2131100389;
        public static final int Annotationv3_transing = 2131100390;
        public static final int SdcardunMountedCancelallDownload = 2131099717;
        public static final int alert_message_download_path_is_internal = 2131099731;
        public static final int alert_message_file_error = 2131099732;
        public static final int alert_message_not_exist_file = 2131099733;
        public static final int alert_message_sdcard_removed = 2131099735;
        public static final int bottom_all = 2131099780;
        public static final int bottom_none = 2131099781;
        public static final int bottom_page = 2131099782;
        public static final int close = 2131099810;
        public static final int date_label = 2131099854;
        public static final int device_label = 2131099863;
        public static final int empty = 2131099880;
        public static final int lastpage_sync_alert_body = 2131100029;
        public static final int lastpage_sync_alert_title = 2131100030;
        public static final int limit_date_label = 2131100032;
        public static final int local_info_label = 2131100034;
        public static final int no = 2131100123;
        public static final int noMoreSearch = 2131100593;
        public static final int open = 2131100139;
        public static final int percent_label = 2131100150;
        public static final int remain_date_label = 2131100175;
        public static final int remain_date_over = 2131100176;
        public static final int remain_day = 2131100177;
        public static final int remain_hour = 2131100178;
        public static final int remain_min = 2131100179;
        public static final int remain_month = 2131100180;
        public static final int remain_year = 2131100181;
        public static final int rent_date_disable = 2131100186;
        public static final int rent_date_error = 2131100188;
        public static final int server_info_label = 2131100223;
        public static final int status_bar_notification_info_overflow = 2131099648;
        public static final int title_crema_lunar_user_guide = 2131100300;
        public static final int user_guide_file_name = 2131100759;
        public static final int user_guide_thumbnail_name = 2131100760;
        public static final int stringResM112000F = 2131099716;
        public static final int stringRes1120001 = 2131099650;
        public static final int stringRes1120002 = 2131099651;
        public static final int stringRes1120003 = 2131099652;
        public static final int stringRes1120004 = 2131099653;
        public static final int stringRes1120005 = 2131099654;
        public static final int stringRes1120006 = 2131099655;
        public static final int stringRes1120007 = 2131099656;
        public static final int stringRes1120008 = 2131099657;
        public static final int stringRes1120009 = 2131099658;
        public static final int stringRes112000A = 2131099659;
        public static final int stringRes112000B = 2131099660;
        public static final int stringRes112000C = 2131099661;
        public static final int stringRes112000D = 2131099662;
        public static final int stringRes112000E = 2131099663;
        public static final int stringRes112000F = 2131099664;
        public static final int stringRes1120010 = 2131099665;
        public static final int stringRes1120011 = 2131099666;
        public static final int stringRes1120012 = 2131099667;
        public static final int stringRes1120013 = 2131099668;
        public static final int stringRes1120014 = 2131099669;
        public static final int stringRes1120015 = 2131099670;
        public static final int stringRes1120016 = 2131099671;
        public static final int stringRes1120017 = 2131099672;
        public static final int stringRes1120018 = 2131099673;
        public static final int stringRes1120019 = 2131099674;
        public static final int stringRes112001A = 2131099675;
        public static final int stringRes112001B = 2131099676;
        public static final int stringRes112001C = 2131099677;
        public static final int stringRes112001D = 2131099678;
        public static final int stringRes112001E = 2131099679;
        public static final int stringRes112001F = 2131099680;
        public static final int stringRes1120020 = 2131099681;
        public static final int stringRes1120021 = 2131099682;
        public static final int stringRes1120022 = 2131099683;
        public static final int stringRes1120023 = 2131099684;
        public static final int stringRes1120024 = 2131099685;
        public static final int stringRes1120400 = 2131099686;
        public static final int stringRes1120401 = 2131099687;
        public static final int stringRes1120402 = 2131099688;
        public static final int stringRes1120403 = 2131099689;
        public static final int stringRes1120404 = 2131099690;
        public static final int stringRes1120405 = 2131099691;
        public static final int stringRes1120406 = 2131099692;
        public static final int stringRes1120407 = 2131099693;
        public static final int stringRes1120408 = 2131099694;
        public static final int stringRes1120409 = 2131099695;
        public static final int stringRes112040A = 2131099696;
        public static final int stringRes112040B = 2131099697;
        public static final int stringRes112040C = 2131099698;
        public static final int stringRes1120800 = 2131099699;
        public static final int stringRes1120801 = 2131099700;
        public static final int stringRes1120802 = 2131099701;
        public static final int stringRes1120803 = 2131099702;
        public static final int stringRes1120808 = 2131099703;
        public static final int Error_drm_message03 = 2131099708;
        public static final int book_down_end_noti = 2131099756;
        public static final int book_down_end_noti_title = 2131099757;
        public static final int need_check_network = 2131100112;
        public static final int yes = 2131100383;
        public static final int out_of_disk_space = 2131100140;
        public static final int error_License_Issue_Data_InVaild = 2131099921;
        public static final int error_License_Issue_Fail = 2131099922;
        public static final int error_License_Issue_date_expire = 2131099923;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427396;
        public static final int AppTheme = 2131427397;
        public static final int TextAppearance_Compat_Notification = 2131427384;
        public static final int TextAppearance_Compat_Notification_Info = 2131427385;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131427386;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131427430;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131427431;
        public static final int TextAppearance_Compat_Notification_Media = 2131427387;
        public static final int TextAppearance_Compat_Notification_Time = 2131427388;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131427389;
        public static final int TextAppearance_Compat_Notification_Title = 2131427390;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131427391;
        public static final int Widget_Compat_NotificationActionContainer = 2131427392;
        public static final int Widget_Compat_NotificationActionText = 2131427393;
    }

    public static final class styleable {
        public static final int[] FontFamily = {2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont = {2130772043, 2130772044, 2130772045};
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
    }
}
