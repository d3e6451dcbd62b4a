/*
 * Draws the 27 symbols of LETTERS in equal cells down the view's height. On touch it maps the
 * finger's y to a cell and reports that symbol to the listener only when the cell changes. current
 * holds the last reported cell so a drag reports each letter once. Lifting or cancelling resets it
 * to -1, so the next touch can report the same letter again.
 */
package com.brileno.internpool.third_party.abc_group;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Side bar of the letters A-Z and #; touching or dragging over a letter reports it. */
public class LetterView extends View {
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnLetterChangedListener listener;
	private int current = -1;

	public interface OnLetterChangedListener {
		void onLetterChanged(String letter);
	}

	public LetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnLetterChangedListener(OnLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each symbol gets an equal slice of the height, with text at 80% of the slice and its
		// baseline 0.8 cells into it. For example, a height of 540 gives cell 20, text size 16,
		// and baselines at 16 for A and 36 for B.
		float cell = (float) getHeight() / LETTERS.length();
		paint.setTextSize(cell * 0.8f);
		for (int i = 0; i < LETTERS.length(); i++) {
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Uses the same equal split as drawing. With height 540, y=50 gives 50*27/540 = 2.5, which
		// truncates to 2, letter C. A y at or past the height, or more than a cell above the top,
		// falls outside 0..26 and is ignored below.
		int index = (int) (event.getY() * LETTERS.length() / getHeight());
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			current = -1;
		} else if (index != current && index >= 0 && index < LETTERS.length()) {
			current = index;
			if (listener != null) listener.onLetterChanged(LETTERS.substring(index, index + 1));
		}
		// Returning true for every action keeps the move and up events of the gesture coming to
		// this view.
		return true;
	}
}
