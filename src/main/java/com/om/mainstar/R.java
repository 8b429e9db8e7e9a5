package com.om.mainstar;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int colorAccent = 2131034160;
        public static int colorPrimary = 2131034161;
        public static int colorPrimaryDark = 2131034162;
        public static int end_color = 2131034205;
        public static int googlePayColor = 2131034210;
        public static int paytmColor = 2131034869;
        public static int phonePeColor = 2131034870;
        public static int start_color = 2131034885;
        public static int white = 2131034894;

        private color() {
        }
    }

    public static final class drawable {
        public static int add_ic = 2131165304;
        public static int back_arrow_ic = 2131165307;
        public static int button_background = 2131165316;
        public static int button_pay_button_background = 2131165317;
        public static int c_logout = 2131165318;
        public static int edit_background = 2131165324;
        public static int error_ic = 2131165325;
        public static int google_pay_ic = 2131165326;
        public static int google_pay_icon = 2131165327;
        public static int google_pay_logo = 2131165328;
        public static int gplay = 2131165329;
        public static int gradient_background = 2131165330;
        public static int ic_launcher_background = 2131165341;
        public static int ic_launcher_foreground = 2131165342;
        public static int mainstart_application_logo = 2131165363;
        public static int mainstartlogo = 2131165364;
        public static int mainstartlogobg = 2131165365;
        public static int no_internet_ic = 2131165414;
        public static int pass_visibility_off = 2131165428;
        public static int pass_visibility_on = 2131165429;
        public static int paytem_icon = 2131165430;
        public static int paytem_icon_mark2 = 2131165431;
        public static int phonepe_ic = 2131165432;
        public static int phonepe_logo = 2131165433;
        public static int rounded_background_black = 2131165434;
        public static int rounded_background_left = 2131165435;
        public static int snackbar_background = 2131165436;
        public static int success_ic = 2131165437;
        public static int web_error = 2131165441;
        public static int wlcome_ic = 2131165442;

        private drawable() {
        }
    }

    public static final class id {
        public static int amount = 2131230796;
        public static int back_arrow = 2131230808;
        public static int custom_progress_bar = 2131230858;
        public static int error_image = 2131230902;
        public static int error_layout = 2131230903;
        public static int error_message = 2131230904;
        public static int fab_add_payment = 2131230909;

        public static int google_pay_button = 2131230930;
        public static int imageviewlogo = 2131230949;
        public static int login_button = 2131230970;
        public static int logo = 2131230971;
        public static int logout_flotating = 2131230972;
        public static int logout_icon = 2131230973;
        public static int logout_message = 2131230974;

        public static int logout_no_button = 2131230975;
        public static int logout_yes_button = 2131230976;
        public static int mobile_edit = 2131231006;
        public static int move_to_login = 2131231014;
        public static int move_to_signup = 2131231015;
        public static int no_internet_icon = 2131231052;
        public static int no_internet_message = 2131231053;
        public static int password_edit = 2131231086;
        public static int payment_header = 2131231090;
        public static int payment_note = 2131231091;
        public static int paytm_button = 2131231092;
        public static int phonepe_button = 2131231095;
        public static int progress_layout = 2131231102;
        public static int retry_button = 2131231107;
        public static int signup_button = 2131231144;
        public static int snackbar_icon = 2131231150;
        public static int snackbar_message = 2131231151;
        public static int username_edit = 2131231233;
        public static int webview = 2131231243;
        public static int welcome_icon = 2131231244;
        public static int welcome_message = 2131231245;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_home = 2131427356;
        public static int activity_login = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_sign_up = 2131427359;
        public static int activity_splash = 2131427360;
        public static int activity_upipayment = 2131427362;
        public static int custom_snackbar = 2131427364;
        public static int dialog_logout = 2131427380;
        public static int dialog_no_internet = 2131427381;
        public static int dialog_welcome = 2131427382;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_MainStart = 2131755097;
        public static int Theme_MainStart = 2131755560;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }
}
