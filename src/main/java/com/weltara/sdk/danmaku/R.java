package com.weltara.sdk.danmaku;

public final class R {
    private R() {
    }

    public static final class color {
        public static int BG_Color = 2030108672;
        public static int Stroke_Color = 2030108673;

        private color() {
        }
    }

    public static final class drawable {
        public static int arrow = 2030174208;
        public static int bg = 2030174209;
        public static int bg1 = 2030174210;
        public static int copy = 2030174211;
        public static int report = 2030174212;

        private drawable() {
        }
    }

    public static final class id {
        public static int arrow = 2030239744;
        public static int imageButtonCopy = 2030239745;
        public static int imageButtonReport = 2030239746;
        public static int popWindow = 2030239747;

        private id() {
        }
    }

    public static final class layout {
        public static int popuplayout = 2030305280;

        private layout() {
        }
    }
}
