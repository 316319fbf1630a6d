/*
 * Shows one map image that can be dragged and pinched, with marker and callout views placed on it.
 * addDetailLevel records the image path, and loadImage decodes it on a worker thread through the
 * decoder, then posts the result back to the UI thread; clear and destroy drop the image and
 * resume loads it again. setDecoder must come before addDetailLevel or resume, or nothing loads,
 * and setSize gives the image its size, which is 0 until then. Every position goes through
 * currentScale, so the pixel helpers, the clamps and onLayout always agree. Panning moves this
 * view's own scroll offset, so children laid out at image pixels move with the map.
 */
package com.mirilia.drawmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Pan and zoom view over one map image. The detail level's downsample image is decoded off the UI
 * thread by the decoder and drawn at setSize times the scale. Markers and callouts sit at image
 * coordinates, or at coordinates within the relative bounds, offset by their anchors (fractions of
 * their own size). A drag pans, a pinch zooms within the scale limits, and a tap on the map itself
 * closes the callouts.
 */
public class TileView extends ViewGroup {

	/** Where a marker or callout sits: map coordinates and anchors. */
	private static class Place extends ViewGroup.LayoutParams {
		/**
		 * Map coordinates: inside the relative bounds when bounds are defined, otherwise unscaled
		 * image pixels.
		 */
		final double x, y;
		/**
		 * Offsets as fractions of the child's own size, so -0.5 and -1 put the child's bottom
		 * centre on the point.
		 */
		final float anchorX, anchorY;

		Place(double x, double y, float anchorX, float anchorY) {
			super(WRAP_CONTENT, WRAP_CONTENT);
			this.x = x;
			this.y = y;
			this.anchorX = anchorX;
			this.anchorY = anchorY;
		}
	}

	/**
	 * Always a child of this view, and the only child without a Place, so loops over the children
	 * skip it.
	 */
	private final ImageView image;
	/**
	 * Tracks which children are callouts, so a tap on the map removes those and leaves the
	 * markers.
	 */
	private final ArrayList<View> callouts = new ArrayList<View>();
	private final Scroller scroller;
	private final ScaleGestureDetector scaleDetector;
	private final int touchSlop;

	private BitmapDecoder decoder;
	private String imagePath;
	/**
	 * loading stops a second decode from starting while one is running; once destroyed is set, it
	 * stays set and blocks every later load.
	 */
	private boolean loading, destroyed;
	private boolean transitionsEnabled = true;

	private int baseWidth, baseHeight;
	/**
	 * scale is the requested value. currentScale clamps it on each read, so min and max can change
	 * later without rewriting scale.
	 */
	private double scale = 1, minScale = 0, maxScale = 1;
	private boolean scaleToFit;
	private double boundsLeft, boundsTop, boundsRight, boundsBottom;
	/**
	 * These defaults apply to markers added before any setMarkerAnchorPoints call. Changing them
	 * later does not move markers that were already added.
	 */
	private float markerAnchorX = -0.5f, markerAnchorY = -1.0f;

	private float lastX, lastY;
	private boolean dragging;

	public TileView(Context context) {
		super(context);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(image);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The new scale is built from the clamped value, so scale never drifts past a
				// limit that a later pinch would first have to undo.
				double before = currentScale();
				scale = before * detector.getScaleFactor();
				// ratio is the change that actually happens. For example, with a max of 1.5, a
				// start at 1 and a factor of 2, the ratio is 1.5, not 2.
				double ratio = currentScale() / before;
				// Keeps the point under the fingers in place.
				float fx = detector.getFocusX(), fy = detector.getFocusY();
				// Example: scrollX 0, focus x 100, ratio 1.5 gives a new scrollX of 100*1.5-100 =
				// 50, so the image point under the finger stays put.
				scrollTo((int) ((getScrollX() + fx) * ratio - fx), (int) ((getScrollY() + fy) * ratio - fy));
				requestLayout();
				return true;
			}
		});
	}

	public void setDecoder(BitmapDecoder decoder) {
		this.decoder = decoder;
	}

	public void setSize(int width, int height) {
		baseWidth = width;
		baseHeight = height;
		requestLayout();
	}

	/**
	 * Only the downsample image is shown, whole; the tile pattern and size are not used, since
	 * this view draws no tiles.
	 */
	public void addDetailLevel(float detailScale, String tilePattern, String downsample, int tileWidth, int tileHeight) {
		imagePath = downsample;
		// Removing the old drawable is what lets loadImage pass its "already loaded" check for the
		// new path.
		image.setImageDrawable(null);
		loadImage();
	}

	public void setScaleToFit(boolean scaleToFit) {
		this.scaleToFit = scaleToFit;
		requestLayout();
	}

	public void setMarkerAnchorPoints(float anchorX, float anchorY) {
		markerAnchorX = anchorX;
		markerAnchorY = anchorY;
	}

	public void setScaleLimits(double min, double max) {
		minScale = min;
		maxScale = max;
		requestLayout();
	}

	/** Whether the image fades in once decoded. */
	public void setTransitionsEnabled(boolean enabled) {
		transitionsEnabled = enabled;
	}

	public void setScale(double scale) {
		this.scale = scale;
		requestLayout();
	}

	/** Map coordinates given later run from (left, top) to (right, bottom) across the image. */
	public void defineRelativeBounds(double left, double top, double right, double bottom) {
		boundsLeft = left;
		boundsTop = top;
		boundsRight = right;
		boundsBottom = bottom;
		requestLayout();
	}

	public void addMarker(View view, double x, double y) {
		addView(view, new Place(x, y, markerAnchorX, markerAnchorY));
	}

	public void addCallout(View view, double x, double y, float anchorX, float anchorY) {
		addView(view, new Place(x, y, anchorX, anchorY));
		callouts.add(view);
	}

	public void slideToAndCenter(double x, double y) {
		// The target is computed at the current scale and clamped, so points near an edge stop at
		// the edge instead of being centred.
		int dx = clampX(pixelX(x) - getWidth() / 2) - getScrollX();
		int dy = clampY(pixelY(y) - getHeight() / 2) - getScrollY();
		scroller.forceFinished(true);
		// Only the scroller moves here; invalidate triggers computeScroll, which applies each step
		// over the 500 ms.
		scroller.startScroll(getScrollX(), getScrollY(), dx, dy, 500);
		invalidate();
	}

	public void moveToAndCenter(double x, double y) {
		scroller.forceFinished(true);
		scrollTo(clampX(pixelX(x) - getWidth() / 2), clampY(pixelY(y) - getHeight() / 2));
	}

	/** Drops the decoded image; resume decodes it again. */
	public void clear() {
		scroller.forceFinished(true);
		image.setImageDrawable(null);
	}

	public void resume() {
		loadImage();
	}

	public void destroy() {
		destroyed = true;
		clear();
	}

	private void loadImage() {
		// Quietly does nothing until both a path and a decoder are set, while a decode is running,
		// after destroy, or when an image is already shown.
		if (imagePath == null || decoder == null || loading || destroyed || image.getDrawable() != null) {
			return;
		}
		loading = true;
		// The path and decoder are copied, so the worker uses the values from the moment it
		// started even if the fields change.
		final String path = imagePath;
		final BitmapDecoder bitmapDecoder = decoder;
		final Context context = getContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// decode runs on this background thread, not the UI thread.
				final Bitmap bitmap = bitmapDecoder.decode(path, context);
				post(new Runnable() {
					@Override
					public void run() {
						loading = false;
						// After destroy the retry returns at once. If the path changed during the
						// decode, the retry starts decoding the new path and this stale bitmap is
						// dropped.
						if (destroyed || !path.equals(imagePath)) {
							loadImage();
							return;
						}
						// A failed fetch leaves the image empty, so resume tries again.
						if (bitmap == null) {
							return;
						}
						image.setImageBitmap(bitmap);
						if (transitionsEnabled) {
							AlphaAnimation fade = new AlphaAnimation(0, 1);
							fade.setDuration(300);
							image.startAnimation(fade);
						}
					}
				});
			}
		}).start();
	}

	private double currentScale() {
		double min = minScale;
		// With scaleToFit, the floor rises to the larger of the limit and the scale that fits the
		// whole image. Example: a 1080x1920 view and a 2000x3000 image give min(0.54, 0.64) =
		// 0.54. Before layout the view size is 0, so only minScale applies.
		if (scaleToFit && baseWidth > 0 && baseHeight > 0 && getWidth() > 0 && getHeight() > 0) {
			min = Math.max(min, Math.min((double) getWidth() / baseWidth, (double) getHeight() / baseHeight));
		}
		// When min is above maxScale, the minimum wins.
		return Math.max(min, Math.min(maxScale, scale));
	}

	private int pixelX(double x) {
		// Equal bounds, such as bounds never defined, mean x is already in image pixels. Example:
		// bounds 100 to 200 on a 2000 px image turn x=150 into 1000, and a scale of 0.5 makes it
		// 500.
		if (boundsRight != boundsLeft) {
			x = (x - boundsLeft) / (boundsRight - boundsLeft) * baseWidth;
		}
		return (int) (x * currentScale());
	}

	private int pixelY(double y) {
		if (boundsBottom != boundsTop) {
			y = (y - boundsTop) / (boundsBottom - boundsTop) * baseHeight;
		}
		return (int) (y * currentScale());
	}

	private int clampX(int x) {
		// Keeps the scroll between 0 and the scaled width minus the view width. If the image is
		// narrower than the view, the upper bound is negative and the scroll ends up at 0.
		return Math.max(0, Math.min(x, (int) (baseWidth * currentScale()) - getWidth()));
	}

	private int clampY(int y) {
		return Math.max(0, Math.min(y, (int) (baseHeight * currentScale()) - getHeight()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Markers and callouts get their natural size, with no limit. The image is skipped because
		// its size depends on the scale and is set in onLayout.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != image) {
				getChildAt(i).measure(unspecified, unspecified);
			}
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The scale depends on this view's size, so the image is sized here.
		int width = (int) (baseWidth * currentScale());
		int height = (int) (baseHeight * currentScale());
		image.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		image.layout(0, 0, width, height);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == image) {
				continue;
			}
			Place place = (Place) child.getLayoutParams();
			// Example: a 40x60 marker at pixel (500, 300) with the default anchors is laid out
			// from (480, 240), so its bottom centre sits on the point.
			int x = pixelX(place.x) + (int) (place.anchorX * child.getMeasuredWidth());
			int y = pixelY(place.y) + (int) (place.anchorY * child.getMeasuredHeight());
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
		// A scale or size change can leave the old scroll past the new edge; clamping here pulls
		// it back.
		scrollTo(clampX(getScrollX()), clampY(getScrollY()));
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			dragging = false;
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move only becomes a drag once it exceeds the touch slop, so small finger jitter
			// still counts as a tap on a marker or callout.
			if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop) {
				dragging = true;
			}
			break;
		}
		// Once this returns true, the rest of the gesture comes to onTouchEvent; a second finger
		// is taken at once for pinching.
		return dragging || ev.getPointerCount() > 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector sees every event first, so a pinch can run alongside the pan logic below.
		scaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The touch reached the map, not a marker or callout.
			for (View callout : callouts) {
				// Reached only when no child took the press, so taps on markers and callouts leave
				// the callouts open.
				removeView(callout);
			}
			callouts.clear();
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				// Panning is blocked during a pinch, because onScale already positions the scroll
				// then.
				scrollTo(clampX(getScrollX() + (int) (lastX - ev.getX())), clampY(getScrollY() + (int) (lastY - ev.getY())));
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Carry on from the finger that stays.
			int stays = ev.getActionIndex() == 0 ? 1 : 0;
			lastX = ev.getX(stays);
			lastY = ev.getY(stays);
			return true;
		}
		lastX = ev.getX();
		lastY = ev.getY();
		return true;
	}
}
