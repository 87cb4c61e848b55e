package com.bytedance.react.framework.player;

public final class R {

    private R() {
        // Exists only to defeat instantiation.
    }

    /**
     * Attributes.
     */
    public static final class attr {
        private attr() {
            // Exists only to defeat instantiation.
        }

        public static int autoPlay = 1979842563;
        public static int enableAutomaticInitialization = 1979842565;
        public static int handleNetworkEvents = 1979842569;
        public static int videoId = 1979842608;
    }


    public static final class drawable {
        private drawable() {
            // Exists only to defeat instantiation.
        }

        public static int gamelive_sdk_back = 0x7f071600;
        public static int gamelive_sdk_close = 0x7f071601;
        public static int gamelive_sdk_float_webview_bg = 1979973635;
        public static int gamelive_sdk_fullscreen = 0x7f071602;
        public static int gamelive_sdk_mute = 0x7f071603;
        public static int gamelive_sdk_unmute = 0x7f071604;

    }


    public static final class id {
        private id() {
            // Exists only to defeat instantiation.
        }

        public static int bt_back = 0x7f081600;
        public static int bt_close = 0x7f081601;
        public static int bt_full_screen = 0x7f081602;
        public static int bt_mute = 0x7f081603;
        public static int container = 0x7f08140c;
        public static int fl_content_view = 0x7f081604;
        public static int fl_player = 0x7f081605;
        public static int icon = 1980039199;
        public static int layout_parent = 0x7f081606;
        public static int layout_sub = 0x7f081607;
        public static int ll_floating_menu = 0x7f081608;
        public static int none = 1980039210;
        public static int scroll_view = 0x7f081609;
        public static int view_placeholder = 0x7f08160a;

    }


    public static final class layout {
        private layout() {
            // Exists only to defeat instantiation.
        }

        public static int activity_view_render = 0x7f0b1402;
        public static int gamelive_sdk_view_detail_player = 0x7f0b1600;
        public static int gamelive_sdk_view_floating_player = 0x7f0b1601;
        public static int gamelive_sdk_view_fullscreen_player = 0x7f0b1602;

    }


    public static final class string {
        private string() {
            // Exists only to defeat instantiation.
        }

        public static int app_name = 1980235777;
        public static int game_live_floating_btn_text_back = 0x7f0e1600;
        public static int game_live_floating_btn_text_close = 0x7f0e1601;
        public static int game_live_floating_btn_text_fullscreen = 0x7f0e1602;
        public static int game_live_floating_btn_text_mute = 0x7f0e1603;
        public static int game_live_notification_title = 0x7f0e1604;


    }


    public static final class style {
        public static int ViewRenderActivityNoAnimation = 0x7f0f1600;
        public static int ViewRenderActivityTheme = 0x7f0f1601;

        private style() {
            // Exists only to defeat instantiation.
        }

    }

    public static final class styleable {
        private styleable() {
            // Exists only to defeat instantiation.
        }

        public static int[] PlayerView = {1979842563, 1979842565, 1979842569, 1979842608};
        public static int PlayerView_autoPlay = 0;
        public static int PlayerView_enableAutomaticInitialization = 1;
        public static int PlayerView_handleNetworkEvents = 2;
        public static int PlayerView_videoId = 3;
    }

}
