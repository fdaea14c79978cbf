package com.talnodor.android.beacon.detector;

public final class R {
    public static final class attr {
        /*  <p>May be a dimension value, which is a float followed by "dp" for density-independent
         pixels or "sp" for scalable pixels. Such a dimension will be converted to the
         appropriate number of pixels at runtime in order to place text at the correct
         visual size on the device's screen. Or it may be a language style e.g. "BANNER"
         which specifies an optimal width based on the language. Such a dimension will be
         converted to the appropriate number of pixels at runtime the correct number of
         pixels in order to provide consistent measurement across different languages and
         display densities.</p>
         
         <p>May be one of the following constant values.</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <colgroup align="left" />
         
         <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         <tr><td><code>BANNER</code></td><td></td><td>320x50 Standard Banner for Phones and Tablets</td></tr>
         <tr><td><code>FULL_BANNER</code></td><td></td><td>468x60 Full-Size Banner for Tablets</td></tr>
         <tr><td><code>LARGE_BANNER</code></td><td></td><td>320x100 Large Banner for Phones</td></tr>
         <tr><td><code>LEADERBOARD</code></td><td></td><td>728x90 Leaderboard for Tablets</td></tr>
         <tr><td><code>MEDIUM_RECTANGLE</code></td><td></td><td>300x250 IAB Medium Rectangle for Phones and Tablets</td></tr>
         <tr><td><code>SMART_BANNER</code></td><td></td><td>Smart Banner</td></tr>
         <tr><td><code>WIDE_SKYSCRAPER</code></td><td></td><td>160x600 Wide Skyscraper for Tablets</td></tr>
         </table>
         */
        public static final int adSize = 0x7f010039;
        /**  A comma-separated list of additional supported ad sizes. Each ad size must be
         specified in the format "{width_in_pixels}x{height_in_pixels}", such as
         "320x50". Valid sizes also include "BANNER", "MEDIUM_RECTANGLE", and
         "SMART_BANNER". The ad size specified using attribute "ads:adSize" will
         always be supported, therefore you can omit that size here.
         */
        public static final int adSizes = 0x7f01003a;
        /**  A string referencing ad unit id.
         */
        public static final int adUnitId = 0x7f01003b;
        public static final int buttonSize = 0x7f010172;
        public static final int circleCrop = 0x7f010130;
        public static final int colorScheme = 0x7f010173;
        /* <p>Must be a floating point value, such as "<code>1.2</code>".</p> */
        public static final int imageAspectRatio = 0x7f01012f;
        /* <p>Must be one of the following constant values.</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <colgroup align="left" />
         
         <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         <tr><td><code>adjust_width</code></td><td>0</td><td></td></tr>
         <tr><td><code>adjust_height</code></td><td>1</td><td></td></tr>
         <tr><td><code>fixed</code></td><td>2</td><td></td></tr>
         </table>
         */
        public static final int imageAspectRatioAdjust = 0x7f01012e;
        public static final int scopeUris = 0x7f010174;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f0f00cf;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0f0035;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0f0036;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0f0037;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0f0038;
        public static final int common_google_signin_btn_text_light = 0x7f0f00d0;
        public static final int common_google_signin_btn_text_light_default = 0x7f0f0039;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0f003a;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0f003b;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0f003c;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f0200ca;
        public static final int common_google_signin_btn_icon_dark = 0x7f0200cb;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f0200cc;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f0200cd;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f0200ce;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f0200cf;
        public static final int common_google_signin_btn_icon_light = 0x7f0200d0;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f0200d1;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f0200d2;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f0200d3;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f0200d4;
        public static final int common_google_signin_btn_text_dark = 0x7f0200d5;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0200d6;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0200d7;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f0200d8;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0200d9;
        public static final int common_google_signin_btn_text_light = 0x7f0200da;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0200db;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0200dc;
        public static final int common_google_signin_btn_text_light_normal = 0x7f0200dd;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0200de;
    }
    public static final class id {
        public static final int adjust_height = 0x7f10006c;
        public static final int adjust_width = 0x7f10006d;
        public static final int auto = 0x7f100047;
        public static final int dark = 0x7f10005a;
        public static final int icon_only = 0x7f100080;
        public static final int light = 0x7f10005b;
        public static final int none = 0x7f100034;
        public static final int standard = 0x7f100081;
        public static final int wide = 0x7f100082;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0d0007;
    }
    public static final class string {
        public static final int accept = 0x7f080013;
        public static final int app_name = 0x7f0802d9;
        public static final int common_google_play_services_enable_button = 0x7f08004a;
        public static final int common_google_play_services_enable_text = 0x7f08004b;
        public static final int common_google_play_services_enable_title = 0x7f08004c;
        public static final int common_google_play_services_install_button = 0x7f08004d;
        public static final int common_google_play_services_install_text = 0x7f08004e;
        public static final int common_google_play_services_install_title = 0x7f08004f;
        public static final int common_google_play_services_notification_ticker = 0x7f080050;
        public static final int common_google_play_services_unknown_issue = 0x7f080051;
        public static final int common_google_play_services_unsupported_text = 0x7f080052;
        public static final int common_google_play_services_update_button = 0x7f080053;
        public static final int common_google_play_services_update_text = 0x7f080054;
        public static final int common_google_play_services_update_title = 0x7f080055;
        public static final int common_google_play_services_updating_text = 0x7f080056;
        public static final int common_google_play_services_wear_update_text = 0x7f080057;
        public static final int common_open_on_phone = 0x7f080058;
        public static final int common_signin_button_text = 0x7f080059;
        public static final int common_signin_button_text_long = 0x7f08005a;
        public static final int create_calendar_message = 0x7f08005b;
        public static final int create_calendar_title = 0x7f08005c;
        public static final int debug_menu_ad_information = 0x7f08005d;
        public static final int debug_menu_creative_preview = 0x7f08005e;
        public static final int debug_menu_title = 0x7f08005f;
        public static final int debug_menu_troubleshooting = 0x7f080060;
        public static final int decline = 0x7f080061;
        public static final int store_picture_message = 0x7f080077;
        public static final int store_picture_title = 0x7f080078;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 0x7f0b014b;
    }
    public static final class styleable {
        /** Attributes that can be used with a AdsAttrs.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #AdsAttrs_adSize com.talnodor.android.beacon.detector:adSize}</code></td><td></td></tr>
         <tr><td><code>{@link #AdsAttrs_adSizes com.talnodor.android.beacon.detector:adSizes}</code></td><td></td></tr>
         <tr><td><code>{@link #AdsAttrs_adUnitId com.talnodor.android.beacon.detector:adUnitId}</code></td><td></td></tr>
         </table>
         @see #AdsAttrs_adSize
         @see #AdsAttrs_adSizes
         @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
            0x7f010039, 0x7f01003a, 0x7f01003b
        };
        /**
          <p>This symbol is the offset where the {@link com.talnodor.android.beacon.detector.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.


          <p>May be a dimension value, which is a float followed by "dp" for density-independent
         pixels or "sp" for scalable pixels. Such a dimension will be converted to the
         appropriate number of pixels at runtime in order to place text at the correct
         visual size on the device's screen. Or it may be a language style e.g. "BANNER"
         which specifies an optimal width based on the language. Such a dimension will be
         converted to the appropriate number of pixels at runtime the correct number of
         pixels in order to provide consistent measurement across different languages and
         display densities.</p>

         <p>May be one of the following constant values.</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <colgroup align="left" />

         <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         <tr><td><code>BANNER</code></td><td></td><td>320x50 Standard Banner for Phones and Tablets</td></tr>
         <tr><td><code>FULL_BANNER</code></td><td></td><td>468x60 Full-Size Banner for Tablets</td></tr>
         <tr><td><code>LARGE_BANNER</code></td><td></td><td>320x100 Large Banner for Phones</td></tr>
         <tr><td><code>LEADERBOARD</code></td><td></td><td>728x90 Leaderboard for Tablets</td></tr>
         <tr><td><code>MEDIUM_RECTANGLE</code></td><td></td><td>300x250 IAB Medium Rectangle for Phones and Tablets</td></tr>
         <tr><td><code>SMART_BANNER</code></td><td></td><td>Smart Banner</td></tr>
         <tr><td><code>WIDE_SKYSCRAPER</code></td><td></td><td>160x600 Wide Skyscraper for Tablets</td></tr>
         </table>

          @attr name com.talnodor.android.beacon.detector:adSize
        */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.talnodor.android.beacon.detector.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.


          <p>A comma-separated list of additional supported ad sizes. Each ad size must be
         specified in the format "{width_in_pixels}x{height_in_pixels}", such as
         "320x50". Valid sizes also include "BANNER", "MEDIUM_RECTANGLE", and
         "SMART_BANNER". The ad size specified using attribute "ads:adSize" will
         always be supported, therefore you can omit that size here.
         

          @attr name com.talnodor.android.beacon.detector:adSizes
        */
        public static final int AdsAttrs_adSizes = 1;
        /**
          <p>This symbol is the offset where the {@link com.talnodor.android.beacon.detector.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.


          <p>A string referencing ad unit id.
         

          @attr name com.talnodor.android.beacon.detector:adUnitId
        */
        public static final int AdsAttrs_adUnitId = 2;
        /** Attributes that can be used with a LoadingImageView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #LoadingImageView_circleCrop com.talnodor.android.beacon.detector:circleCrop}</code></td><td></td></tr>
         <tr><td><code>{@link #LoadingImageView_imageAspectRatio com.talnodor.android.beacon.detector:imageAspectRatio}</code></td><td></td></tr>
         <tr><td><code>{@link #LoadingImageView_imageAspectRatioAdjust com.talnodor.android.beacon.detector:imageAspectRatioAdjust}</code></td><td><p>May be one of the following constant values.</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         <tr><td><code>adjust_width</code></td><td>0</td><td></td></tr>
         <tr><td><code>adjust_height</code></td><td>1</td><td></td></tr>
         <tr><td><code>fixed</code></td><td>2</td><td></td></tr>
         </table>
         </td></tr>
         </table>
         @see #LoadingImageView_circleCrop
         @see #LoadingImageView_imageAspectRatio
         @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int[] LoadingImageView = {
            0x7f01012e, 0x7f01012f, 0x7f010130
        };
        /**
          <p>This symbol is the offset where the {@link com.talnodor.android.beacon.detector.R.attr#circleCrop}
          attribute's value can be found in the {@link #LoadingImageView} array.


          <p>Must be one of the following constant values.</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         <tr><td><code>true</code></td><td></td><td></td></tr>
         <tr><td><code>false</code></td><td></td><td></td></tr>
         </table>

          @attr name com.talnodor.android.beacon.detector:circleCrop
        */
        public static final int LoadingImageView_circleCrop = 2;
        /**
          <p>This symbol is the offset where the {@link com.talnodor.android.beacon.detector.R.attr#imageAspectRatio}
          attribute's value can be found in the {@link #LoadingImageView} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".

          @attr name com.talnodor.android.beacon.detector:imageAspectRatio
        */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
          <p>This symbol is the offset where the {@link com.talnodor.android.beacon.detector.R.attr#imageAspectRatioAdjust}
          attribute's value can be found in the {@link #LoadingImageView} array.


          <p>Must be one of the following constant values.</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         <tr><td><code>adjust_width</code></td><td>0</td><td></td></tr>
         <tr><td><code>adjust_height</code></td><td>1</td><td></td></tr>
         <tr><td><code>fixed</code></td><td>2</td><td></td></tr>
         </table>

          @attr name com.talnodor.android.beacon.detector:imageAspectRatioAdjust
        */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        /** Attributes that can be used with a SignInButton.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #SignInButton_buttonSize com.talnodor.android.beacon.detector:buttonSize}</code></td><td></td></tr>
         <tr><td><code>{@link #SignInButton_colorScheme com.talnodor.android.beacon.detector:colorScheme}</code></td><td><p>Must be one of the following constant values.</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         <tr><td><code>light</code></td><td>0</td><td></td></tr>
         <tr><td><code>dark</code></td><td>1</td><td></td></tr>
         </table>
         </td></tr>
         <tr><td><code>{@link #SignInButton_scopeUris com.talnodor.android.beacon.detector:scopeUris}</code></td><td></td></tr>
         </table>
         @see #SignInButton_buttonSize
         @see #SignInButton_colorScheme
         @see #SignInButton_scopeUris
         */
        public static final int[] SignInButton = {
            0x7f010172, 0x7f010173, 0x7f010174
        };
        /**
          <p>This symbol is the offset where the {@link com.talnodor.android.beacon.detector.R.attr#buttonSize}
          attribute's value can be found in the {@link #SignInButton} array.


          <p>Must be one of the following constant values.</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         <tr><td><code>wide</code></td><td>0</td><td></td></tr>
         <tr><td><code>standard</code></td><td>1</td><td></td></tr>
         <tr><td><code>icon_only</code></td><td>2</td><td></td></tr>
         </table>

          @attr name com.talnodor.android.beacon.detector:buttonSize
        */
        public static final int SignInButton_buttonSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.talnodor.android.beacon.detector.R.attr#colorScheme}
          attribute's value can be found in the {@link #SignInButton} array.


          <p>Must be one of the following constant values.</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
         <tr><td><code>light</code></td><td>0</td><td></td></tr>
         <tr><td><code>dark</code></td><td>1</td><td></td></tr>
         </table>

          @attr name com.talnodor.android.beacon.detector:colorScheme
        */
        public static final int SignInButton_colorScheme = 1;
        /**
          <p>This symbol is the offset where the {@link com.talnodor.android.beacon.detector.R.attr#scopeUris}
          attribute's value can be found in the {@link #SignInButton} array.
          

          @attr name com.talnodor.android.beacon.detector:scopeUris
        */
        public static final int SignInButton_scopeUris = 2;
    };
}
