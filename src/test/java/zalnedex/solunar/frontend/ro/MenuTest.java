package zalnedex.solunar.frontend.ro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zalnedex.solunar.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTestSupport {

    private static String next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static boolean hasPro(android.app.Activity activity) {
        return activity.getSharedPreferences("pro", 0).getBoolean("hasPro", false);
    }

    @Test
    public void eachRowStartsWhatItNames() {
        MainActivity home = HomeScreenTest.launch();
        home.findViewById(R.id.custom_action_bar_view_left_button).performClick();
        Intent menuIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menuIntent.getComponent().getClassName());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();

        menu.findViewById(R.id.meniu_alege_data_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent dayIntent = shadowOf(menu).getNextStartedActivity();
        assertEquals(OverlayActivity.class.getName(), dayIntent.getComponent().getClassName());
        assertEquals(Arrays.asList("2026", "4", "17"), Arrays.asList(dayIntent.getStringArrayExtra("date")));
        OverlayActivity day = DayScreenTest.open(dayIntent);
        assertEquals("17 May 2026", DayScreenTest.text(day, R.id.overlay_panel_date_textview));

        menu.findViewById(R.id.meniu_sisteme_de_masura_layout).performClick();
        assertEquals(SistemeDeMasuraActivity.class.getName(), next(menu));
        menu.findViewById(R.id.meniu_about_us_layout).performClick();
        assertEquals(AboutActivity.class.getName(), next(menu));
        menu.findViewById(R.id.meniu_apps_by_clear_fishing_layout).performClick();
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());

        menu.findViewById(R.id.custom_action_bar_view_left_button).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void unitsAreKeptAndUsedByTheDayScreen() {
        HomeScreenTest.launch();
        SistemeDeMasuraActivity units = Robolectric.buildActivity(SistemeDeMasuraActivity.class).setup().get();
        assertEquals(View.VISIBLE, units.findViewById(R.id.sisteme_de_masura_celsius_imageview).getVisibility());
        units.findViewById(R.id.sisteme_de_masura_fahrenheit_layout).performClick();
        units.findViewById(R.id.sisteme_de_masura_imperial_layout).performClick();

        SistemeDeMasuraActivity again = Robolectric.buildActivity(SistemeDeMasuraActivity.class).setup().get();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.sisteme_de_masura_celsius_imageview).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.sisteme_de_masura_fahrenheit_imageview).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.sisteme_de_masura_metric_imageview).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.sisteme_de_masura_imperial_imageview).getVisibility());

        Calendar today = Calendar.getInstance();
        OverlayActivity day = DayScreenTest.open(DayScreenTest.dayIntent(String.valueOf(today.get(Calendar.YEAR)),
                String.valueOf(today.get(Calendar.MONTH)), String.valueOf(today.get(Calendar.DATE))));
        assertTrue(DayScreenTest.text(day, R.id.overlay_panel_temperature_textview).endsWith(" \u2109"));
        assertTrue(DayScreenTest.text(day, R.id.overlay_panel_wind_speed_textview).endsWith(" mps"));
    }

    @Test
    public void aboutShowsItsTextsAndGoesBack() {
        HomeScreenTest.launch();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.about_us_first_text), ((TextView) about.findViewById(R.id.about_us_textview)).getText().toString());
        assertEquals(about.getString(R.string.about_us_second_text), ((TextView) about.findViewById(R.id.about_us2_textview)).getText().toString());
        assertEquals(1, ((LinearLayout) about.findViewById(R.id.about_us_iAD_layout)).getChildCount());
        about.findViewById(R.id.custom_action_bar_view_left_button).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void removeAdsKeepsBannersUnlessTheStoreAnswersPaid() {
        HomeScreenTest.launch();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        LinearLayout banner = (LinearLayout) menu.findViewById(R.id.menu_layout_linearLayout_iAD);
        menu.findViewById(R.id.meniu_elimina_reclama_layout).performClick();
        assertFalse(hasPro(menu));
        assertEquals(1, banner.getChildCount());

        try {
            IabHelper.setAnswerPaidForTest(true);
            menu.findViewById(R.id.meniu_elimina_reclama_layout).performClick();
        } finally {
            IabHelper.setAnswerPaidForTest(false);
        }
        assertTrue(hasPro(menu));
        assertEquals(0, banner.getChildCount());
        MainActivity home = HomeScreenTest.launch();
        assertEquals(0, ((LinearLayout) home.findViewById(R.id.homepage_layout_iAD_layout)).getChildCount());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(0, ((LinearLayout) about.findViewById(R.id.about_us_iAD_layout)).getChildCount());
    }
}
