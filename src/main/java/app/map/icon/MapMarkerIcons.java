/*
 * Holds shared Naver Maps marker images as static constants, each loaded from a drawable bundled
 * with the map SDK when the class is first initialized. The class is abstract and has no instance
 * members, so callers read the fields directly.
 */
package app.map.icon;

import com.naver.maps.map.R;
import com.naver.maps.map.overlay.OverlayImage;

public abstract class MapMarkerIcons {

  /**
   * Each image is created once and shared by every overlay that uses it.
   */
  public static final OverlayImage
      markerNormal = OverlayImage.fromResource(R.drawable.navermap_default_marker_icon_blue);
  public static final OverlayImage
      markerSelected = OverlayImage.fromResource(R.drawable.navermap_default_marker_icon_gray);
  public static final OverlayImage
      markerCurrent = OverlayImage.fromResource(R.drawable.navermap_default_marker_icon_green);

  public static final OverlayImage
      markerTransfer = OverlayImage.fromResource(R.drawable.navermap_default_marker_icon_lightblue);

  public static final OverlayImage
      markerBlue = OverlayImage.fromResource(R.drawable.navermap_default_marker_icon_pink);
  public static final OverlayImage
      markerRed = OverlayImage.fromResource(R.drawable.navermap_default_marker_icon_red);
  public static final OverlayImage
      markerGray = OverlayImage.fromResource(R.drawable.navermap_default_marker_icon_yellow);
  public static final OverlayImage
      markerWarning = OverlayImage.fromResource(R.drawable.navermap_default_marker_icon_black);

  /**
   * These three come from the SDK's location-overlay icons rather than from its standard marker
   * pins.
   */
  public static final OverlayImage
      markerDefault = OverlayImage.fromResource(R.drawable.navermap_default_location_overlay_sub_icon_arrow);
  public static final OverlayImage
      markerAlternate = OverlayImage.fromResource(R.drawable.navermap_default_location_overlay_sub_icon_cone);
  public static final OverlayImage
      markerPlain = OverlayImage.fromResource(R.drawable.navermap_default_location_overlay_icon);
}
