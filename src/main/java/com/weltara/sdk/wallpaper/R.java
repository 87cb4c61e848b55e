package com.weltara.sdk.wallpaper;

public final class R {
    private R() {}

    public static final class mipmap {
        public static int app_icon=0x7f0d0000;
        private mipmap() {}
    }
    public static final class string {
        public static int app_name=0x7f0f00a9;
        public static int module_wallpaper=0x7f0f0111;
        private string() {}
    }
    public static final class xml {
        public static int file_paths=0x7f120001;
        public static int video_wallpaper=0x7f120009;
        private xml() {}
    }
}
