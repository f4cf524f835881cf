package com.elralor;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin;
        public static final int activity_vertical_margin;

        static {
            activity_horizontal_margin = 2131296286;
            activity_vertical_margin = 2131296338;
        }
    }

    public static final class drawable {
        public static final int ic_launcher;

        static {
            ic_launcher = 2130837707;
        }
    }

    public static final class id {
        public static final int LinkedInAuthActivity_web_view;
        public static final int action_settings;

        static {
            LinkedInAuthActivity_web_view = 2131624381;
            action_settings = 2131624508;
        }
    }

    public static final class layout {
        public static final int activity_main;
        public static final int linkedin_auth_activity;

        static {
            activity_main = 2130903080;
            linkedin_auth_activity = 2130903172;
        }
    }

    public static final class menu {
        public static final int main;

        static {
            main = 2131689475;
        }
    }
    public static final class string {
        public static final int action_settings;
        public static final int app_name;
        public static final int hello_world;

        static {
            action_settings = 2131165248;
            app_name = 2131165253;
            hello_world = 2131165417;
        }
    }

    public static final class style {
        public static final int AppBaseTheme;
        public static final int AppTheme;

        static {
            AppBaseTheme = 2131361804;
            AppTheme = 2131361850;
        }
    }

}
