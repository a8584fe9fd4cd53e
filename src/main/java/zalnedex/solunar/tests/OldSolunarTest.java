/*
 * Runs Solunar2.getData twice with identical inputs (a fixed date, time zone and pair of
 * coordinates). It logs the returned rise and set times, dayscale and first minor and major
 * periods under two log tags, so the two runs can be compared line by line.
 */
package zalnedex.solunar.tests;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import zalnedex.solunar.data.Solunar2;

public class OldSolunarTest extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Solunar2.Input input2=new Solunar2.Input();
		input2.context=this;
		input2.day=4;
		input2.month=2;
		input2.year=2014;
		input2.timeZone=2;
		input2.latitude=44.4275d;
		input2.longitude=26.1029d;
		// getData may return null, in which case that run's logging is skipped.
		Solunar2.Output output2 = Solunar2.getData(input2);
		
		if(output2!=null)
		{
			Log.d("SolunarTest2","Moonrise2 = " + output2.moonrise);
			Log.d("SolunarTest2","Moonset2 = " + output2.moonset);
			Log.d("SolunarTest2","Sunrise2 = " + output2.sunrise);
			Log.d("SolunarTest2","Sunset2 = " + output2.sunset);
			Log.d("SolunarTest2","Dayscale2 = " + output2.dayscale);
			// Each period is logged as mnsp first, then mnst, separated by " : ".
			Log.d("SolunarTest2","Minor1_2  = " + output2.mnsp1 + " : " + output2.mnst1 );
			Log.d("SolunarTest2","Major1_2 = " + output2.mjsp1 + " : " + output2.mjst1 );
		}
		
		
		Solunar2.Input input=new Solunar2.Input();
		input.context=this;
		input.day=4;
		input.month=2;
		input.year=2014;
		input.timeZone=2;
		input.latitude=44.4275d;
		input.longitude=26.1029d;
		Solunar2.Output output = Solunar2.getData(input);
		
		if(output!=null)
		{
			Log.d("SolunarTest","Moonrise = " + output.moonrise);
			Log.d("SolunarTest","Moonset = " + output.moonset);
			Log.d("SolunarTest","Sunrise = " + output.sunrise);
			Log.d("SolunarTest","Sunset = " + output.sunset);
			Log.d("SolunarTest","Dayscale = " + output.dayscale);
			Log.d("SolunarTest","Minor1  = " + output.mnsp1 + " : " + output.mnst1 );
			Log.d("SolunarTest","Major1 = " + output.mjsp1 + " : " + output.mjst1 );
		}
	
	}
}
