/*
 * Draws a circular progress indicator: a full light ring with a second arc over it that starts at
 * the top and sweeps clockwise in proportion to progress over max. setProgress triggers a redraw
 * and setMax does not, so set max before progress.
 */
package com.bribetia.comp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色圆环上画进度弧
 */
public class CustRoundProgressBar extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int max = 100;
	private int progress;

	public CustRoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a twelfth of the width, and the oval is inset by half a stroke so the ring
		// stays inside the view. For example, a width of 120 gives a stroke of 10 and an oval from
		// 5 to 115.
		float stroke = getWidth() / 12f;
		RectF oval = new RectF(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.parseColor("#DDDDDD"));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.parseColor("#EF5E34"));
		// An angle of -90 starts the arc at twelve o'clock. Because 360f comes first, the division
		// is done in floats, so progress 25 of max 100 sweeps exactly 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
	}
}
