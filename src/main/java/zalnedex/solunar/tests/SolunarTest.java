/*
 * Computes Solunar2 data twice when the activity is created, for the same date in two places with
 * different coordinates and UTC offsets, and logs rise and set times, the day scale and the first
 * minor and major periods for each. Both computations run on the main thread, and a null output
 * skips that place's logging.
 */
package zalnedex.solunar.tests;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import zalnedex.solunar.data.Solunar2;

public class SolunarTest extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Solunar2.Input solunarInput = new Solunar2.Input();
        solunarInput.context = SolunarTest.this;
        solunarInput.day = 10;
        solunarInput.month = 10;
        solunarInput.year = 2014;
        // Whole hours from UTC; latitude is positive north and longitude positive east, which is
        // why Toronto's values below are negative.
        solunarInput.timeZone = 2; // Bucuresti
        solunarInput.latitude = 44.4275;
        solunarInput.longitude = 26.1029;

        // Only the Output fields read below are logged; nothing is shown on screen since no layout
        // is set.
        Solunar2.Output solunarOutput = Solunar2.getData(solunarInput);
        if(solunarOutput != null) {
            Log.d("SolunarTest", "Moonrise = "+solunarOutput.moonrise);
            Log.d("SolunarTest", "Moonset = "+solunarOutput.moonset);
            Log.d("SolunarTest", "Sunrise = "+solunarOutput.sunrise);
            Log.d("SolunarTest", "Sunset = "+solunarOutput.sunset);
            Log.d("SolunarTest", "Dayscale = "+solunarOutput.dayscale);
            Log.d("SolunarTest", "Minor1  = "+solunarOutput.mnsp1+" : "+solunarOutput.mnst1);
            Log.d("SolunarTest", "Major1 = "+solunarOutput.mjsp1+" : "+solunarOutput.mjst1);
        }

        // test toronto
        Solunar2.Input solunarInput2 = new Solunar2.Input();
        solunarInput2.context = SolunarTest.this;
        solunarInput2.day = 10;
        solunarInput2.month = 10;
        solunarInput2.year = 2014;
        // Five hours behind UTC, paired with Toronto's coordinates for the same date as the first
        // run.
        solunarInput2.timeZone = -5;
        solunarInput2.latitude = 43.7;
        solunarInput2.longitude = -79.4;

        Solunar2.Output solunarOutput2 = Solunar2.getData(solunarInput2);
        if(solunarOutput2 != null) {
            Log.d("SolunarTest", "Moonrise2 = "+solunarOutput2.moonrise);
            Log.d("SolunarTest", "Moonset2 = "+solunarOutput2.moonset);
            Log.d("SolunarTest", "Sunrise2 = "+solunarOutput2.sunrise);
            Log.d("SolunarTest", "Sunset2 = "+solunarOutput2.sunset);
            Log.d("SolunarTest", "Dayscale2 = "+solunarOutput2.dayscale);
            Log.d("SolunarTest", "Minor1_2  = "+solunarOutput2.mnsp1+" : "+solunarOutput2.mnst1);
            Log.d("SolunarTest", "Major1_2 = "+solunarOutput2.mjsp1+" : "+solunarOutput2.mjst1);
        }
    }
}
