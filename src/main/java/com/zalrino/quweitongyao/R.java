package com.zalrino.quweitongyao;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int umeng_common_gradient_green=0x7f020001;
        public static final int umeng_common_gradient_orange=0x7f020002;
        public static final int umeng_common_gradient_red=0x7f020003;
    }
    public static final class id {
        public static final int menu_settings=0x7f07000c;
        public static final int mybuttonview=0x7f070001;
        public static final int mytextview=0x7f070000;
        public static final int umeng_common_app=0x7f070002;
        public static final int umeng_common_appIcon=0x7f070003;
        public static final int umeng_common_description=0x7f07000a;
        public static final int umeng_common_notification=0x7f070008;
        public static final int umeng_common_notification_controller=0x7f070005;
        public static final int umeng_common_progress_bar=0x7f07000b;
        public static final int umeng_common_progress_text=0x7f070004;
        public static final int umeng_common_rich_notification_cancel=0x7f070007;
        public static final int umeng_common_rich_notification_continue=0x7f070006;
        public static final int umeng_common_title=0x7f070009;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_second=0x7f030001;
        public static final int umeng_common_download_notification=0x7f030002;
    }
    public static final class menu {
        public static final int activity_main=0x7f060000;
        public static final int activity_second=0x7f060001;
    }
    public static final class string {
        public static final int UMAppUpdate=0x7f040014;
        public static final int UMBreak_Network=0x7f04000d;
        public static final int UMDialog_InstallAPK=0x7f040017;
        public static final int UMGprsCondition=0x7f040012;
        public static final int UMNewVersion=0x7f04000f;
        public static final int UMNotNow=0x7f040015;
        public static final int UMTargetSize=0x7f040011;
        public static final int UMToast_IsUpdating=0x7f040016;
        public static final int UMUpdateNow=0x7f040013;
        public static final int UMUpdateSize=0x7f040010;
        public static final int UMUpdateTitle=0x7f04000e;
        public static final int abc=0x7f040003;
        public static final int app_name=0x7f040000;
        public static final int hello_world=0x7f040001;
        public static final int menu_settings=0x7f040002;
        public static final int title_activity_second=0x7f040004;
        public static final int umeng_common_action_cancel=0x7f040009;
        public static final int umeng_common_action_continue=0x7f040008;
        public static final int umeng_common_action_info_exist=0x7f040005;
        public static final int umeng_common_action_pause=0x7f040007;
        public static final int umeng_common_download_failed=0x7f04000c;
        public static final int umeng_common_download_notification_prefix=0x7f04000a;
        public static final int umeng_common_info_interrupt=0x7f040006;
        public static final int umeng_common_network_break_alert=0x7f04000b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
