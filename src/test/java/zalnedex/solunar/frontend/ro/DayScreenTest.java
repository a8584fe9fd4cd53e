/*
 * Drives the day screen, OverlayActivity, the way a user reaches it: a tap on today's cell in the
 * home grid starts it with a "date" extra holding year, 0-based month and day as strings. The
 * helpers open the screen and wait until the footer, the sunrise text and the right arrow show a
 * finished load, and every step that reloads the day waits again before reading views. Expected
 * texts are recomputed through Solunar2 and Weather with the same inputs the screen uses, so the
 * test checks how the figures are shown. Other cases cover a day opened with no stored place, the
 * fish row, the arrows at month end and a missing data connection.
 */
package zalnedex.solunar.frontend.ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zalnedex.solunar.AppTestSupport;
import zalnedex.solunar.data.Preferences;
import zalnedex.solunar.data.Solunar2;
import zalnedex.solunar.data.Weather;
import zalnedex.solunar.frontend.ro.views.MonthGridView;
import zalnedex.solunar.frontend.ro.views.OverlayGraphFishView;

@RunWith(RobolectricTestRunner.class)
public class DayScreenTest extends AppTestSupport {

    /**
     * Indexed by dayscale, so scale n shows image FISH[n]; slot 0 holds no resource.
     */
    private static final int[] FISH = {0, R.drawable.peste1, R.drawable.pesti2, R.drawable.pesti3, R.drawable.pesti4, R.drawable.pesti5};
    /**
     * Any of these icons is accepted, because the forecast condition is not fixed by the test.
     */
    private static final int[] WEATHER = {R.drawable.weather_sun, R.drawable.weather_cloudy, R.drawable.weather_cloud,
            R.drawable.weather_rain, R.drawable.weather_sunnyrain, R.drawable.weather_storm, R.drawable.weather_snow, R.drawable.weather_fog};

    private final Context context = RuntimeEnvironment.getApplication();

    static OverlayActivity open(Intent intent) {
        // setup takes the activity through create, start and resume before the wait begins.
        OverlayActivity activity = Robolectric.buildActivity(OverlayActivity.class, intent).setup().get();
        waitUntilLoaded(activity);
        return activity;
    }

    static void waitUntilLoaded(OverlayActivity activity) {
        // All three conditions must hold at once; each step that reloads the day calls this again
        // before it reads views.
        waitFor(() -> activity.findViewById(R.id.overlay_panel_footer).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.overlay_panel_sunrise_textview).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.overlay_panel_header_button_right).isClickable());
    }

    static String text(OverlayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Calendar today() {
        return Calendar.getInstance();
    }

    /**
     * The month is Calendar's 0-based value, so "5" opens June and "0" opens January.
     */
    static Intent dayIntent(String year, String month, String day) {
        return new Intent(RuntimeEnvironment.getApplication(), OverlayActivity.class)
                .putExtra("date", new String[] {year, month, day});
    }

    @Test
    public void tappingADayOpensItsFiguresGraphAndWeather() {
        MainActivity home = HomeScreenTest.launch();
        MonthGridView month = (MonthGridView) ((LinearLayout) home.findViewById(R.id.homepage_layout_scroll_content_view)).getChildAt(0);
        GridView grid = (GridView) month.findViewById(R.id.homepage_layout_custom_grid_view);
        // The current month's grid begins with one blank cell for each weekday before today, so
        // position DAY_OF_WEEK - 1 is today's cell; on a Wednesday, DAY_OF_WEEK is 4, three blanks
        // come first and position 3 is today.
        int first = today().get(Calendar.DAY_OF_WEEK) - 1;
        grid.performItemClick(null, first, first);
        Intent intent = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(OverlayActivity.class.getName(), intent.getComponent().getClassName());
        Calendar today = today();
        String todayDay = String.valueOf(today.get(Calendar.DATE));
        assertEquals(Arrays.asList(String.valueOf(today.get(Calendar.YEAR)), String.valueOf(today.get(Calendar.MONTH)), todayDay),
                Arrays.asList(intent.getStringArrayExtra("date")));

        OverlayActivity day = open(intent);

        Solunar2.Input in = new Solunar2.Input();
        in.context = context;
        in.year = today.get(Calendar.YEAR);
        // Solunar2.Input needs the 1-based month, hence the + 1 on Calendar's value.
        in.month = today.get(Calendar.MONTH) + 1;
        in.day = Integer.parseInt(todayDay);
        in.latitude = SolunarApp.getCurrentLatitude();
        in.longitude = SolunarApp.getCurrentLongitude();
        in.timeZone = SolunarApp.getCurrentTimezone();
        // Uses the place and zone that the home screen stored, so the expected figures match the
        // ones the day screen computed.
        Solunar2.Output expected = Solunar2.getData(in);
        assertEquals(todayDay + " " + day.getString(SolunarApp.monthsDescr[today.get(Calendar.MONTH)]) + " " + in.year,
                text(day, R.id.overlay_panel_date_textview));
        assertEquals(expected.sunrise, text(day, R.id.overlay_panel_sunrise_textview));
        assertEquals(expected.sunset, text(day, R.id.overlay_panel_sunset_textview));
        assertEquals(expected.moonrise, text(day, R.id.overlay_panel_moonrise_textview));
        assertEquals(expected.moonset, text(day, R.id.overlay_panel_moonset_textview));
        assertTrue(text(day, R.id.overlay_panel_moonphase_textview).length() > 0);
        ImageView fish = (ImageView) day.findViewById(R.id.overlay_panel_linear_graph_fish_imageview);
        assertEquals(FISH[expected.dayscale], shadowOf(fish.getDrawable()).getCreatedFromResId());
        // The graph and its row of hour labels each have one child per hour.
        assertEquals(24, ((LinearLayout) day.findViewById(R.id.overlay_panel_graph)).getChildCount());
        assertEquals(24, ((LinearLayout) day.findViewById(R.id.overlay_panel_graph_hours)).getChildCount());

        Weather.Input weatherIn = new Weather.Input();
        weatherIn.context = context;
        weatherIn.year = in.year;
        // Weather.Input goes back to the 0-based month.
        weatherIn.month = in.month - 1;
        weatherIn.day = in.day;
        weatherIn.latitude = in.latitude;
        weatherIn.longitude = in.longitude;
        Weather.Output weather = Weather.getData(weatherIn);
        // The temperature is kept in kelvin and shown rounded in degrees Celsius: 280.0 gives
        // 6.85, which shows as "7 ℃".
        assertEquals(Math.round(weather.temperature - 273.15f) + " \u2103", text(day, R.id.overlay_panel_temperature_textview));
        // The wind speed is shown in km/h as 3.6 times the stored value, so 4.0 gives 14.4 and
        // shows as 14 km/h.
        assertTrue(text(day, R.id.overlay_panel_wind_speed_textview).endsWith(" | " + Math.round(3.6f * weather.windSpeed) + " km/h"));
        ImageView icon = (ImageView) day.findViewById(R.id.overlay_panel_weather_imageview);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertTrue(Arrays.toString(WEATHER), Arrays.stream(WEATHER).anyMatch(id -> id == shadowOf(icon.getDrawable()).getCreatedFromResId()));

        // Cancel must finish the day screen.
        day.findViewById(R.id.overlay_panel_button_cancel).performClick();
        assertTrue(day.isFinishing());
    }

    @Test
    public void aDayOpenedBeforeAnyPlaceIsStoredStillLoads() {
        // No home screen is launched first, so no place is stored; the screen must still load and
        // format the date.
        OverlayActivity day = open(dayIntent("2026", "5", "21"));
        assertEquals("21 June 2026", text(day, R.id.overlay_panel_date_textview));
    }

    @Test
    public void theFishRowShowsOneFishPerScalePoint() {
        OverlayGraphFishView row = new OverlayGraphFishView(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "match_parent").addAttribute(android.R.attr.layout_height, "40dp").build());
        // Gives the row a size before update fills it.
        row.layout(0, 0, 500, 40);
        // A scale of 3 gives three children, and each one is the single-fish image.
        row.update(context, 3);
        assertEquals(3, row.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(R.drawable.peste1, shadowOf(((ImageView) row.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void arrowsStepAcrossTheMonthsEnd() {
        // Launching the home screen first stores the place and zone that the day screen reads.
        HomeScreenTest.launch();
        OverlayActivity day = open(dayIntent("2026", "0", "31"));
        assertEquals("31 January 2026", text(day, R.id.overlay_panel_date_textview));

        // The right arrow crosses from the last day of the month to the first day of the next one,
        // and saves the new day in the "currentDate" preference as year_month_day with a 0-based
        // month, so February reads 1.
        day.findViewById(R.id.overlay_panel_header_button_right).performClick();
        waitUntilLoaded(day);
        assertEquals("1 February 2026", text(day, R.id.overlay_panel_date_textview));
        assertEquals("2026_1_1", Preferences.getCurrentDatePrefs(day, "currentDate"));

        // Two steps left from February 1 cross back over the month boundary to January 30; each
        // click needs its own wait before the next one.
        day.findViewById(R.id.overlay_panel_header_button_left).performClick();
        waitUntilLoaded(day);
        day.findViewById(R.id.overlay_panel_header_button_left).performClick();
        waitUntilLoaded(day);
        assertEquals("30 January 2026", text(day, R.id.overlay_panel_date_textview));
    }

    @Test
    public void withoutDataConnectionTheWeatherHidesAndTheToastShows() {
        HomeScreenTest.launch();
        // The network goes away before the day screen opens, so its forecast request finds no
        // connection.
        shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Calendar today = Calendar.getInstance();
        OverlayActivity day = Robolectric.buildActivity(OverlayActivity.class, dayIntent(String.valueOf(today.get(Calendar.YEAR)),
                String.valueOf(today.get(Calendar.MONTH)), String.valueOf(today.get(Calendar.DATE)))).setup().get();
        // Only the footer and the sunrise are awaited here, not the right arrow as in
        // waitUntilLoaded.
        waitFor(() -> day.findViewById(R.id.overlay_panel_footer).getVisibility() == View.VISIBLE
                && day.findViewById(R.id.overlay_panel_sunrise_textview).getVisibility() == View.VISIBLE);

        // The weather views are hidden with INVISIBLE, which keeps their space in the layout.
        assertEquals(View.INVISIBLE, day.findViewById(R.id.overlay_panel_temperature_textview).getVisibility());
        assertEquals(View.INVISIBLE, day.findViewById(R.id.overlay_panel_weather_imageview).getVisibility());
        assertEquals("Please activate data connection to get weather", ShadowToast.getTextOfLatestToast());
    }
}
