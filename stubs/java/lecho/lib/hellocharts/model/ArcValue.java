// Stand-in for the hellocharts chart library (its old pie chart API): one arc of a pie, its value
// and colour, and the value an animation would move it to.
package lecho.lib.hellocharts.model;

public class ArcValue {

	private float value;
	private float target;
	private int color;

	public ArcValue(float value, int color) {
		this.value = value;
		this.target = value;
		this.color = color;
	}

	public float getValue() {
		return value;
	}

	public int getColor() {
		return color;
	}

	public void setTarget(float target) {
		this.target = target;
	}

	/**
	 * Takes the target as the value.
	 */
	public void finish() {
		value = target;
	}
}
