package com.obrinex.bemetrics;

public final class R {
    private R() {}

    public static final class attr {
        public static final int adSize = 2130903075;
        public static final int adSizes = 2130903076;
        public static final int adUnitId = 2130903077;

        private attr() {}
    }
    public static final class id {
        public static final int auto = 2131296338;
        public static final int button = 2131296353;
        public static final int center = 2131296357;
        public static final int none = 2131296564;
        public static final int normal = 2131296565;
        public static final int progressBar = 2131296593;
        public static final int radio = 2131296598;
        public static final int slide = 2131296646;
        public static final int standard = 2131296662;
        public static final int text = 2131296703;
        public static final int text2 = 2131296704;
        public static final int wrap_content = 2131296756;

        private id() {}
    }
    public static final class integer {
        public static final int google_play_services_version = 2131361800;

        private integer() {}
    }
    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131755047;

        private string() {}
    }
    public static final class style {
        public static final int Theme_IAPTheme = 2131820977;

        private style() {}
    }
    public static final class styleable {
        public static final int[] AdsAttrs = {2130903075, 2130903076, 2130903077};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;

        private styleable() {}
    }
}
