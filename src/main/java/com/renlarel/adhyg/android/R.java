package com.renlarel.adhyg.android;

public final class R {

    public static final class string {
        public static int app_name = 2131820575;

        private string() {
        }
    }

    public static final class drawable {
        public static int app_banner = 2131230800;
        public static int icon = 2131231018;
        public static int smallicon = 2131231173;

        private drawable() {
        }
    }

    public static final class style {
        public static int BaseUnityTheme = 2131886245;
        public static int UnityThemeSelector = 2131886426;
        public static int UnityThemeSelector_Translucent = 2131886427;

        private style() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 2131099799;

        private color() {
        }
    }

    private R() {
    }
}
