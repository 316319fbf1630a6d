/*
 * Draws the 27 index labels in equal slices down the view's height and maps a touch's y to a label
 * by the same split. choose holds the label under the finger, drawn in red; onTouchEvent updates
 * it and tells the listener on each change, and lifting the finger clears it.
 */
package com.norvotro.sortlist.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of the letters A-Z and "#"; touching or dragging over it reports each new letter.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    /**
     * -1 while no finger is down; otherwise an index into LETTERS.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Each label gets an equal slice, e.g. a 540 px bar gives 20 px per letter.
        float singleHeight = (float) getHeight() / LETTERS.length;
        // The text size is 70% of the smaller of slice height and width, so it also fits a narrow
        // bar: a 20 px slice and a 40 px width give 14 px.
        paint.setTextSize(Math.min(singleHeight, width) * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
            float x = (width - paint.measureText(LETTERS[i])) / 2;
            // x centres the text by its measured width, and the baseline sits a fifth of a slice
            // above the slice's bottom.
            canvas.drawText(LETTERS[i], x, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Lifting or a cancel clears the highlight without calling the listener.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            invalidate();
            return true;
        }
        // Uses the same split as onDraw: y 250 in a 540 px bar gives 250 / 540 × 27 = 12.5, cut to
        // 12, "M".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // The finger may leave the view while dragging, so a negative y gives "A" and one past the
        // bottom gives "#".
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // Only a change of letter is reported, so a drag within one letter fires once.
        if (index != choose) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            invalidate();
        }
        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }
}
