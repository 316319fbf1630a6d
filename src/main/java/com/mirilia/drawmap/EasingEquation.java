package com.mirilia.drawmap;

/**
 * Easing equation function for a simple linear tweening, with no easing.
 *
 */
public abstract class EasingEquation {

  /**
   * d of 0 yields infinity or NaN, not an exception. Example: t=5, d=10, b=0, c=100 gives 50.
   */
  public double compute(double t, double b, double c, double d) {
    return t / d * c + b;
  }

}
