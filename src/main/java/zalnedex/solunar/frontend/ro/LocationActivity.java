/*
 * Lets the user pick, add or delete a saved place. loadLocations builds the list from the
 * "locations" SharedPreferences: a fixed current-location row first, one row per stored entry,
 * then a final add row, with each row's two flags choosing what a tap does. Tapping a stored row
 * saves it as current_location through Preferences and goes back, while the first row clears the
 * current location instead. The last row opens a dialog leading to MapActivity or
 * SearchLocationActivity. A long press on a stored row asks to delete it and then reloads the
 * list.
 */
package zalnedex.solunar.frontend.ro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zalnedex.solunar.data.Preferences;

public class LocationActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_layout);
		
		LinearLayout adsLayout = (LinearLayout)findViewById(R.id.location_iAD_layout);
        if(!SolunarApp.checkNoAdsPurchased(this))
        {
        	SolunarApp.createAds(this, adsLayout);
        }
		
		//load list view with locations
		loadLocations();
	}
	
	/*
	 * Delete item from shared preference
	 */
	private boolean deleteLocation(String name, String latitude, String longitude) {
		// Passes on whatever Preferences.deleteLocationsPrefs returns; the only caller ignores it
		// and rebuilds the list either way.
		return Preferences.deleteLocationsPrefs(this,name,latitude,longitude);
	}
	
	
	/*
	 * Load locations in list view
	 */
	private void loadLocations() {
		
		List<LocationRow> locationList = new ArrayList<LocationRow>();
		// The left flag marks the current-location row, whose coordinate and timezone fields are
		// empty strings.
		locationList.add(new LocationRow(true, getResources().getString(R.string.current_location), false, "","", ""));
		
		SharedPreferences db = getSharedPreferences("locations", MODE_PRIVATE);
		boolean isDbEmpty = db.getAll().isEmpty();
		
		if (!isDbEmpty) 
		{
			// The entries are copied into a HashMap, so stored places are listed in hash order,
			// not the order they were saved.
			HashMap<String, ?> keys = new HashMap<String, Object>(db.getAll());

			Set<?> it = keys.entrySet();
			Iterator<?> iterator = it.iterator();
			
			while (iterator.hasNext()) 
			{
	           Map.Entry<String, ?> keyValuePair = (Map.Entry<String, ?>) iterator.next();
	           // Each stored value must be one string of at least four underscore-joined parts, so
	           // "Home_44.4_26.1_2" gives name Home, latitude 44.4, longitude 26.1 and timezone 2;
	           // a name therefore cannot itself contain an underscore.
	           String[] parts = keyValuePair.getValue().toString().split("_");
	           
	           //1st part name, 2nd part latitude,3rd part longitude, 4th part timezone
	           locationList.add(new LocationRow(false, parts[0], false, parts[1], parts[2],parts[3]));
            }
			
		}
		
		// The right flag marks the add row; the "+ " prefix is display text only.
		locationList.add(new LocationRow(false, "+ " + getResources().getString(R.string.new_location), true, "","", ""));
		

		ListView locationListview = (ListView) findViewById(R.id.location_listview);
		// A new adapter is built on every call, so reloading after a delete replaces the whole
		// list.
		LocationRowAdapter locationListAdapter = new LocationRowAdapter(this,R.layout.location_row, locationList);
		locationListview.setAdapter(locationListAdapter);
		
		locationListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LocationRow form = (LocationRow) parent.getItemAtPosition(position);
				// The right flag is tested first; the add row and the current-location row never
				// have both flags set.
				if(form.getLocationRightSign())
				{
					newLocationDialog();
				}else if(form.getLocationLeftSign())
				{
					// Choosing the current-location row clears any saved pick rather than storing
					// one.
					Preferences.deleteCurrentLocationsPrefs(LocationActivity.this);
					LocationActivity.super.onBackPressed();
				}else{
					
					// Writes the same underscore-joined format the list is read from, under the
					// key current_location.
					Preferences.saveCurrentLocationPrefs(LocationActivity.this, "current_location", form.getLocationText()+"_"+form.getLatitude()+"_"+form.getLongitude()+"_"+form.getTimezone());
					LocationActivity.super.onBackPressed();
				}
			}
			
		});
		
		locationListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				LocationRow form = (LocationRow) parent.getItemAtPosition(position);
				// Only stored rows can be deleted; for the first and last rows the long press
				// returns false and is left unhandled.
				if(!form.getLocationRightSign() && !form.getLocationLeftSign())
				{
					deleteDialog(form.getLocationText(),form.getLatitude(),form.getLongitude());
					// Consumed, so the press does not also choose the row.
					return true;
				}
				return false;
			}
			
		});
	}
	
	/*
	 *  actionBarClick
	 *  The method for buttons in custom action bar
	 */
	public void actionBarClick(View v){
		int id = v.getId();
		switch(id){
		case R.id.custom_action_bar_view_left_button:
			super.onBackPressed();
			break;
		default: 
			break;
		}
	}
	
	/*
	 * locationClick
	 * OnClick Listener
	 */
	public void locationClick(View v)
	{
		int id = v.getId();
		switch(id){
		// The map icon opens MapActivity without the new_location extra and closes this screen.
		case R.id.location_harta_imageview:
			Intent intent = new Intent(this, MapActivity.class);
			startActivity(intent);
			finish();
		break;
		case R.id.custom_action_bar_view_left_label_text:
			super.onBackPressed();
			break;
			
		default: 
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();	
	}

	@Override
	protected void onStart() {
		super.onStart();	
	}
	

	

	/*
	 * newLocationDialog
	 * dialog to search new location option
	 * search by name or pin on a map
	 */
	public void newLocationDialog()
	{
		
		// AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		builder.setCancelable(true);
		
		LinearLayout ll = new LinearLayout(this);
		final Button search_map = new Button(this);
		search_map.setText(getResources().getString(R.string.search_on_map));
		final Button search_name = new Button(this);
		search_name.setText(getResources().getString(R.string.search_by_name));
		final Button cancel = new Button(this);
		cancel.setText(getResources().getString(R.string.cancel));
		ll.setOrientation(LinearLayout.VERTICAL);
		
		ll.addView(search_map);
		ll.addView(search_name);
		ll.addView(cancel);
		
		builder.setView(ll);
		
		// Create the alert dialog and show it
		final AlertDialog alert = builder.create();
		// The dialog is shown before its buttons get listeners; each listener captures alert so it
		// can dismiss it.
		alert.show();
		
		search_map.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//new location, 
				Intent intent = new Intent(LocationActivity.this, MapActivity.class);
				// Marks the map visit as adding a place; finishing this activity means leaving the
				// map does not return to this list.
				intent.putExtra("new_location", true);
				startActivity(intent);
				alert.dismiss();
				finish();
				
			}
		});
		
		search_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//new location, 
				Intent intent = new Intent(LocationActivity.this, SearchLocationActivity.class);
				startActivity(intent);
				alert.dismiss();
				finish();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{
				alert.dismiss();
			}
		});	
	}
	
	
	/*
	 * Dialog to delete location
	 */
	public void deleteDialog(final String name,final String latitude,final String longitude){
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		alertDialogBuilder
				.setMessage(getResources().getString(R.string.delete_location))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() 
				{	
					public void onClick(DialogInterface dialog,int id) 
					{
						// Deletes by name, latitude and longitude, then reloads so the removed row
						// disappears at once.
						deleteLocation(name,latitude,longitude);
						loadLocations();
					}
				});
		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
					}
				});
		
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}
	

}
