package com.mirilia.drawmap;

import android.view.View;

/**
 * Interface for capturing relative click events on Markers.
 */
public interface MarkerEventListener {
  /**
   * Called when user taps on a marker.
   * The second and third callback arguments indicate
   * the user's pixel click relative to the top-left of markerView.
   * @param markerView The marker that was clicked
   * @param x The relative (Android pixel based) x-coordinate
   * @param y The relative (Android pixel based) y-coordinate
   */
  void onMarkerTap(View markerView, int x, int y);
}
