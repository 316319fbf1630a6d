/*
 * A wheel driven by two values: selected, the index at the middle row, and offset, the drag
 * distance from it. Moves change offset and shift selected each time it passes half a row, keeping
 * offset within half a row either way. On release, settle animates offset back to 0, and only an
 * animation that ends without a new touch cancelling it calls the listener. onDraw derives every
 * row's position, size and alpha from these two values.
 */
package com.mirilia.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mirilia.pojo.SendTimePojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts (five rows visible). The row in the middle is the selected one and is
 * drawn largest; rows fade and shrink towards the edges. Dragging turns the wheel; on release it
 * settles on the nearest row and reports that row's text.
 */
public class PickerView extends View {

	private static final int VISIBLE_ROWS = 5;

	private List<SendTimePojo> data = new ArrayList<SendTimePojo>();
	/**
	 * An index into data, kept within 0..size-1 by the touch loops.
	 */
	private int selected;
	/** How far the wheel is dragged from the selected row, in px; positive is down. */
	private float offset;
	private float lastY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator settle;
	private onSelectListener listener;

	public interface onSelectListener {
		void onSelect(String text);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0xff333333);
	}

	/** Shows the rows' timechar texts, the middle one selected. */
	public void setData(List<SendTimePojo> datas) {
		data = datas;
		// The middle index: 5 rows select index 2, and 4 rows also select index 2.
		selected = datas.size() / 2;
		offset = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	private float rowHeight() {
		// Five rows share the height: a 250 px view has 50 px rows.
		return getHeight() / (float) VISIBLE_ROWS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float row = rowHeight();
		if (data.isEmpty() || row <= 0) {
			return;
		}
		float centerY = getHeight() / 2f;
		// Draws three rows either side, one more than the two visible, so a row sliding in during
		// a drag is already painted.
		for (int i = Math.max(0, selected - 3); i <= Math.min(data.size() - 1, selected + 3); i++) {
			float y = centerY + (i - selected) * row + offset;
			// 0 in the middle, 1 at two rows away or more.
			float away = Math.min(Math.abs(y - centerY) / row, 2f) / 2f;
			// Text size runs from 0.55 of a row in the middle down to 0.30 at two rows away. Alpha
			// runs from 255 down to (int)(255*0.3) = 76; with 50 px rows that is 27.5 px text in
			// the middle and 15 px at the edges.
			paint.setTextSize(row * (0.55f - 0.25f * away));
			paint.setAlpha((int) (255 * (1f - 0.7f * away)));
			Paint.FontMetrics fm = paint.getFontMetrics();
			String text = data.get(i).getTimechar();
			// Subtracting the middle of ascent and descent centres the glyphs on y instead of
			// sitting them on the baseline.
			canvas.drawText(text == null ? "" : text, getWidth() / 2f,
					y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty()) {
			return super.onTouchEvent(event);
		}
		float row = rowHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (settle != null) {
				// A new touch stops a running settle; that animation's cancelled flag then keeps
				// it from reporting.
				settle.cancel();
			}
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down past half a row moves to the earlier row and takes a row off offset:
			// with 50 px rows, offset 30 becomes selected-1 and -20.
			while (offset > row / 2 && selected > 0) {
				selected--;
				offset -= row;
			}
			while (offset < -row / 2 && selected < data.size() - 1) {
				selected++;
				offset += row;
			}
			// The first and last rows can be pulled only half a row past the middle.
			offset = Math.max(-row / 2, Math.min(row / 2, offset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			settleToSelected();
			break;
		}
		return true;
	}

	private void settleToSelected() {
		// Starts from wherever the drag left offset, for example -20 px, and moves to 0 over 200
		// ms.
		settle = ValueAnimator.ofFloat(offset, 0f);
		settle.setDuration(200);
		settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		settle.addListener(new AnimatorListenerAdapter() {
			// Each settle has its own listener and flag, so cancelling one animation does not
			// silence the next.
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// A cancelled animator still receives onAnimationEnd, and this flag filters it
				// out; the text reported is that of the row selected at release.
				if (!cancelled && listener != null) {
					listener.onSelect(data.get(selected).getTimechar());
				}
			}
		});
		settle.start();
	}
}
