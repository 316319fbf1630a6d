package com.mirilia.drawmap;

/**
 * The presence of this interface indicates that we would like to receive callbacks
 * related to changes of the visible detail level.
 */
public interface DetailLevelEventListener {
  /**
   * Callback method when the visibale detail level changes.
   */
  void onDetailLevelChanged();

  /**
   * Callback method when the visibale detail scale changes.
   * @param scale
   */
  void onDetailScaleChanged(double scale);
}
