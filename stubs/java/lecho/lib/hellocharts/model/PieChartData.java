// Stand-in for the hellocharts chart library (its old pie chart API): the arcs of a pie and the
// display settings given with them.
package lecho.lib.hellocharts.model;

import java.util.List;

/**
 * Display settings are only stored and never read back, unlike hellocharts, whose renderer draws
 * labels, centre circle and centre texts from them.
 */
public class PieChartData {

	private List<ArcValue> values;
	private boolean hasLabels;
	private boolean hasLabelsOnlyForSelected;
	private boolean hasLabelsOutside;
	private boolean hasCenterCircle;
	private String centerText1;
	private int centerText1FontSize;
	private String centerText2;
	private int centerText2FontSize;

	public PieChartData(List<ArcValue> values) {
		this.values = values;
	}

	public List<ArcValue> getValues() {
		return values;
	}

	public void setHasLabels(boolean hasLabels) {
		this.hasLabels = hasLabels;
	}

	public void setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
		this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
	}

	public void setHasLabelsOutside(boolean hasLabelsOutside) {
		this.hasLabelsOutside = hasLabelsOutside;
	}

	public void setHasCenterCircle(boolean hasCenterCircle) {
		this.hasCenterCircle = hasCenterCircle;
	}

	public void setCenterText1(String centerText1) {
		this.centerText1 = centerText1;
	}

	public void setCenterText1FontSize(int centerText1FontSize) {
		this.centerText1FontSize = centerText1FontSize;
	}

	public void setCenterText2(String centerText2) {
		this.centerText2 = centerText2;
	}

	public void setCenterText2FontSize(int centerText2FontSize) {
		this.centerText2FontSize = centerText2FontSize;
	}
}
