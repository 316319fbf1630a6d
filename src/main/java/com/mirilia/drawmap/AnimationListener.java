package com.mirilia.drawmap;

import java.util.HashMap;

/**
 * The presence of this interface indicates that we would like to receive callbacks
 * related to the progress of an animation.
 */
public interface AnimationListener {

  void onAnimationStart();

  void onAnimationComplete();

  /**
   * Receives the current animated values, one entry per named value.
   */
  void onAnimationProgress(HashMap<String, Double> values);

}
