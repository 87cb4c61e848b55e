package com.privotix.widget;

public final class R {
    private R() {}

    public static final class attr {
        public static int appWidgetInnerRadius = 2130903155;
        public static int appWidgetPadding = 2130903156;
        public static int appWidgetRadius = 2130903157;

        private attr() {}

    }

    public static final class drawable {
        public static int defalt_widget_bg = 2131165420;
        public static int widget_go_button = 2131165554;

        private drawable() {}

    }

    public static final class dimen {
        public static int widget_arrow = 2131100084;
        public static int widget_margin = 2131100085;

        private dimen() {}

    }

    public static final class id {
        public static int appwidget_button = 2131231125;
        public static int appwidget_text = 2131231126;
        public static int image_test = 2131231278;

        private id() {}

    }

    public static final class layout {
        public static int promote_app_widget_large = 2131427589;
        public static int promote_app_widget_normal = 2131427590;
        public static int promote_app_widget_small = 2131427591;

        private layout() {}

    }

    public static final class string {
        public static int moba_widget_description = 2131755287;
        public static int moba_widget_name = 2131755288;

        private string() {}

    }

    public static final class style {
        public static int Theme_MLBB_Brunch_AppWidgetContainer = 2131820974;
        public static int Theme_MLBB_Brunch_AppWidgetContainerParent = 2131820975;
        public static int Widget_MLBB_Brunch_AppWidget_Container = 2131821167;
        public static int Widget_MLBB_Brunch_AppWidget_InnerView = 2131821168;

        private style() {}

    }

    public static final class styleable {
        public static int[] AppWidgetAttrs = {
            2130903155, 2130903156, 2130903157
        };
        public static int AppWidgetAttrs_appWidgetInnerRadius = 0;
        public static int AppWidgetAttrs_appWidgetPadding = 1;
        public static int AppWidgetAttrs_appWidgetRadius = 2;
        private styleable() {}

    }

    public static final class xml {
        public static int promote_app_widget_info = 2131951619;
        public static int promote_app_widget_info_large = 2131951620;
        public static int promote_app_widget_info_small = 2131951621;

        private xml() {}

    }
}
