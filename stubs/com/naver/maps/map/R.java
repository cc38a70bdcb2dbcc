// Stands in for the Naver map SDK (not served by Maven Central): only what the app calls; it draws nothing.
package com.naver.maps.map;

/**
 * The SDK's built-in marker images; the stand-in ships no images, so every id is 0.
 */
public final class R {

    public static final class drawable {
        public static int navermap_default_location_overlay_icon;
        public static int navermap_default_location_overlay_sub_icon_arrow;
        public static int navermap_default_location_overlay_sub_icon_cone;
        public static int navermap_default_marker_icon_black;
        public static int navermap_default_marker_icon_blue;
        public static int navermap_default_marker_icon_gray;
        public static int navermap_default_marker_icon_green;
        public static int navermap_default_marker_icon_lightblue;
        public static int navermap_default_marker_icon_pink;
        public static int navermap_default_marker_icon_red;
        public static int navermap_default_marker_icon_yellow;
    }
}
