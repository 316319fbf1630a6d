package com.mirilia.drawmap;

/**
 * The presence of this interface indicates that we would like to receive
 * callbacks related to progress of added detail levels.
 */
public interface DetailLevelSetupListener {
  /**
   * This callback is invoked once a detail level has been processed
   * and added to the tile tree.
   */
  void onDetailLevelAdded();
}
