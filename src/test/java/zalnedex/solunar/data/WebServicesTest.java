/*
 * Exercises the web-backed data: the timezone lookup and its parser, how the forecast parsers
 * handle a reply that is not JSON, and how Weather.getData picks a cached forecast entry when no
 * network is active. The forecast test writes entries straight into the "fd_" SharedPreferences
 * file that getData reads, each keyed by the entry's time in milliseconds.
 */
package zalnedex.solunar.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zalnedex.solunar.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class WebServicesTest extends AppTestSupport {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void timezoneComesFromTheServiceAndAReplyWithoutOffsetGivesNone() throws JSONException {
        Timezone.Input input = new Timezone.Input();
        input.context = context;
        input.latitude = 43.7;
        input.longitude = -79.4;
        // The raw offset is in seconds, so a zone five hours west of UTC reads -5 * 3600 = -18000.
        assertEquals(-5 * 3600, Timezone.getData(input).timeZoneRawOffsetSeconds);
        assertNull(Timezone.JsonTimezoneParser.getTimezoneObjects("{\"status\":\"FAIL\"}"));
    }

    @Test
    public void aForecastThatIsNotJsonIsRefused() {
        assertThrows(JSONException.class, () -> Weather.JsonHourParser.getWeatherHourObjects("<html>busy</html>"));
        assertThrows(JSONException.class, () -> Weather.JsonDayParser.getWeatherDayObjects("<html>busy</html>"));
    }

    @Test
    public void aForecastEntryMoreThanADayFromTheAskedTimeIsNotUsed() {
        // With no active network, getData can only use what is already in the cache.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Calendar asked = Calendar.getInstance();
        asked.add(Calendar.DATE, -5);
        Weather.Input input = new Weather.Input();
        input.context = context;
        input.latitude = 1;
        input.longitude = 2;
        input.year = asked.get(Calendar.YEAR);
        // Weather.Input takes Calendar's 0-based month, not the 1-based month that Solunar2.Input
        // takes.
        input.month = asked.get(Calendar.MONTH);
        input.day = asked.get(Calendar.DATE);
        long askedMs = Weather.getDateToMilliseconds(input.year, input.month, input.day, 0, 0);

        // The file name uses the string forms of the doubles, so latitude 1 and longitude 2 give
        // "fd_1.0_2.0"; the value starts with the condition code and then the temperature.
        context.getSharedPreferences("fd_1.0_2.0", 0).edit().putString(String.valueOf(askedMs - 25 * 3600000L), "01d_290.0_90.0_3.0").commit();
        // An entry 25 hours before the asked midnight is more than a day away, so with nothing
        // else cached getData returns null.
        assertNull(Weather.getData(input));

        // An entry 23 hours after the asked midnight falls within a day, and it is the one
        // returned.
        context.getSharedPreferences("fd_1.0_2.0", 0).edit().putString(String.valueOf(askedMs + 23 * 3600000L), "10d_280.0_180.0_4.0").commit();
        Weather.Output output = Weather.getData(input);
        assertEquals("10d", output.condition);
        assertEquals(280.0f, output.temperature, 0);
    }
}
