package com.ralmelin.oneline;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f020002;
        public static int neon_accent = 0x7f020005;
        public static int neon_background = 0x7f020006;
        public static int white = 0x7f02000b;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f04000c;
        public static int ic_launcher_foreground = 0x7f04000d;
        public static int ic_launcher_monochrome = 0x7f04000e;
        public static int ic_splash_icon = 0x7f04000f;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080006;
        public static int ic_launcher_round = 0x7f080007;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f090003;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_OneLineDrawing = 0x7f0a0010;
        public static int Theme_OneLineDrawing_Starting = 0x7f0a0011;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f0c0000;
        public static int data_extraction_rules = 0x7f0c0001;

        private xml() {
        }
    }
}
