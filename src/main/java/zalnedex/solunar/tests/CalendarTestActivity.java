/*
 * Logs the number of days in the current month, then in each of the next 11 months, by moving one
 * Calendar forward one month at a time.
 */
package zalnedex.solunar.tests;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

public class CalendarTestActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("calendar_test","January const" + 0);
		
		Calendar cal=Calendar.getInstance(Locale.getDefault());
				
		Log.d("calendar_test",""+cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		
		for(int i=1;i<=11;i++)
		{
			// add carries over into the next year and clamps the day to a shorter month, e.g. 31
			// January becomes the last day of February.
			cal.add(Calendar.MONTH,1);
			Log.d("calendar_test","month: " +i + " last day:" + cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		
	}
}
