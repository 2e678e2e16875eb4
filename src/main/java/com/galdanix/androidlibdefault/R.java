package com.galdanix.androidlibdefault;

public final class R {
    private R() {}

    public static final class id {
        public static final int unitySurfaceView = 0x7f0a04e9;

        private id() {}
    }

    public static final class string {
        public static final int app_name = 0x7f120059;
        public static final int facebook_app_id = 0x7f1200ca;
        public static final int facebook_client_token = 0x7f1200cb;
        public static final int fb_login_protocol_scheme = 0x7f1200cf;
        public static final int ft_comm_app_id = 0x7f1200d1;
        public static final int ft_comm_game_issue_place = 0x7f1200d2;
        public static final int ft_comm_sensors_url = 0x7f1200d3;
        public static final int ft_comm_sensors_url_test = 0x7f1200d4;
        public static final int game_view_content_description = 0x7f1200d5;
        public static final int kilobytes_per_second = 0x7f1200e4;
        public static final int time_remaining = 0x7f120170;
        public static final int time_remaining_notification = 0x7f120171;

        private string() {}
    }

    public static final class style {
        public static final int BaseUnityTheme = 0x7f130130;
        public static final int UnityThemeSelector = 0x7f1302f6;
        public static final int UnityThemeSelector_Translucent = 0x7f1302f7;

        private style() {}
    }

    public static final class xml {
        public static final int backup_rule = 0x7f150001;
        public static final int mtg_provider_paths = 0x7f150004;
        public static final int network_security_config = 0x7f150005;

        private xml() {}
    }
}
