package com.mirilia.drawmap;

/**
 * Easing equation function for a simple linear tweening, with no easing.
 *
 */
public abstract class Linear extends EasingEquation {

  /**
   * All three share one instance, since linear motion has no in or out curve.
   */
  public static final Linear EaseNone = new Linear(){};
  public static final Linear EaseIn = EaseNone;
  public static final Linear EaseOut = EaseNone;

}
