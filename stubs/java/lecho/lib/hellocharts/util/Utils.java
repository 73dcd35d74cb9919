// Stand-in for the hellocharts chart library (its old pie chart API): the unit conversion the app
// calls.
package lecho.lib.hellocharts.util;

public class Utils {

	public static int px2sp(float scaledDensity, int px) {
		return (int) (px / scaledDensity);
	}
}
