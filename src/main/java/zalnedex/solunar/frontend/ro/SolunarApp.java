/*
 * Holds the process-wide application instance, registers Parse push on start, and offers static
 * helpers for the screens. The helpers split the stored current location, an underscore-joined
 * string, into name, latitude, longitude and timezone fields. Others give the device's UTC offset
 * in hours, check the stored no-ads flag, and add a Google banner to a layout. The helpers that
 * read preferences go through the instance set in onCreate, so the application must have been
 * created first.
 */
package zalnedex.solunar.frontend.ro;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.util.Date;
import java.util.TimeZone;

import zalnedex.solunar.data.Preferences;

public class SolunarApp extends Application {

    /**
     * String resource ids for month names, with index 0 for january through 11 for december.
     */
    public static final int[] monthsDescr = { R.string.january, R.string.february, R.string.march,
            R.string.april, R.string.may, R.string.june, R.string.july, R.string.august,
            R.string.september, R.string.october, R.string.november, R.string.december };

    /**
     * Same character the location getters split the stored string on.
     */
    public static final String KEY_SEPARATOR = "_";

    /**
     * Set in onCreate; every static helper that reads preferences depends on it.
     */
    private static SolunarApp instance;

    public static SolunarApp getInstance() {
        return instance;
    }

    public static String getCurrentLocation() {
        // The stored "current_location" is underscore-joined, e.g. "Paris_48.85_2.35_1": name
        // Paris, latitude 48.85, longitude 2.35, timezone 1. The getters below read fields 0 to 3,
        // and give null or 0 while nothing is stored.
        String locationLatLong = Preferences.getCurrentLocationPrefs(instance, "current_location");
        String[] splitSearchLocation = null;

        if (locationLatLong != null) {
            splitSearchLocation = locationLatLong.split("_");
        }

        return splitSearchLocation != null ? splitSearchLocation[0] : null;
    }

    public static double getCurrentLatitude() {
        String locationLatLong = Preferences.getCurrentLocationPrefs(instance, "current_location");
        String[] splitSearchLocation = null;

        if (locationLatLong != null) {
            splitSearchLocation = locationLatLong.split("_");
        }

        // Throws NumberFormatException if field 1 is not a number, and an index error if fewer
        // than two fields are stored.
        return splitSearchLocation != null ? Double.parseDouble(splitSearchLocation[1]) : 0;
    }

    public static double getCurrentLongitude() {
        String locationLatLong = Preferences.getCurrentLocationPrefs(instance, "current_location");
        String[] splitSearchLocation = null;

        if (locationLatLong != null) {
            splitSearchLocation = locationLatLong.split("_");
        }

        return splitSearchLocation != null ? Double.parseDouble(splitSearchLocation[2]) : 0;
    }

    public static int getCurrentTimezone() {
        String locationLatLong = Preferences.getCurrentLocationPrefs(instance, "current_location");
        String[] splitSearchLocation = null;

        if (locationLatLong != null) {
            splitSearchLocation = locationLatLong.split("_");
        }

        // Field 3 must be a whole number; a value like "1.5" makes parseInt throw.
        return splitSearchLocation != null ? Integer.parseInt(splitSearchLocation[3]) : 0;
    }

    public static int getLocalTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        // getOffset includes daylight saving at this instant, and integer division truncates to
        // whole hours. For example, UTC+5:30 is 19,800,000 ms, which gives 5.
        int offsetFromUtc = tz.getOffset(now.getTime()) / 1000 / 60 / 60;
        return offsetFromUtc;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before Parse setup so the static helpers work from this point on.
        instance = this;

        final String APP_ID = "YOUR_PARSE_APPLICATION_ID";
        final String CLIENT_ID = "YOUR_PARSE_CLIENT_KEY";

        //Parse
        Parse.initialize(this, APP_ID, CLIENT_ID);
        // The subscription runs in the background, and the callback only logs success or failure.
        ParsePush.subscribeInBackground("", new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("com.parse.push", "successfully subscribed to the broadcast channel.");
                } else {
                    Log.e("com.parse.push", "failed to subscribe for push", e);
                }
            }
        });
    }

    public static boolean checkNoAdsPurchased(Context context){

        // Reads the "hasPro" flag from the "pro" preferences through the application context,
        // returning false when the flag was never written.
        SharedPreferences preferences = SolunarApp.getContext().getSharedPreferences("pro", Context.MODE_PRIVATE);

        return preferences.getBoolean("hasPro", false);

    }

    public static void createAds(Context context, LinearLayout linearLayout){

        // Only an empty layout gets a banner, so calling this again on the same layout does not
        // add a second ad.
        if(linearLayout.getChildCount() == 0) {

            //Google Ads
            AdView adView = new AdView(context);
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            adView.setAdSize(AdSize.BANNER);

            linearLayout.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();

            // The request is sent after the view is attached, and the ad fills in when it loads.
            adView.loadAd(adRequest);

        }

    }

}
