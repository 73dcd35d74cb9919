// Stand-in for the hellocharts chart library (its old pie chart API): a plain pie renderer. It
// holds the PieChartData and draws its arcs, each with its colour and share of the sum; labels,
// centre circle, texts, touch and animation are not drawn (an animation jumps to its targets).
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import lecho.lib.hellocharts.model.ArcValue;
import lecho.lib.hellocharts.model.PieChartData;

public class PieChartView extends View {

	public interface PieChartOnValueTouchListener {

		void onValueTouched(int selectedArc, ArcValue value);

		void onNothingTouched();
	}

	private PieChartData data;
	private float circleFillRatio = 1.0f;
	private boolean valueSelectionEnabled;
	private PieChartOnValueTouchListener onValueTouchListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PieChartView(Context context) {
		super(context);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPieChartData(PieChartData data) {
		this.data = data;
		invalidate();
	}

	public PieChartData getPieChartData() {
		return data;
	}

	public void setCircleFillRatio(float circleFillRatio) {
		this.circleFillRatio = circleFillRatio;
		invalidate();
	}

	public void setValueSelectionEnabled(boolean valueSelectionEnabled) {
		this.valueSelectionEnabled = valueSelectionEnabled;
	}

	/**
	 * Stored but never called, since this stub handles no touches; hellocharts calls it when an
	 * arc is touched.
	 */
	public void setOnValueTouchListener(PieChartOnValueTouchListener onValueTouchListener) {
		this.onValueTouchListener = onValueTouchListener;
	}

	public void startDataAnimation() {
		if (data == null)
			return;
		for (ArcValue value : data.getValues()) {
			value.finish();
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null)
			return;
		float sum = 0;
		for (ArcValue value : data.getValues()) {
			sum += value.getValue();
		}
		if (sum <= 0)
			return;
		float r = Math.min(getWidth(), getHeight()) / 2f * circleFillRatio;
		RectF oval = new RectF(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r,
				getHeight() / 2f + r);
		float start = -90;
		for (ArcValue value : data.getValues()) {
			float sweep = value.getValue() / sum * 360;
			paint.setColor(value.getColor());
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
