package com.lansavik.umeng;

public final class R {
    public static final class anim {
        public static final int umeng_fb_audio_play_anim=0x7f05001c;
    }
    public static final class array {
        public static final int umeng_fb_contact_key_array=0x7f0d0003;
        public static final int umeng_fb_contact_type_array=0x7f0d0004;
    }
    public static final class color {
        public static final int umeng_fb_audo_dialog_bg=0x7f0e00ac;
        public static final int umeng_fb_color_btn_normal=0x7f0e00ad;
        public static final int umeng_fb_color_btn_pressed=0x7f0e00ae;
        public static final int umeng_fb_gray=0x7f0e00af;
        public static final int umeng_fb_lightblue=0x7f0e00b0;
        public static final int umeng_fb_line=0x7f0e00b1;
        public static final int umeng_fb_secondary_text_light=0x7f0e00b2;
        public static final int umeng_fb_white=0x7f0e00b3;
    }
    public static final class dimen {
        public static final int umeng_fb_item_content_size=0x7f0a00d4;
        public static final int umeng_fb_item_height=0x7f0a00d5;
        public static final int umeng_fb_item_line_height=0x7f0a00d6;
        public static final int umeng_fb_item_time_size=0x7f0a00d7;
        public static final int umeng_fb_record_btn_text_size=0x7f0a00d8;
        public static final int umeng_fb_spinner_padding_left=0x7f0a00d9;
    }
    public static final class drawable {
        public static final int abs__ic_ab_back_holo_dark=0x7f02004b;
        public static final int nav_logo=0x7f020156;
        public static final int um_bg_edit_line=0x7f0201cf;
        public static final int um_ic_back=0x7f0201d0;
        public static final int umeng_fb_action_replay=0x7f0201d1;
        public static final int umeng_fb_arrow_right=0x7f0201d2;
        public static final int umeng_fb_audio_dialog_cancel=0x7f0201d3;
        public static final int umeng_fb_audio_dialog_content=0x7f0201d4;
        public static final int umeng_fb_audio_play_01=0x7f0201d5;
        public static final int umeng_fb_audio_play_02=0x7f0201d6;
        public static final int umeng_fb_audio_play_03=0x7f0201d7;
        public static final int umeng_fb_audio_play_bg=0x7f0201d8;
        public static final int umeng_fb_btn_bg_selector=0x7f0201d9;
        public static final int umeng_fb_keyboard=0x7f0201da;
        public static final int umeng_fb_record=0x7f0201db;
        public static final int umeng_fb_reply_left_bg=0x7f0201dc;
        public static final int umeng_fb_reply_right_bg=0x7f0201dd;
        public static final int un_actionbar_logo=0x7f0201de;
    }
    public static final class id {
        public static final int umeng_fb_action_collapse=0x7f0f021e;
        public static final int umeng_fb_audio_dialog_count_down_tag_tv=0x7f0f021c;
        public static final int umeng_fb_audio_dialog_count_down_tv=0x7f0f021a;
        public static final int umeng_fb_audio_dialog_count_tv=0x7f0f021b;
        public static final int umeng_fb_audio_dialog_layout=0x7f0f0219;
        public static final int umeng_fb_contact_spinner=0x7f0f0225;
        public static final int umeng_fb_contact_title=0x7f0f021d;
        public static final int umeng_fb_container=0x7f0f0218;
        public static final int umeng_fb_conversation_contact_entry=0x7f0f0090;
        public static final int umeng_fb_conversation_list_wrapper=0x7f0f0091;
        public static final int umeng_fb_keyboard_tag_btn=0x7f0f022b;
        public static final int umeng_fb_list_reply_header=0x7f0f0110;
        public static final int umeng_fb_record_btn=0x7f0f022c;
        public static final int umeng_fb_record_tag_btn=0x7f0f0228;
        public static final int umeng_fb_reply_audio_duration=0x7f0f0230;
        public static final int umeng_fb_reply_audio_layout=0x7f0f022e;
        public static final int umeng_fb_reply_audio_play_anim=0x7f0f022f;
        public static final int umeng_fb_reply_content=0x7f0f0233;
        public static final int umeng_fb_reply_content_layout=0x7f0f022d;
        public static final int umeng_fb_reply_content_wrapper=0x7f0f0093;
        public static final int umeng_fb_reply_date=0x7f0f0231;
        public static final int umeng_fb_reply_item_view_line=0x7f0f0224;
        public static final int umeng_fb_reply_item_view_tag=0x7f0f0223;
        public static final int umeng_fb_reply_list=0x7f0f0222;
        public static final int umeng_fb_resend=0x7f0f0232;
        public static final int umeng_fb_send_btn=0x7f0f0226;
        public static final int umeng_fb_send_content=0x7f0f0227;
        public static final int umeng_fb_send_layout=0x7f0f0220;
        public static final int umeng_fb_spinnerTarget=0x7f0f021f;
        public static final int umeng_fb_swipe_container=0x7f0f0221;
        public static final int umeng_fb_welcome_info=0x7f0f0234;
        public static final int fb_reply_content=0x7f0f0094;
        public static final int fb_reply_date=0x7f0f0111;
        public static final int fb_reply_item_view_line=0x7f0f022a;
        public static final int fb_reply_item_view_tag=0x7f0f0229;
        public static final int fb_reply_list=0x7f0f0092;
        public static final int fb_rl_content=0x7f0f0112;
        public static final int fb_send=0x7f0f0095;
    }
    public static final class layout {
        public static final int fb_activity_conversation=0x7f040059;
        public static final int item_fb_list=0x7f040066;
        public static final int umeng_fb_activity_conversation=0x7f0400f6;
        public static final int umeng_fb_audio_dialog=0x7f0400f7;
        public static final int umeng_fb_contact=0x7f0400f8;
        public static final int umeng_fb_contact_spinner=0x7f0400f9;
        public static final int umeng_fb_fragment=0x7f0400fa;
        public static final int umeng_fb_input_contact=0x7f0400fb;
        public static final int umeng_fb_input_conversation=0x7f0400fc;
        public static final int umeng_fb_input_conversation_audio=0x7f0400fd;
        public static final int umeng_fb_reply_item_audio=0x7f0400fe;
        public static final int umeng_fb_reply_item_text=0x7f0400ff;
        public static final int umeng_fb_welcome_item=0x7f040100;
    }
    public static final class string {
        public static final int umeng_fb_back=0x7f080211;
        public static final int umeng_fb_change_contact_title=0x7f080212;
        public static final int umeng_fb_contact_email=0x7f080213;
        public static final int umeng_fb_contact_info=0x7f080214;
        public static final int umeng_fb_contact_info_hint=0x7f080215;
        public static final int umeng_fb_contact_key_email=0x7f080216;
        public static final int umeng_fb_contact_key_other=0x7f080217;
        public static final int umeng_fb_contact_key_phone=0x7f080218;
        public static final int umeng_fb_contact_key_qq=0x7f080219;
        public static final int umeng_fb_contact_other=0x7f08021a;
        public static final int umeng_fb_contact_phone=0x7f08021b;
        public static final int umeng_fb_contact_qq=0x7f08021c;
        public static final int umeng_fb_contact_save=0x7f08021d;
        public static final int umeng_fb_count_down=0x7f08021e;
        public static final int umeng_fb_feedback=0x7f08021f;
        public static final int umeng_fb_no_record_permission=0x7f080220;
        public static final int umeng_fb_notification_content_formatter_multiple_msg=0x7f080221;
        public static final int umeng_fb_notification_content_formatter_single_msg=0x7f080222;
        public static final int umeng_fb_notification_ticker_text=0x7f080223;
        public static final int umeng_fb_press_speech=0x7f080224;
        public static final int umeng_fb_record_fail=0x7f080225;
        public static final int umeng_fb_record_time_short=0x7f080226;
        public static final int umeng_fb_release_cancel=0x7f080227;
        public static final int umeng_fb_release_send=0x7f080228;
        public static final int umeng_fb_reply_content_default=0x7f080229;
        public static final int umeng_fb_reply_content_hint=0x7f08022a;
        public static final int umeng_fb_send=0x7f08022b;
        public static final int umeng_fb_send_fail=0x7f08022c;
        public static final int umeng_fb_sending=0x7f08022d;
        public static final int umeng_fb_slide_up_cancel=0x7f08022e;
        public static final int umeng_fb_time_minutes_ago=0x7f08022f;
        public static final int umeng_fb_time_pre_year_format=0x7f080230;
        public static final int umeng_fb_time_right_now=0x7f080231;
        public static final int umeng_fb_time_this_year_format=0x7f080232;
        public static final int umeng_fb_title=0x7f080233;
        public static final int umeng_fb_write_contact_title=0x7f080234;
    }
    public static final class style {
        public static final int UmengFBSpeechStyle=0x7f0b017c;
    }
}
