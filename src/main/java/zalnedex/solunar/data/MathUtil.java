/*
 * Single helper that splits a double by truncating toward zero, so both parts keep the input's
 * sign.
 */
package zalnedex.solunar.data;

public class MathUtil {
	
	/**
	 * Splits a number into its whole part and its fraction, both with the sign of the input,
	 * like C's modf. For example, 6.25 gives {6.0, 0.25} and -1.5 gives {-1.0, -0.5}.
	 */
	public static double[] myModf(double value) {
		double whole = (value < 0) ? Math.ceil(value) : Math.floor(value);
		return new double[] { whole, value - whole };
	}
	
}
