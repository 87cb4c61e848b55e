package com.mobile.legends;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static int not=2131165469;
    }
    public static final class layout {
        private layout() {}
        public static int clear=2131427421;
        public static int layoutmain=2131427451;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int app_icon=2131492864;
        public static int app_icon_round=2131492865;
        public static int ic_launcher_background=2131492868;
        public static int ic_launcher_foreground=2131492869;
        public static int ic_launcher_round_foreground=2131492870;
        public static int not=2131492874;
    }
    public static final class string {
        private string() {}
        public static int app_name=2131624029;
        public static int app_name2=2131624030;
        public static int google_storage_bucket=2131624121;
        public static int google_games_app_id=2131624120;
        public static int project_id=2131624232;
        public static int fb_login_protocol_scheme=2131624113;
        public static int default_web_client_id=2131624101;
        public static int game_view_content_description=2131624116;
        public static int com_crashlytics_android_build_id=2131624059;
        public static int gcm_defaultSenderId=2131624117;
        public static int firebase_database_url=2131624115;
        public static int facebook_app_id=2131624112;
        public static int google_app_id=2131624119;
        public static int google_api_key=2131624118;
        public static int notification_channelid=2131624224;
        public static int module_qiniushortvideo=2131624184;
        public static int module_wifidetective=2131624188;
        public static int module_gumiho=2131624183;
        public static int module_gnasdk=2131624173;
        public static int module_gsdk_screened=2131624177;
        public static int module_gsdk_voicemessage=2131624182;
        public static int module_danmaku=2131624171;
        public static int module_gpsdk=2131624174;
        public static int module_gsdk_screened_cloud=2131624178;
        public static int module_gsdk_core=2131624175;
        public static int module_agora=2131624169;
        public static int module_gsdk_screened_indie=2131624179;
        public static int module_gsdk_rtc=2131624176;
        public static int module_stream=2131624186;
        public static int module_wallpaper=2131624187;
        public static int module_cleanmaster=2131624170;
        public static int module_sdkvk=2131624185;
        public static int module_elva=2131624172;
    }
    public static final class style {
        private style() {}
        public static int BaseUnityTheme=2131689699;
        public static int GumihoViewRenderActivityTheme=2131689708;
        public static int RNTranslucentTheme=2131689733;
        public static int UnityThemeSelector=2131690003;
        public static int UnityThemeSelector_Translucent=2131690004;
        public static int ViewRenderActivityNoAnimation=2131690006;
        public static int ViewRenderActivityTheme=2131690007;
        public static int GumihoActivityAnimation=2131689707;
        public static int gsdk_voice_TranslucentStyle=2131690236;
        public static int permission_TranslucentStyle=2131690240;
    }
    public static final class xml {
        private xml() {}
        public static int file_paths=2131820544;
        public static int video_wallpaper=2131820551;
    }
    public static final class id {
        private id() {}
        public static int progressbar_view=2131231218;
        public static int unitySurfaceView=2131231349;
    }
}
