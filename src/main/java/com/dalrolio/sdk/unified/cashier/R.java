package com.dalrolio.sdk.unified.cashier;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int slide_in_from_bottom = 2130772053;
        public static final int slide_in_from_top = 2130772054;
        public static final int slide_out_from_bottom = 2130772055;
        public static final int slide_out_from_top = 2130772056;

        private anim() {
        }
    }

    public static final class drawable {
        public static final int ep_dialog_shape_bg = 2131231500;
        public static final int ep_icon_back = 2131231501;
        public static final int ep_icon_close = 2131231502;
        public static final int ep_widget_loading_white = 2131231503;
        public static final int ep_widget_rotate_loading = 2131231504;

        private drawable() {
        }
    }

    public static final class id {
        public static final int container = 2131362148;
        public static final int content = 2131362149;
        public static final int pb = 2131362999;
        public static final int web_content = 2131363797;

        private id() {
        }
    }

    public static final class layout {
        public static final int ep_pay_activity_dialog = 2131558723;
        public static final int ep_pay_web_layout = 2131558724;

        private layout() {
        }
    }

    public static final class string {
        public static final int ep_webview_share_browser = 2131755404;
        public static final int ep_webview_share_facebook = 2131755405;
        public static final int ep_webview_toolbar_back = 2131755406;
        public static final int ep_webview_upload_file_title = 2131755407;
        public static final int widget_progress_dialog_tips = 2131755848;

        private string() {
        }
    }

    public static final class style {
        public static final int DialogAnimation = 2131820764;
        public static final int DialogTitleImageButton = 2131820765;
        public static final int ProgressDialogTheme = 2131820841;
        public static final int Theme_DialogActivity = 2131820978;
        public static final int WebViewDialogAnimation = 2131821029;

        private style() {
        }
    }
}
