package com.privotix.mlsdk.videoplayer;

/**
 * Resource constants shipped with the library.
 */
public final class R {

    private R() {}

    /** Drawable resource IDs. */
    public static final class drawable {
        /** Close icon shown in fullscreen mode. */
        public static int mlvideoplayer_ic_fullscreen_close = 2131165443;
        /** "Show window" icon shown in fullscreen mode. */
        public static int mlvideoplayer_ic_fullscreen_show_window = 2131165444;
        /** "Close window" icon. */
        public static int mlvideoplayer_ic_window_close = 2131165445;
        /** "Show in fullscreen" icon. */
        public static int mlvideoplayer_ic_window_show_fullscreen = 2131165446;

        private drawable() {}
    }
}
