// Stands in for the Naver map SDK (not served by Maven Central): only what the app calls; it draws nothing.
package com.naver.maps.map;

/**
 * Source of the device location shown on the map.
 */
public interface LocationSource {
}
