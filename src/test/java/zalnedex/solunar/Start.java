/*
 * Launches the home screen through HomeScreenTest.launchKeepingStarted, then reads it back: the
 * location and date labels, and for each month view its title followed by every real day cell as
 * day=colour. It then draws the window's decor view into an ARGB bitmap and writes it as a PNG
 * file. The whole report goes to standard output in one block at the end.
 */
package zalnedex.solunar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import zalnedex.solunar.frontend.ro.HomeScreenTest;
import zalnedex.solunar.frontend.ro.MainActivity;
import zalnedex.solunar.frontend.ro.R;
import zalnedex.solunar.frontend.ro.views.MonthGridView;

/**
 * Starts the app as Android's launcher does (SolunarApp, then MainActivity from the launcher
 * intent), with the web stand-in behind the JVM's proxy, runs its background tasks to the end,
 * prints what the home screen shows and saves a picture of it as target/home.png. Run it with the
 * README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTestSupport {

    /**
     * Indexed by cell.getBackgroundColor(), so 2 prints red; there must be an entry for every
     * value the cells use.
     */
    private static final String[] COLOURS = {"green", "yellow", "red", "grey", "none"};

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = HomeScreenTest.launchKeepingStarted();
        // Each child is a MonthGridView, one per month shown.
        LinearLayout months = (LinearLayout) activity.findViewById(R.id.homepage_layout_scroll_content_view);

        StringBuilder out = new StringBuilder("\n=== Home screen ===\n");
        out.append("Location: ").append(text(activity, R.id.homepage_layout_location_textview)).append('\n');
        out.append("Date:     ").append(text(activity, R.id.homepage_layout_location_date_textview)).append('\n');
        for (int m = 0; m < months.getChildCount(); m++) {
            MonthGridView month = (MonthGridView) months.getChildAt(m);
            out.append(((TextView) month.findViewById(R.id.homepage_layout_custom_month_textview)).getText()).append(":");
            GridView grid = (GridView) month.findViewById(R.id.homepage_layout_custom_grid_view);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                MonthGridView.CellData cell = (MonthGridView.CellData) grid.getAdapter().getItem(i);
                // Cells whose date is "empty" are padding and are left out.
                if (!cell.getCellDate().equals("empty")) {
                    out.append(' ').append(cell.getCellDate()).append('=').append(COLOURS[cell.getBackgroundColor()]);
                }
            }
            out.append('\n');
        }

        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view, so the activity must be laid out before this point.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/home.png");
        try (OutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.append("Picture:  ").append(file.getAbsolutePath()).append('\n');
        // The report is printed in one piece.
        System.out.println(out);
    }
}
