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

        public static int gamelive_sdk_back = 1979973633;
        public static int gamelive_sdk_close = 1979973634;
        public static int gamelive_sdk_float_webview_bg = 1979973635;
        public static int gamelive_sdk_fullscreen = 1979973636;
        public static int gamelive_sdk_mute = 1979973637;
        public static int gamelive_sdk_unmute = 1979973638;

    }


    public static final class id {
        private id() {
            // Exists only to defeat instantiation.
        }

        public static int bt_back = 1980039175;
        public static int bt_close = 1980039176;
        public static int bt_full_screen = 1980039177;
        public static int bt_mute = 1980039178;
        public static int container = 0x7f08140c;
        public static int fl_content_view = 1980039194;
        public static int fl_player = 1980039195;
        public static int icon = 1980039199;
        public static int layout_parent = 1980039200;
        public static int layout_sub = 1980039201;
        public static int ll_floating_menu = 1980039208;
        public static int none = 1980039210;
        public static int scroll_view = 1980039232;
        public static int view_placeholder = 1980039235;

    }


    public static final class layout {
        private layout() {
            // Exists only to defeat instantiation.
        }

        public static int activity_view_render = 0x7f0b1402;
        public static int gamelive_sdk_view_detail_player = 1980170245;
        public static int gamelive_sdk_view_floating_player = 1980170246;
        public static int gamelive_sdk_view_fullscreen_player = 1980170247;

    }


    public static final class string {
        private string() {
            // Exists only to defeat instantiation.
        }

        public static int app_name = 1980235777;
        public static int game_live_floating_btn_text_back = 1980235808;
        public static int game_live_floating_btn_text_close = 1980235809;
        public static int game_live_floating_btn_text_fullscreen = 1980235810;
        public static int game_live_floating_btn_text_mute = 1980235811;
        public static int game_live_notification_title = 1980235812;


    }


    public static final class style {
        public static int ViewRenderActivityNoAnimation = 1980301336;
        public static int ViewRenderActivityTheme = 1980301337;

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
