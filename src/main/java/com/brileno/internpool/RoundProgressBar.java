/*
 * A view that keeps max and progress and draws them in onDraw. A grey full ring sits under an
 * orange arc that starts at the top and sweeps clockwise.
 */
package com.brileno.internpool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring whose arc shows the progress, 0 to 100. */
public class RoundProgressBar extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate lets this be called from a worker thread. The value is not clamped, so
		// any progress of max or more draws a full ring.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the shorter side, and the oval is inset by that much. For
		// example, a 200×100 view gets a 10 px stroke and an oval from (10,10) to (190,90).
		float ring = Math.min(getWidth(), getHeight()) / 10f;
		paint.setStrokeWidth(ring);
		oval.set(ring, ring, getWidth() - ring, getHeight() - ring);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xFFFF8800);
		// The sweep is computed in float as 360·progress/max, so a progress of 45 sweeps 162
		// degrees from -90, the top.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
	}
}
