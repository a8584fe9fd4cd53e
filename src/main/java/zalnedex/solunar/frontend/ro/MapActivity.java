/*
 * Builds a MapView in code and picks one of three modes from the launch intent in onCreate. In the
 * two single-point modes, markPoint keeps one marker and stores its position in point, which
 * enables saving. saveDialog asks for a name, and saveLocation checks it against Preferences,
 * looks up the time zone on a background thread, then writes the entry on the UI thread and
 * returns to LocationActivity. The saved-places mode only draws markers and never sets point.
 */
package zalnedex.solunar.frontend.ro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Map;

import zalnedex.solunar.data.Preferences;
import zalnedex.solunar.data.Timezone;

/**
 * Map screen. With "search_location" ("name_lat_lon") it marks that place, with "new_location"
 * a tap marks the point, and without extras it shows the saved places. Save stores the marked
 * point under a name in the "locations" preferences as "name_lat_lon_zone".
 */
public class MapActivity extends Activity {

	/**
	 * Zoom level used whenever the camera centres on a marker.
	 */
	private static final float ZOOM = 10;

	private GoogleMap map;
	/**
	 * Null until a point is marked; actionBarClick ignores save while it is null.
	 */
	private LatLng point = null;
	/**
	 * Marker title and initial text of the name field; stays empty for a tapped point.
	 */
	private String proposedName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);

		MapView mapView = new MapView(this);
		RelativeLayout mapLayout = (RelativeLayout) findViewById(R.id.map_layout);
		mapLayout.addView(mapView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		map = mapView.getMap();

		LinearLayout adsLayout = (LinearLayout) findViewById(R.id.map_iAD_layout);
		// The banner is added only when SolunarApp reports no no-ads purchase.
		if(!SolunarApp.checkNoAdsPurchased(this)){
			SolunarApp.createAds(this, adsLayout);
		}

		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.getString("search_location") != null){
			// Fields are split on underscores: "Lake_45.1_25.3" gives the name Lake and the point
			// 45.1, 25.3.
			String[] parts = extras.getString("search_location").split("_");
			proposedName = parts[0];
			markPoint(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[2])));
		}else if(extras != null && extras.getBoolean("new_location")){
			// The tap listener exists only in this mode; each tap replaces the previous marker
			// through markPoint.
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng tapped) {
					markPoint(tapped);
				}
			});
		}else{
			showSavedLocations();
		}
	}

	private void markPoint(LatLng latLng) {
		point = latLng;
		// clear removes every marker, so only the newest point is shown.
		map.clear();
		map.addMarker(new MarkerOptions().position(latLng).title(proposedName));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
	}

	private void showSavedLocations() {
		// Each value has the form "name_lat_lon_zone"; only the first three fields are used here.
		SharedPreferences db = getSharedPreferences("locations", MODE_PRIVATE);
		LatLng latLng = null;
		for (Map.Entry<String, ?> entry : db.getAll().entrySet()) {
			String[] parts = entry.getValue().toString().split("_");
			latLng = new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
			map.addMarker(new MarkerOptions().position(latLng).title(parts[0]));
		}
		// The camera goes to the last entry the loop visited, and does not move when nothing is
		// saved.
		if(latLng != null){
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
		}
	}

	/**
	 * The back button goes back; the save label asks for a name for the marked point.
	 */
	public void actionBarClick(View v){
		switch (v.getId()) {
			case R.id.custom_action_bar_view_left_button:
				super.onBackPressed();
				break;
			case R.id.custom_action_bar_view_right_label_text:
				// In the saved-places mode point stays null, so the label does nothing there.
				if(point != null){
					saveDialog();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The locations tab goes back to the list of places.
	 */
	public void locationClick(View v){
		if(v.getId() == R.id.location_locatii_imageview){
			startActivity(new Intent(this, LocationActivity.class));
			// finish keeps the map out of the back stack.
			finish();
		}
	}

	private void saveDialog() {
		final EditText nameText = new EditText(this);
		// Prefilled with the searched name; empty for a tapped point.
		nameText.setText(proposedName);

		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle(getResources().getString(R.string.save))
				.setView(nameText)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Surrounding spaces are dropped before saveLocation checks the name.
						saveLocation(nameText.getText().toString().trim());
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	private void saveLocation(final String name) {
		// An empty or all-space name is refused with a message, and nothing is written.
		if(name.length() == 0){
			Toast.makeText(this, getResources().getString(R.string.name_invalid), Toast.LENGTH_LONG).show();
			return;
		}
		// A name already in the locations preferences is refused rather than overwritten.
		if(Preferences.getLocationsPrefs(this, name) != null){
			Toast.makeText(this, getResources().getString(R.string.name_exists), Toast.LENGTH_LONG).show();
			return;
		}

		// Copies the point at save time, so a tap during the lookup changes point but not what is
		// saved.
		final LatLng saved = point;
		// The time zone lookup goes to the network, so it runs off the UI thread.
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				Timezone.Input timezoneInput = new Timezone.Input();
				timezoneInput.context = MapActivity.this;
				timezoneInput.latitude = saved.latitude;
				timezoneInput.longitude = saved.longitude;
				// Timezone.getData runs here, off the UI thread; in the return below an offset of
				// 7200 s becomes 2 and -18000 s becomes -5.
				Timezone.Output timezoneOutput = Timezone.getData(timezoneInput);
				// Seconds to whole hours, as MainActivity does; the device's zone when the lookup
				// gives nothing.
				return timezoneOutput != null ? timezoneOutput.timeZoneRawOffsetSeconds / 60 / 60 : SolunarApp.getLocalTimeZone();
			}

			@Override
			protected void onPostExecute(Integer timezoneHours) {
				// Runs on the UI thread after the lookup. The key is the name, and the value looks
				// like "Lake_45.1_25.3_2", the form that showSavedLocations splits.
				Preferences.saveLocationsPrefs(MapActivity.this, name,
						name + "_" + saved.latitude + "_" + saved.longitude + "_" + timezoneHours);
				startActivity(new Intent(MapActivity.this, LocationActivity.class));
				finish();
			}
		}.execute();
	}
}
