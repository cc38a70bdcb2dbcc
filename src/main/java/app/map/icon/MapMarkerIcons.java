package app.map.icon;

import com.naver.maps.map.n_2;
import com.naver.maps.map.overlay.OverlayImage;

/**
 * Static final images, so each is created once when the class loads and the same instance is
 * shared by every caller. The class holds only static fields and is abstract, so it is never
 * instantiated.
 */
public abstract class MapMarkerIcons {

  public static final OverlayImage
      markerNormal = OverlayImage.a(n_2.l);
  public static final OverlayImage
      markerSelected = OverlayImage.a(n_2.m);
  public static final OverlayImage
      markerCurrent = OverlayImage.a(n_2.n);

  public static final OverlayImage
      markerTransfer = OverlayImage.a(n_2.o);

  public static final OverlayImage
      markerBlue = OverlayImage.a(n_2.p);
  public static final OverlayImage
      markerRed = OverlayImage.a(n_2.q);
  public static final OverlayImage
      markerGray = OverlayImage.a(n_2.r);
  public static final OverlayImage
      markerWarning = OverlayImage.a(n_2.k);

  public static final OverlayImage
      markerDefault = OverlayImage.a(n_2.d);
  public static final OverlayImage
      markerAlternate = OverlayImage.a(n_2.e);
  public static final OverlayImage
      markerPlain = OverlayImage.a(n_2.c);
}
