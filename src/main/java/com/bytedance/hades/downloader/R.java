package com.bytedance.hades.downloader;

public final class R {
    private R() {
    }

    public static final class color {
        public static int download_notification_material_background_color = 2131034274;
        public static int download_notification_title_color = 2131034275;

        private color() {
        }
    }

    public static final class drawable {
        public static int download_action_new_bg = 2131165415;
        public static int download_progress_bar_horizontal_new = 2131165416;

        private drawable() {
        }
    }

    public static final class id {
        public static int download_action = 2131231033;
        public static int download_desc = 2131231034;
        public static int download_icon = 2131231035;
        public static int download_progress_new = 2131231036;
        public static int download_result = 2131231037;
        public static int download_root = 2131231038;
        public static int download_size = 2131231039;
        public static int download_status = 2131231040;
        public static int download_text = 2131231041;

        private id() {
        }
    }

    public static final class layout {
        public static int download_notification_layout = 2131427443;

        private layout() {
        }
    }

    public static final class string {
        public static int download_notification_complete = 2131624103;
        public static int download_notification_downloading = 2131624104;
        public static int download_notification_failed = 2131624105;
        public static int download_notification_paused = 2131624106;
        public static int download_notification_resume = 2131624107;

        private string() {
        }
    }

    public static final class style {
        public static int download_style_notification_text = 2131690232;
        public static int download_style_notification_title = 2131690233;
        public static int download_style_progress_bar_new = 2131690234;

        private style() {
        }
    }
}
