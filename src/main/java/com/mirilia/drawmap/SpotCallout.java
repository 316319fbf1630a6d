/*
 * Builds a marker callout: a rounded gradient bubble holding one bold white title, with a small
 * black triangle under it as a pointer. The constructor assembles the view tree once. After that,
 * setTitle only changes the text, and transitionIn plays a grow-and-fade entrance from the bottom
 * centre.
 */
package com.mirilia.drawmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A simple class to show a text callout above a marker.
 */
public class SpotCallout extends RelativeLayout {

  private static class Nub extends View {
    private Paint paint = new Paint();
    private Path path = new Path();

    public Nub(Context context) {
      super(context);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(Color.BLACK);
      paint.setAntiAlias(true);
      // The path runs from 0,0 to 20,0, then to 10,15, and closes, making a downward triangle with
      // its tip at x 10 that matches the fixed 20 by 15 size set in onMeasure.
      path.lineTo(20, 0);
      path.lineTo(10, 15);
      path.close();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      setMeasuredDimension(20, 15);
    }

    @Override
    public void onDraw(Canvas canvas) {
      canvas.drawPath(path, paint);
      super.onDraw(canvas);
    }

  }

  private TextView titleView;

  public SpotCallout(Context context) {
    super(context);
    LinearLayout bubble = new LinearLayout(context);
    bubble.setOrientation(LinearLayout.HORIZONTAL);
    // Dark gradient background with a black border.
    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
        new int[] {0xE6888888,0xFF000000});
    gd.setCornerRadius(6);
    gd.setStroke(2, 0xDD000000);
    // setBackground only exists from API 16, so older devices use setBackgroundDrawable instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        bubble.setBackground(gd);
    } else {
        bubble.setBackgroundDrawable(gd);
    }
    // The id lets the nub's BELOW rule refer to the bubble.
    bubble.setId(1);
    bubble.setGravity(Gravity.CENTER_VERTICAL);
    bubble.setPadding(10, 10, 10, 10);
    
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);

    addView(bubble, params);
    
    Nub nub = new Nub(context);
    RelativeLayout.LayoutParams nubParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // BELOW fixes the nub's top, so CENTER_IN_PARENT only centres it across the width, beneath the
    // middle of the bubble.
    nubParams.addRule(RelativeLayout.BELOW, bubble.getId());
    nubParams.addRule(RelativeLayout.CENTER_IN_PARENT);

    addView(nub, nubParams);

    LinearLayout layout = new LinearLayout(context);
    layout.setGravity(Gravity.CENTER_VERTICAL);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setPadding(10, 10, 10, 10);
    
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    // The bubble padding of 10, this margin of 12 and the inner padding of 10 together put the
    // title 32 pixels from each side edge of the bubble.
    layoutParams.setMargins(12, 0, 12, 0);
    bubble.addView(layout, layoutParams);

    titleView = new TextView(getContext());
    titleView.setTextColor(Color.WHITE);
    titleView.setTextSize(15f);
    // Long titles wrap at 250 pixels rather than widening the callout; the value passed to
    // setTextSize(15f) is in sp.
    titleView.setMaxWidth(250);
    titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    titleView.setText("");
    layout.addView(titleView);
  }

  /**
   * Sets the title of the callout.
   * @param title
   */
  public void setTitle(String title) {
    this.titleView.setText(title);
  }

  /**
   * Makes the callout appear in an animated fashion.
   */
  public void transitionIn() {
    // Grows from zero to full size about the bottom centre, 50 percent across and 100 percent
    // down, which is where the nub tip sits.
    final ScaleAnimation scaleAnimation = new ScaleAnimation(
        0, 1,
        0, 1,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 1.0f);
    // A tension of 1.2 lets the scale run slightly past 1 before it settles.
    scaleAnimation.setInterpolator(new OvershootInterpolator(1.2f));
    scaleAnimation.setDuration(250);

    final AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
    alphaAnimation.setDuration(200);

    // Passing false keeps each child's own interpolator, so only the 250 ms scale overshoots, and
    // the 200 ms fade ends 50 ms sooner.
    final AnimationSet animationSet = new AnimationSet(false);
    animationSet.addAnimation(scaleAnimation);
    animationSet.addAnimation(alphaAnimation);

    startAnimation(animationSet);
  }

}
