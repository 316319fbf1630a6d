/*
 * An ImageView driven by its own matrix. fitImage resets the matrix to fit and centre the drawable
 * whenever the drawable, the view size or the given screen size changes, and resets scale to 1.
 * Touch runs a small mode machine: one finger starts DRAG, a second finger far enough away starts
 * ZOOM, and lifting ends both. zoomTo and moveBy post onto the same matrix and clamp it through
 * limit, while requestDisallowInterceptTouchEvent hands gestures to the parent or keeps them here.
 */
package com.mirilia.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a picture fitted to the view; two fingers zoom it (up to MAX_SCALE times) and one finger
 * drags a zoomed picture. The picture always stays over the view. When it is not zoomed, or is
 * dragged past its left or right edge, the touch is left to the parent pager.
 */
public class DragImageView extends ImageView {

	private static final float MAX_SCALE = 3f;
	/**
	 * Touch modes: ZOOM needs two pointers, and DRAG only pans while zoomed.
	 */
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	/**
	 * Used only until the view has a size of its own; see areaWidth.
	 */
	private int screen_W;
	private int screen_H;
	private Activity mActivity;

	private Matrix matrix = new Matrix();
	/** Zoom relative to the fitted picture. */
	private float scale = 1f;
	private int mode = NONE;
	private float lastX, lastY;
	private float startDistance, startScale;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
		fitImage();
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
		fitImage();
	}

	/** The screen showing this view. */
	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** The view's size, or the screen size given before the view is laid out. */
	private int areaWidth() {
		return getWidth() > 0 ? getWidth() : screen_W;
	}

	private int areaHeight() {
		return getHeight() > 0 ? getHeight() : screen_H;
	}

	private void fitImage() {
		Drawable d = getDrawable();
		// Called from the super constructor before the fields are set.
		if (matrix == null || d == null || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0 || areaWidth() == 0 || areaHeight() == 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		// The smaller ratio fits the whole picture. A 1000x500 picture in a 500x800 view gives
		// min(0.5, 1.6) = 0.5, so it shows 500x250 and is moved down (800-250)/2 = 275.
		float fit = Math.min(areaWidth() / dw, areaHeight() / dh);
		matrix.setScale(fit, fit);
		matrix.postTranslate((areaWidth() - dw * fit) / 2, (areaHeight() - dh * fit) / 2);
		// A new fit discards any zoom, so scale is again relative to this fitted size.
		scale = 1f;
		setImageMatrix(matrix);
	}

	private RectF imageRect() {
		Drawable d = getDrawable();
		// Maps the drawable's own bounds through the current matrix to get where the picture sits
		// on screen now.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	/** Moves the picture by dx, dy, kept over the view; returns whether it moved sideways. */
	private boolean moveBy(float dx, float dy) {
		RectF rect = imageRect();
		dx = limit(dx, rect.left, rect.right, areaWidth());
		dy = limit(dy, rect.top, rect.bottom, areaHeight());
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
		// Sideways steps under half a pixel count as none, so a pan blocked at an edge reports
		// false.
		return Math.abs(dx) > 0.5f;
	}

	/** A picture smaller than the view is centred; a larger one must cover it. */
	private float limit(float d, float start, float end, int size) {
		// A picture no larger than the view on this axis is centred whatever d is: start 50, end
		// 450 in a 600 view gives (600-400)/2-50 = 50. Otherwise d is cut so the near edge stays
		// at or before 0 and the far edge at or after size.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start + d > 0) {
			return -start;
		}
		if (end + d < size) {
			return size - end;
		}
		return d;
	}

	private void zoomTo(float newScale, float px, float py) {
		// Clamped to 1..3, so a pinch never shrinks below the fitted size. With startScale 2 and
		// the fingers going from 100 to 200 px apart, 4 is asked for and 3 is used.
		newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
		// postScale multiplies the current matrix, so the step is the ratio to the present scale:
		// going from 1.5 to 3 posts a factor of 2.
		float factor = newScale / scale;
		matrix.postScale(factor, factor, px, py);
		scale = newScale;
		// A zero move still runs limit, which re-centres or pulls the scaled picture back over the
		// view.
		moveBy(0, 0);
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// imageRect needs a drawable, so without one touches get the default handling.
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			lastX = event.getX();
			lastY = event.getY();
			// A fitted picture lets the parent pager take the gesture; a zoomed one keeps it for
			// panning.
			getParent().requestDisallowInterceptTouchEvent(scale > 1f);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				startDistance = distance(event);
				// Distances of 10 px or less are ignored, since dividing by a tiny start distance
				// would make the zoom jump.
				if (startDistance > 10f) {
					mode = ZOOM;
					startScale = scale;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The zoom is startScale times the ratio of the current finger distance to the
			// starting one, centred between the two fingers.
			if (mode == ZOOM && event.getPointerCount() >= 2) {
				zoomTo(startScale * distance(event) / startDistance,
						(event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			} else if (mode == DRAG && scale > 1f) {
				float dx = event.getX() - lastX;
				float dy = event.getY() - lastY;
				boolean moved = moveBy(dx, dy);
				// At an edge a sideways drag goes on to the next page.
				if (!moved && Math.abs(dx) > Math.abs(dy)) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				// Updated on each move, so dx and dy are per-event steps.
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the zoom without going back to DRAG, so the
			// remaining finger does not pan until a new touch.
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
