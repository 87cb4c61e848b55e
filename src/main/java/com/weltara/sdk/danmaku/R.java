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
        public static int copy = 0x7f071d00;
        public static int report = 0x7f071d01;

        private drawable() {
        }
    }

    public static final class id {
        public static int arrow = 2030239744;
        public static int imageButtonCopy = 0x7f081d00;
        public static int imageButtonReport = 0x7f081d01;
        public static int popWindow = 2030239747;

        private id() {
        }
    }

    public static final class layout {
        public static int popuplayout = 0x7f0b1d00;

        private layout() {
        }
    }
}
