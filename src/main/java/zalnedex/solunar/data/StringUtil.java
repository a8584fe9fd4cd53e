/*
 * Formats decimal hours as H:MM, taking MathUtil.myModf's element 0 as hours and element 1 as the
 * fraction; minutes are truncated, and 59.5 or more carries into the next hour.
 */
package zalnedex.solunar.data;

public class StringUtil {
	
	public static String convertTimeToString (double doubletime) {
	    double dblFraction, dblInt;
	    double[] modfResults = MathUtil.myModf(doubletime);
	    dblInt = modfResults[0];
	    dblFraction = modfResults[1];
	    dblFraction *= 60;
	    if (dblFraction >= 59.5) {
	        dblFraction = 0; 
	        dblInt +=1;
	    }
	    if((int) dblFraction < 9.5) {
	        return (int) dblInt + ":0" + (int) dblFraction; 
	    } else {
	    	return (int) dblInt + ":" + (int) dblFraction;
	    }
	}
	
}
