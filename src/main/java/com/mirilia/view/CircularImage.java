/*
 * Clips the normal ImageView drawing to the largest circle centred in the view. The path is
 * rebuilt on every draw, so size changes need no extra handling.
 */
package com.mirilia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cut to a circle.
 */
public class CircularImage extends ImageView {

	private Path path = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		path.reset();
		// The radius is half the shorter side: a 200 by 120 view gets a circle of radius 60
		// centred at (100, 60).
		path.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// save/restore keeps the clip from reaching anything drawn after this view's content.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
