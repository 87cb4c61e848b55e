package com.welteren.GMVideoPlayer;

public final class R {
    private R() {
    }

    public static final class color {
        public static int white = 0x7f0500b8;
        private color() {
        }
    }
}
