/*
 * Checks the solunar figures at two levels: getData builds a Solunar2.Input and reads back the
 * formatted day, while the Astro calls return raw decimal hours for a local midnight given as a
 * Modified Julian Date. The reference days are computed once, then read again from the
 * SharedPreferences cache to show that the stored entry gives the same figures. Events that fall
 * outside the day come back as zero, and phase names are checked across a whole lunation.
 */
package zalnedex.solunar.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zalnedex.solunar.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SolunarFiguresTest extends AppTestSupport {

    /**
     * Tolerances are in hours, because get_rst and get_underfoot return decimal hours: 2/60 is two
     * minutes for the Sun and 4/60 is four minutes for the Moon. For example 7.513 h is 7 h 30.8
     * min, which getData shows as "7:31".
     */
    private static final double SUN = 2.0 / 60;
    private static final double MOON = 4.0 / 60;

    private static double mjdOfLocalMidnight(int year, int month, int day, int zone) {
        // Subtracting 2400000.5 turns the Julian date into a Modified Julian Date, and subtracting
        // zone/24 moves from midnight UT back to local midnight; with zone 2 the result lies two
        // hours, or 1/12 of a day, before midnight UT.
        return Astro.get_julian_date(year, month, day, 0) - 2400000.5 - zone / 24.0;
    }

    /**
     * Solunar2.Input takes a 1-based month and an east-positive longitude, unlike the Astro calls
     * in the tests below.
     */
    private static Solunar2.Output getData(Context context, int year, int month, int day, double lat, double lon, int zone) {
        Solunar2.Input input = new Solunar2.Input();
        input.context = context;
        input.year = year;
        input.month = month;
        input.day = day;
        input.latitude = lat;
        input.longitude = lon;
        input.timeZone = zone;
        return Solunar2.getData(input);
    }

    @Test
    public void getDataComputesTheReferenceDaysThenReadsThemFromTheCache() {
        Context context = RuntimeEnvironment.getApplication();
        Solunar2.Output bucharest = getData(context, 2014, 2, 4, 44.4275, 26.1029, 2);
        assertEquals(1, bucharest.dayscale);
        assertEquals("7:31", bucharest.sunrise);
        assertEquals("waxing crescent", bucharest.moonPhase);
        Solunar2.Output toronto = getData(context, 2014, 10, 10, 43.7, -79.4, -5);
        assertEquals(1, toronto.dayscale);
        assertEquals("6:26", toronto.sunrise);
        assertEquals("waning gibbous", toronto.moonPhase);

        // The cache file is named after latitude and longitude, and each day is keyed
        // year_month_day_zone, so this entry exists only if the first getData call stored it.
        String cached = context.getSharedPreferences("Solunar_44.4275_26.1029", 0).getString("2014_2_4_2", null);
        assertNotNull(cached);
        // The repeat call must match fields that were not asserted above, which shows that the
        // cached entry keeps them too.
        Solunar2.Output again = getData(context, 2014, 2, 4, 44.4275, 26.1029, 2);
        assertEquals(bucharest.sunset, again.sunset);
        assertEquals(bucharest.moonrise, again.moonrise);
        assertEquals(bucharest.moonunder, again.moonunder);
        assertEquals(bucharest.mjst2, again.mjst2);
    }

    @Test
    public void riseSetAndTransitMatchTheEphemerisWithWestPositiveLongitude() {
        double bucharest = mjdOfLocalMidnight(2014, 2, 4, 2);
        // get_rst takes 1 for the Sun and 0 for the Moon, and its longitude has the opposite sign
        // to the one getData takes; get_underfoot, below, takes the east-positive value.
        Astro.get_rst sun = new Astro.get_rst(1, bucharest, -26.1029, 44.4275);
        assertEquals(7.513, sun.Rise, SUN);
        assertEquals(17.479, sun.Set, SUN);
        assertEquals(12.491, sun.Transit, SUN);
        Astro.get_rst moon = new Astro.get_rst(0, bucharest, -26.1029, 44.4275);
        assertEquals(9.742, moon.Rise, MOON);
        assertEquals(23.300, moon.Set, MOON);
        assertEquals(16.442, moon.Transit, MOON);
        assertEquals(4.024, Astro.get_underfoot(bucharest, 26.1029), MOON);
        assertEquals(26.1, Astro.get_moon_phase(bucharest), 1);

        double toronto = mjdOfLocalMidnight(2014, 10, 10, -5);
        Astro.get_rst torontoSun = new Astro.get_rst(1, toronto, 79.4, 43.7);
        assertEquals(6.430, torontoSun.Rise, SUN);
        assertEquals(17.711, torontoSun.Set, SUN);
        Astro.get_rst torontoMoon = new Astro.get_rst(0, toronto, 79.4, 43.7);
        assertEquals(19.296, torontoMoon.Rise, MOON);
        assertEquals(8.838, torontoMoon.Set, MOON);
        assertEquals(1.661, torontoMoon.Transit, MOON);
        assertEquals(14.110, Astro.get_underfoot(toronto, -79.4), MOON);
        assertEquals(93.4, Astro.get_moon_phase(toronto), 1);
    }

    @Test
    public void eventsThatDoNotHappenThatDayAreZero() {
        // Polar day at 70 N: the Sun does not set.
        Astro.get_rst polar = new Astro.get_rst(1, mjdOfLocalMidnight(2014, 6, 21, 1), -20, 70);
        // A missing event reads as exactly zero, so the delta is zero.
        assertEquals(0, polar.Set, 0);
        // The Moon rises about 50 minutes later each day, so one day a month has no moonrise.
        int daysWithoutMoonrise = 0;
        for (int day = 1; day <= 31; day++) {
            // Counts the days whose moonrise falls outside the local day; exactly one such day is
            // expected in the month checked.
            if (new Astro.get_rst(0, mjdOfLocalMidnight(2014, 1, day, 2), -26.1029, 44.4275).Rise == 0) {
                daysWithoutMoonrise++;
            }
        }
        assertEquals(1, daysWithoutMoonrise);
    }

    @Test
    public void phaseNamesFollowTheLunation() {
        // Sized 32 so that the index is the day of the month; slot 0 stays unused.
        String[] expected = new String[32];
        for (int day = 1; day <= 31; day++) {
            expected[day] = day < 6 ? "waxing crescent" : day < 15 ? "waxing gibbous" : day < 22 ? "waning gibbous" : "waning crescent";
        }
        // The quarter and full days use capitalised names, and these override the lowercase ranges
        // filled in just above.
        expected[6] = "First Quarter";
        expected[15] = "FULL";
        expected[22] = "Last Quarter";
        // Stops at 28 because the month checked has 28 days; the new moon is checked on days of
        // the previous month, with its own name on the day and crescents on either side.
        for (int day = 1; day <= 28; day++) {
            assertEquals("2014-02-" + day, expected[day], Astro.get_moon_phase_name(mjdOfLocalMidnight(2014, 2, day, 2)));
        }
        assertEquals("NEW", Astro.get_moon_phase_name(mjdOfLocalMidnight(2014, 1, 30, 2)));
        assertEquals("waning crescent", Astro.get_moon_phase_name(mjdOfLocalMidnight(2014, 1, 29, 2)));
        assertEquals("waxing crescent", Astro.get_moon_phase_name(mjdOfLocalMidnight(2014, 1, 31, 2)));
    }
}
