/*
 * Each menu row calls menuClick from the layout, which dispatches by view id to a date picker, the
 * units screen, the purchase flow, a store search or the about screen. The purchase listener
 * writes to the same preferences that decide in onCreate whether a banner is shown, so both
 * screens agree after a purchase.
 */
package zalnedex.solunar.frontend.ro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;

import java.util.Calendar;
import java.util.Locale;

/**
 * Menu screen: choose a date, units, remove ads, other apps and about. Each row is handled by
 * menuClick.
 */
public class MenuActivity extends Activity {

	/**
	 * Public: the product id sent to the store and matched again in its answer.
	 */
	public static final String SKU_NO_ADS = "no_ads";
	/**
	 * Opened through ACTION_VIEW by the other-apps row.
	 */
	private static final String OTHER_APPS_URL = "market://search?q=pub:Clear+Fishing";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_layout);

		// Loaded from assets once and applied to the five row labels.
		Typeface robotoCondensed = Typeface.createFromAsset(getAssets(), "Roboto-Condensed.ttf");
		((TextView) findViewById(R.id.meniu_alege_data_textview)).setTypeface(robotoCondensed);
		((TextView) findViewById(R.id.meniu_sisteme_de_masura_textview)).setTypeface(robotoCondensed);
		((TextView) findViewById(R.id.meniu_elimina_reclama_textview)).setTypeface(robotoCondensed);
		((TextView) findViewById(R.id.meniu_apps_by_clear_fishing_textview)).setTypeface(robotoCondensed);
		((TextView) findViewById(R.id.meniu_about_us_textview)).setTypeface(robotoCondensed);

		LinearLayout adsLayout = (LinearLayout) findViewById(R.id.menu_layout_linearLayout_iAD);
		if(!SolunarApp.checkNoAdsPurchased(this)){
			SolunarApp.createAds(this, adsLayout);
		}
	}

	/**
	 * The back button and its label both go back.
	 */
	public void actionBarClick(View v){
		// The arrow and its label have separate ids but do the same thing.
		switch (v.getId()) {
			case R.id.custom_action_bar_view_left_button:
				super.onBackPressed();
				break;
			case R.id.custom_action_bar_view_left_label_text:
				super.onBackPressed();
				break;
			default:
				break;
		}
	}

	/**
	 * Target of the rows' onClick; ids not listed are ignored.
	 */
	public void menuClick(View view) {
		switch(view.getId()){
			case R.id.meniu_alege_data_layout:
				chooseDate();
				break;
			case R.id.meniu_sisteme_de_masura_layout:
				startActivity(new Intent(this, SistemeDeMasuraActivity.class));
				break;
			case R.id.meniu_elimina_reclama_layout:
				removeAds();
				break;
			case R.id.meniu_apps_by_clear_fishing_layout:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(OTHER_APPS_URL)));
				break;
			case R.id.meniu_about_us_layout:
				startActivity(new Intent(this, AboutActivity.class));
				break;
			default:
				break;
		}
	}

	/**
	 * Opens the day screen on the picked date, with the "date" extra in MonthGridView's form:
	 * year, zero-based month and day, as strings.
	 */
	private void chooseDate() {
		// The picker opens on today's date in the default locale's calendar.
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Intent intent = new Intent(MenuActivity.this, OverlayActivity.class);
				// DatePicker already gives a zero-based month, so it is passed on unchanged: the
				// third month of the year is sent as "2".
				String[] dates = {String.valueOf(year), String.valueOf(monthOfYear), String.valueOf(dayOfMonth)};
				intent.putExtra("date", dates);
				startActivity(intent);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(getResources().getString(R.string.date_pick_title));
		dialog.show();
	}

	/**
	 * Asks the store for the no-ads item. Only a paid answer records it, in the "pro" preferences
	 * that SolunarApp.checkNoAdsPurchased reads, and empties this screen's banner.
	 */
	private void removeAds() {
		// A new IabHelper is made per tap; the listener below is the only place the result is
		// handled.
		new IabHelper().launchPurchaseFlow(this, SKU_NO_ADS, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(boolean purchased, String sku) {
				if(purchased && SKU_NO_ADS.equals(sku)){
					SharedPreferences.Editor editor = getSharedPreferences("pro", Context.MODE_PRIVATE).edit();
					editor.putBoolean("hasPro", true);
					// commit writes synchronously, so a later checkNoAdsPurchased sees the
					// purchase at once.
					editor.commit();
					((LinearLayout) findViewById(R.id.menu_layout_linearLayout_iAD)).removeAllViews();
				}
			}
		});
	}
}
