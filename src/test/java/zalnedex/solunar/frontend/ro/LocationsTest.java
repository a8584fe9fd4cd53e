/*
 * Follows the saved-places flow: searching by name, saving a searched or tapped point on the map,
 * choosing a place as current, deleting a place, and the dialog for adding one. Places are stored
 * through Preferences as name_latitude_longitude_zone strings, and the current location uses the
 * same format, so tests read those strings back to check each step. Deleting a place also clears
 * the Solunar, fh and fd caches keyed by its coordinates. Most tests launch the home screen first,
 * so a current location and zone exist before the places screens open.
 */
package zalnedex.solunar.frontend.ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zalnedex.solunar.AppTestSupport;
import zalnedex.solunar.data.Preferences;

@RunWith(RobolectricTestRunner.class)
public class LocationsTest extends AppTestSupport {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens the name dialog from the action bar's right label, types the name and confirms; the
     * dialog's view is the EditText itself. Returns the same activity, so a call can wrap a build
     * chain.
     */
    private static MapActivity saveAs(MapActivity map, String name) {
        map.findViewById(R.id.custom_action_bar_view_right_label_text).performClick();
        // The latest dialog is the one the label click just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText nameText = (EditText) shadowOf(dialog).getView();
        nameText.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return map;
    }

    private static ListView list(LocationActivity activity) {
        return (ListView) activity.findViewById(R.id.location_listview);
    }

    private static String rowText(ListView list, int position) {
        // Each list item is a LocationRow, and its text is what the test compares.
        return ((LocationRow) list.getAdapter().getItem(position)).getLocationText();
    }

    @Test
    public void searchListsMatchesAndPickingOneOpensTheMap() {
        HomeScreenTest.launch();
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        ((AutoCompleteTextView) search.findViewById(R.id.SearchTextView1)).setText("Cluj");
        ListView results = (ListView) search.findViewById(R.id.SearchlistView1);
        // The search results arrive later, so the test waits for the adapter to hold exactly the
        // two matches for the typed text.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
        SearchLocationActivity.SearchLocationRow row = (SearchLocationActivity.SearchLocationRow) results.getAdapter().getItem(1);
        assertEquals("Cluj-Napoca, Romania", row.getLocationText());

        results.performItemClick(null, 1, 1);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        // The map receives the chosen match as name_latitude_longitude in the "search_location"
        // extra, and the search screen finishes.
        assertEquals("Cluj-Napoca, Romania_" + row.getLatitude() + "_" + row.getLongitude(), intent.getStringExtra("search_location"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void mapSavesASearchedOrTappedPointWithItsZoneAndRefusesBadNames() {
        HomeScreenTest.launch();
        // The searched place arrives in the same name_latitude_longitude form that the search
        // screen sends.
        Intent searched = new Intent(context, MapActivity.class).putExtra("search_location", "Iasi, Romania_47.1585_27.6014");
        MapActivity map = saveAs(Robolectric.buildActivity(MapActivity.class, searched).setup().get(), "Iasi, Romania");
        waitFor(map::isFinishing);
        // Saving adds the zone, 2 here, to the stored string, closes the map and starts the places
        // list.
        assertEquals("Iasi, Romania_47.1585_27.6014_2", Preferences.getLocationsPrefs(context, "Iasi, Romania"));
        assertEquals(LocationActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        // A second save under a taken name shows name_exists, and a blank name shows name_invalid;
        // neither map closes.
        MapActivity taken = saveAs(Robolectric.buildActivity(MapActivity.class, searched).setup().get(), "Iasi, Romania");
        assertEquals(context.getString(R.string.name_exists), ShadowToast.getTextOfLatestToast());
        MapActivity empty = saveAs(Robolectric.buildActivity(MapActivity.class, searched).setup().get(), "  ");
        assertEquals(context.getString(R.string.name_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(!taken.isFinishing() && !empty.isFinishing());

        MapActivity pinned = Robolectric.buildActivity(MapActivity.class, new Intent(context, MapActivity.class)
                .putExtra("new_location", true)).setup().get();
        MapView mapView = (MapView) ((RelativeLayout) pinned.findViewById(R.id.map_layout)).getChildAt(0);
        waitFor(() -> mapView.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        // A tap at three quarters of the width and a quarter of the height picks a point right of
        // and above the centre, which the assertions below expect to have positive latitude and
        // longitude.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, mapView.getWidth() * 0.75f, mapView.getHeight() * 0.25f, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, mapView.getWidth() * 0.75f, mapView.getHeight() * 0.25f, 0));
        saveAs(pinned, "Pin");
        waitFor(pinned::isFinishing);
        String[] parts = Preferences.getLocationsPrefs(context, "Pin").split("_");
        assertEquals("Pin", parts[0]);
        assertTrue(Double.parseDouble(parts[1]) > 0 && Double.parseDouble(parts[2]) > 0);
        // A tapped point's zone is its longitude divided by 15 and rounded: longitude 27.6 gives
        // 1.84, stored as 2.
        assertEquals(Math.round(Double.parseDouble(parts[2]) / 15), Long.parseLong(parts[3]));
    }

    @Test
    public void choosingAPlaceMakesItCurrentAndTheCurrentRowDetectsAgain() {
        // Saved before the launch, so the places list shows it between the current-location row
        // and the new-location row.
        Preferences.saveLocationsPrefs(context, "Brasov", "Brasov_45.6427_25.5887_2");
        HomeScreenTest.launch();
        LocationActivity locations = Robolectric.buildActivity(LocationActivity.class).setup().get();
        ListView list = list(locations);
        // Three rows: current location first, then the saved places, then the new-location row
        // last.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(context.getString(R.string.current_location), rowText(list, 0));
        assertEquals("Brasov", rowText(list, 1));
        assertEquals("+ " + context.getString(R.string.new_location), rowText(list, 2));

        // Choosing a saved row copies its stored string into the current location and closes the
        // list.
        list.performItemClick(null, 1, 1);
        assertTrue(locations.isFinishing());
        assertEquals("Brasov_45.6427_25.5887_2", Preferences.getCurrentLocationPrefs(context, "current_location"));
        MainActivity home = HomeScreenTest.launch();
        assertEquals("Brasov", ((TextView) home.findViewById(R.id.homepage_layout_location_textview)).getText().toString());
        // The next home launch reads the new place and fills its Solunar cache under its
        // coordinates.
        assertTrue(!context.getSharedPreferences("Solunar_45.6427_25.5887", 0).getAll().isEmpty());

        LocationActivity again = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // Choosing the current-location row clears the stored current location, so the next launch
        // detects the place again and, with no fix, falls back to the default place.
        list(again).performItemClick(null, 0, 0);
        assertNull(Preferences.getCurrentLocationPrefs(context, "current_location"));
        HomeScreenTest.launch();
        assertEquals("Unknown location_44.4275_26.1029_2", Preferences.getCurrentLocationPrefs(context, "current_location"));
    }

    @Test
    public void longPressDeletesAPlaceAndItsCachesOnlyAfterYes() {
        Preferences.saveLocationsPrefs(context, "Brasov", "Brasov_45.6427_25.5887_2");
        Preferences.saveCurrentLocationPrefs(context, "current_location", "Brasov_45.6427_25.5887_2");
        HomeScreenTest.launch();
        // Opening a day for the place fills its fd forecast cache, so the deletion below has a
        // cache to clear.
        DayScreenTest.open(DayScreenTest.dayIntent("2026", "11", "20"));
        assertTrue(!context.getSharedPreferences("fd_45.6427_25.5887", 0).getAll().isEmpty());

        LocationActivity locations = Robolectric.buildActivity(LocationActivity.class).setup().get();
        ListView list = list(locations);
        // A real long press on the row: it asks, and neither chooses the place nor closes.
        waitFor(() -> list.getChildCount() == 3);
        View row = list.getChildAt(1);
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for a second lets the long-press timeout pass before the finger lifts; the
        // dialog that follows must not close the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertTrue(!locations.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(Preferences.getLocationsPrefs(context, "Brasov"));
        assertEquals("Brasov_45.6427_25.5887_2", Preferences.getCurrentLocationPrefs(context, "current_location"));

        // The listener is called directly for the second round; Yes then removes the place, clears
        // the current location that pointed at it, and empties all three caches for its
        // coordinates.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(Preferences.getLocationsPrefs(context, "Brasov"));
        assertNull(Preferences.getCurrentLocationPrefs(context, "current_location"));
        for (String cache : new String[] {"Solunar", "fh", "fd"}) {
            assertTrue(cache, context.getSharedPreferences(cache + "_45.6427_25.5887", 0).getAll().isEmpty());
        }
        // The list refreshes in place and drops the deleted row.
        assertEquals(2, list(locations).getAdapter().getCount());
    }

    @Test
    public void newLocationDialogButtonsDoWhatTheySay() {
        HomeScreenTest.launch();
        // Position 1 is the new-location row here because no place is saved; its dialog's three
        // buttons start the map, the search screen, and nothing.
        String[] expected = {MapActivity.class.getName(), SearchLocationActivity.class.getName(), null};
        for (int button = 0; button < 3; button++) {
            LocationActivity locations = Robolectric.buildActivity(LocationActivity.class).setup().get();
            list(locations).performItemClick(null, 1, 1);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((LinearLayout) shadowOf(dialog).getView()).getChildAt(button).performClick();
            assertTrue(!dialog.isShowing());
            Intent started = shadowOf(locations).getNextStartedActivity();
            assertEquals(expected[button], started == null ? null : started.getComponent().getClassName());
            // Only the two buttons that start a screen finish the list, while every button closes
            // the dialog.
            assertEquals(button < 2, locations.isFinishing());
            if (button == 0) {
                // The map is opened with the "new_location" extra set, which is the same extra the
                // pin test above uses.
                assertTrue(started.getBooleanExtra("new_location", false));
            }
        }
    }
}
