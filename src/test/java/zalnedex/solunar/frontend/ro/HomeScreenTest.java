/*
 * Covers the home screen, MainActivity. On start it finds a place from the last known fix and the
 * geocoder, stores it as the current location, and fills a scroll view with month grids in a
 * background task, six at a time. launch and launchKeepingStarted wait until six months show and
 * the task's static instance is cleared; launch also drops any activity the start queued, so tests
 * see only what they trigger themselves. Tests feed fixes through the LocationManager shadow and
 * addresses through PlatformGeocoderShadow, then check the stored location string, the service
 * alerts, the colour legend and the months appended on scroll.
 */
package zalnedex.solunar.frontend.ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zalnedex.solunar.AppTestSupport;
import zalnedex.solunar.PlatformGeocoderShadow;
import zalnedex.solunar.data.Preferences;
import zalnedex.solunar.data.Solunar2;
import zalnedex.solunar.frontend.ro.views.MonthGridView;

/**
 * PlatformGeocoderShadow supplies the addresses that the home screen's geocoder lookup returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformGeocoderShadow.class)
public class HomeScreenTest extends AppTestSupport {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the home screen and runs its tasks; the legend it may start is set aside. */
    static MainActivity launch() {
        MainActivity activity = launchKeepingStarted();
        // The first launches can start the colour legend activity; clearing it keeps later
        // getNextStartedActivity checks on what the test itself starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return activity;
    }

    public static MainActivity launchKeepingStarted() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = controller.get();
        // Both conditions must hold: six month views are present, and no populate task is still
        // running, judged by its static instance being null.
        waitFor(() -> monthsShown(activity) >= 6
                && MainActivity.PopulateWithMonthsAsync.instance == null);
        return activity;
    }

    static int monthsShown(MainActivity activity) {
        return ((LinearLayout) activity.findViewById(R.id.homepage_layout_scroll_content_view)).getChildCount();
    }

    private void setFix(double latitude, double longitude) {
        // Only the GPS provider gets a fix here; the network provider has none.
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static List<String> alertMessages() {
        List<String> messages = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it is excluded explicitly; only alerts that
            // carry a message are collected.
            if (dialog instanceof android.app.AlertDialog && !(dialog instanceof android.app.ProgressDialog)) {
                messages.add(shadowOf((android.app.AlertDialog) dialog).getMessage().toString());
            }
        }
        return messages;
    }

    private static int colourOf(int dayscale) {
        // Mirrors the grid's colour choice for a day's scale: 1 or 2 gives 2, 3 gives 1, and 4 or
        // more gives 0.
        return dayscale < 3 ? 2 : dayscale < 4 ? 1 : 0;
    }

    @Test
    public void startShowsLocationDateAndSixColouredMonths() {
        setFix(45.7489, 21.2087);
        Address address = new Address(Locale.getDefault());
        address.setFeatureName("Piata Unirii");
        address.setLocality("Timisoara");
        address.setCountryName("Romania");
        PlatformGeocoderShadow.addresses.add(address);

        MainActivity activity = launch();

        // The current location is stored as name_latitude_longitude_zone, where the name joins
        // feature, locality and country with commas and the zone here is 1.
        assertEquals("Piata Unirii, Timisoara, Romania_45.7489_21.2087_1",
                Preferences.getCurrentLocationPrefs(activity, "current_location"));
        assertEquals("Piata Unirii, Timisoara, Romania",
                ((TextView) activity.findViewById(R.id.homepage_layout_location_textview)).getText().toString());
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.DATE) + " " + activity.getString(SolunarApp.monthsDescr[today.get(Calendar.MONTH)])
                        + " " + today.get(Calendar.YEAR),
                ((TextView) activity.findViewById(R.id.homepage_layout_location_date_textview)).getText().toString());
        // The week header always has seven cells, one for each weekday.
        assertEquals(7, ((GridView) activity.findViewById(R.id.homepage_layout_grid_view_week)).getAdapter().getCount());
        assertEquals(6, monthsShown(activity));

        // The current month starts at today, under today's weekday, each day coloured by its scale.
        MonthGridView month = (MonthGridView) ((LinearLayout) activity.findViewById(R.id.homepage_layout_scroll_content_view)).getChildAt(0);
        assertEquals(activity.getString(SolunarApp.monthsDescr[today.get(Calendar.MONTH)]),
                ((TextView) month.findViewById(R.id.homepage_layout_custom_month_textview)).getText().toString());
        GridView grid = (GridView) month.findViewById(R.id.homepage_layout_custom_grid_view);
        // There is one blank for each weekday before today, so the month's cells start under
        // today's weekday.
        int blanks = today.get(Calendar.DAY_OF_WEEK) - 1;
        // The count is the blanks plus the days from today to the end of the month, inclusive: on
        // a Tuesday, DAY_OF_WEEK 3, the 20th of a 31-day month gives 2 + 31 - 20 + 1 = 14 cells.
        assertEquals(blanks + today.getActualMaximum(Calendar.DAY_OF_MONTH) - today.get(Calendar.DATE) + 1, grid.getAdapter().getCount());
        Solunar2.Input in = new Solunar2.Input();
        in.context = context;
        in.latitude = 45.7489;
        in.longitude = 21.2087;
        in.timeZone = 1;
        in.year = today.get(Calendar.YEAR);
        in.month = today.get(Calendar.MONTH) + 1;
        // Starts after the blanks, because only day cells carry a date and a colour; each day's
        // colour is recomputed from Solunar2 with the stored place and zone 1.
        for (int i = blanks; i < grid.getAdapter().getCount(); i++) {
            MonthGridView.CellData cell = (MonthGridView.CellData) grid.getAdapter().getItem(i);
            in.day = Integer.parseInt(cell.getCellDate());
            assertEquals(colourOf(Solunar2.getData(in).dayscale), cell.getBackgroundColor());
        }
    }

    @Test
    public void withoutFixOrAddressItFallsBackToBucharestAndUnknownLocation() {
        MainActivity activity = launch();

        // With no fix and no address, the place falls back to fixed coordinates with zone 2 and
        // the unknown-location name, stored in the same format.
        assertEquals("Unknown location_44.4275_26.1029_2", Preferences.getCurrentLocationPrefs(activity, "current_location"));
        assertEquals(activity.getString(R.string.unknown_location),
                ((TextView) activity.findViewById(R.id.homepage_layout_location_textview)).getText().toString());
    }

    @Test
    public void eachServiceThatIsOffGetsItsAlert() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is off, the network provider is off but holds an old fix, and there is no active
        // connection: all three services are off at once.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(46.7712);
        fix.setLongitude(23.6236);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TimeZone deviceZone = TimeZone.getDefault();
        // The device zone is forced to GMT+3 and restored in finally, so a failure here cannot
        // leave the JVM default changed for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        MainActivity activity;
        try {
            activity = launch();
        } finally {
            TimeZone.setDefault(deviceZone);
        }

        // The fix came while the GPS was off: it is used, and the toast says so. With no data
        // for the zone lookup, the device's zone stands.
        assertEquals("Unknown location_46.7712_23.6236_3", Preferences.getCurrentLocationPrefs(activity, "current_location"));
        assertEquals(context.getString(R.string.gps_disabled), ShadowToast.getTextOfLatestToast());
        List<String> messages = alertMessages();
        assertTrue(messages.contains(context.getString(R.string.gps_disabled)));
        assertTrue(messages.contains(context.getString(R.string.data_connection_disabled)));
        assertTrue(messages.contains(context.getString(R.string.location_service_disabled)));
        // An alert's first button opens the matching settings screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Progress dialogs are skipped before the cast, and the data-connection alert is
            // picked out by its message.
            if (!(dialog instanceof android.app.ProgressDialog) && shadowOf((android.app.AlertDialog) dialog).getMessage()
                    .toString().equals(context.getString(R.string.data_connection_disabled))) {
                ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        // Lets the work posted by the click run before the started activity is read.
        idle();
        // That alert's positive button opens the wireless settings screen.
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void allServicesOnShowNoAlert() {
        launch();
        // With every service on, no alert is shown at all.
        assertEquals(Collections.emptyList(), alertMessages());
    }

    @Test
    public void colourLegendShowsOnTheFirstTenLaunchesAndCancelCloses() {
        // Nine recorded launches plus the one below make ten, the last launch that starts the
        // legend; the eleventh launch starts nothing.
        for (int i = 0; i < 9; i++) {
            Preferences.saveLaunchCountPrefs(context);
        }
        // launchKeepingStarted is needed here because launch would clear the legend intent.
        MainActivity tenth = launchKeepingStarted();
        Intent legend = shadowOf(tenth).getNextStartedActivity();
        assertEquals(OverlayColorInformationActivity.class.getName(), legend.getComponent().getClassName());
        MainActivity eleventh = launchKeepingStarted();
        assertNull(shadowOf(eleventh).getNextStartedActivity());

        // The legend is opened from the captured intent, and its cancel button must finish it.
        OverlayColorInformationActivity info = Robolectric.buildActivity(OverlayColorInformationActivity.class, legend).setup().get();
        info.findViewById(R.id.overlay_color_info_button_cancel).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void scrollingToTheBottomAppendsSixMonths() {
        MainActivity activity = launch();
        ScrollView scroll = (ScrollView) activity.findViewById(R.id.homepage_layout_scroll_view);
        waitFor(() -> scroll.getHeight() > 0);
        // Scrolling to the content's full height reaches the bottom, which appends another six
        // months; the wait ends when twelve months show and the task has finished.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        waitFor(() -> monthsShown(activity) == 12 && MainActivity.PopulateWithMonthsAsync.instance == null);
    }
}
