package zalnedex.solunar.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import zalnedex.solunar.AppTestSupport;
import zalnedex.solunar.frontend.ro.R;

@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest extends AppTestSupport {

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void solunarScreensLogTheirFigures() {
        Robolectric.buildActivity(OldSolunarTest.class).setup();
        assertTrue(logs("SolunarTest2").contains("Sunrise2 = 7:31"));
        assertTrue(logs("SolunarTest").contains("Dayscale = 1"));

        Robolectric.buildActivity(SolunarTest.class).setup();
        assertTrue(logs("SolunarTest").contains("Sunrise2 = 6:26"));
        assertTrue(logs("SolunarTest").contains("Dayscale2 = 1"));
    }

    @Test
    public void calendarScreenLogsTheMonthLengths() {
        Robolectric.buildActivity(CalendarTestActivity.class).setup();
        List<String> lines = logs("calendar_test");
        assertEquals(13, lines.size());
        assertTrue(lines.get(12).startsWith("month: 11 last day:"));
    }

    @Test
    public void openWeatherSearchScreenListsMatches() {
        SearchLocationActivityTest search = Robolectric.buildActivity(SearchLocationActivityTest.class).setup().get();
        ((AutoCompleteTextView) search.findViewById(R.id.SearchTextView1)).setText("Timis");
        ListView list = (ListView) search.findViewById(R.id.SearchlistView1);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Timisoara, RO", ((SearchLocationActivityTest.SearchLocationRow) list.getAdapter().getItem(0)).getLocationText());
    }

    @Test
    public void geocoderSearchScreenListsMatches() {
        SearchLocationGeocoderTest search = Robolectric.buildActivity(SearchLocationGeocoderTest.class).setup().get();
        ((AutoCompleteTextView) search.findViewById(R.id.SearchTextView1)).setText("Timis");
        ListView list = (ListView) search.findViewById(R.id.SearchlistView1);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Timisoara, Romania", ((SearchLocationGeocoderTest.SearchLocationRow) list.getAdapter().getItem(0)).getLocationText());
    }
}
