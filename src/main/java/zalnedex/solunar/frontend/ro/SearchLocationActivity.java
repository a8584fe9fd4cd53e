/*
 * Lets the user type a place name, looks up matching places in the background, lists them, and
 * hands the chosen one to MapActivity. Each text change goes through UpdateListview.execute, which
 * keeps at most one SearchLocationGeocoder lookup pending through a static instance field. When a
 * lookup ends, onPostExecute fills the ListView with SearchLocationRow items through
 * SearchLocationRowAdapter, and starts another lookup if the text changed meanwhile. Geocoder
 * entries and the map extra share one underscore-joined form: place text, then latitude, then
 * longitude.
 */
package zalnedex.solunar.frontend.ro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import zalnedex.solunar.data.SearchLocationGeocoder;

public class SearchLocationActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_location_layout);
		
		TextView cancelText = (TextView) findViewById(R.id.search_location_action_bar_cancel_text);
		final AutoCompleteTextView autoText = (AutoCompleteTextView) findViewById(R.id.SearchTextView1);
		
		cancelText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Calls Activity.onBackPressed directly, so tapping the cancel label closes the
				// screen the same way the back key does.
				SearchLocationActivity.super.onBackPressed();
			}
		});
		
		
		final ListView locationListview = (ListView) findViewById(R.id.SearchlistView1);
		
		locationListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the header, so position 0 is the header row and result rows
				// start at 1.
				SearchLocationRow row = (SearchLocationRow)parent.getItemAtPosition(position);
				// The header view carries no row data
				if (row == null) {
					return;
				}
				Intent intent = new Intent(SearchLocationActivity.this,MapActivity.class);
				// Joins the row as text_latitude_longitude, for example "Paris_48.85_2.35", under
				// the extra key search_location.
				intent.putExtra("search_location", row.getLocationText() + "_" + row.getLatitude() + "_" + row.getLongitude());

				startActivity(intent);
				// finish removes this screen from the back stack, so pressing back on the map does
				// not return to the search.
				finish();
			}
			
			});
		
		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Adds the google_header_layout view above the results, which shifts every result position
		// by one.
		locationListview.addHeaderView(inflate.inflate(R.layout.google_header_layout, null, false));
		autoText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("LocationTestActivity", "onTextChanged " + s.toString());
				// Each keystroke asks for a lookup, but one starts only if none is running. Text
				// typed while a lookup is in flight is searched when that lookup ends.
				UpdateListview.execute(SearchLocationActivity.this,s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				Log.d("LocationTestActivity", "beforeTextChanged " + s.toString());
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.d("LocationTestActivity", "afterTextChanged " + s.toString());
				
			}
		});
		

	}
	
	/**
	 * Runs one geocoder lookup off the main thread. The static fields are shared by every caller:
	 * instance is set when a lookup starts and cleared in onPostExecute, and locationSearch holds
	 * the text that lookup searches.
	 */
	public static class UpdateListview extends AsyncTask<Void, String, List<String>>
	{

		private static UpdateListview instance = null;
		private static String locationSearch = null;
		/**
		 * Activity whose views receive the results; it is held for the whole lookup.
		 */
		private SearchLocationActivity context;
		
		private UpdateListview(SearchLocationActivity context)
		{
			this.context = context;
		}
		
		// Starts a lookup only when none is already running
		public static void execute(SearchLocationActivity context,String search)
		{
			if (instance == null)
			{
				instance = new UpdateListview(context);
				locationSearch = search;
				// Calls AsyncTask's own no-argument execute rather than the static overload above,
				// so doInBackground runs on a worker thread.
				instance.execute();
			}
		}
		
		public static void cancel()
		{
			if (instance != null)
			{
				// Asks the pending lookup to stop, interrupting its thread if needed. Does nothing
				// when no lookup is pending.
				instance.cancel(true);
			}
		}
		
		@Override
		protected List<String> doInBackground(Void... params) {
			SearchLocationGeocoder.Input searchLocationInput = new SearchLocationGeocoder.Input();
			searchLocationInput.searchText = locationSearch;
			searchLocationInput.context = context;
			SearchLocationGeocoder.Output searchLocationOutput = SearchLocationGeocoder.getData(searchLocationInput);

			return searchLocationOutput != null ? searchLocationOutput.locationData : null;
		}
		
		@Override
		protected void onPostExecute(List<String> value) {
			// A null result leaves the current list as it is, while an empty list replaces it with
			// an empty adapter.
			if (value != null)
			{
				ListView searchLocationListview = (ListView) context.findViewById(R.id.SearchlistView1);
				
				{
					List<SearchLocationRow> rows = new ArrayList<SearchLocationRow>();
					for (int i=0; i< value.size(); i++)
					{
						// Each entry must split into at least three fields: text, latitude and
						// longitude. For example, "Paris_48.85_2.35" gives a row titled Paris.
						String [] decompose = value.get(i).split("_");
						// Every result row gets no left icon and a right arrow.
						rows.add(new SearchLocationRow(false, decompose[0],true,decompose[1],decompose[2]));
					}
					SearchLocationRowAdapter searchLocationRowAdapter = new SearchLocationRowAdapter(context,R.layout.location_row,rows);
					searchLocationListview.setAdapter(searchLocationRowAdapter);
				}
			}
			// Cleared before the follow-up check so that the execute call below can start a new
			// task.
			instance = null;
			// Text typed while this lookup ran is searched now.
			String text = ((TextView) context.findViewById(R.id.SearchTextView1)).getText().toString();
			if (!text.equals(locationSearch))
				execute(context, text);
			super.onPostExecute(value);
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if (values.length > 0)
				Toast.makeText(context, values[0], Toast.LENGTH_LONG).show();
		}
	}



	
	/**
	 * Holds one result row: display text, two icon flags, and coordinates kept as the strings
	 * parsed from the geocoder entry.
	 */
	public static class SearchLocationRow{
		public SearchLocationRow(boolean leftSign, String text, boolean rightSign,String latitude, String longitude)
		{
			this.locationLeftSign = leftSign;
			this.locationText= text;
			this.locationRightSign= rightSign;
			this.latitude = latitude;
			this.longitude = longitude;
		}
		public boolean getLocationLeftSign() {return locationLeftSign;}
		public String getLocationText() {return locationText;}
		public boolean getLocationRightSign() {return locationRightSign;}
		
		public String getLatitude() {
			return latitude;
		}
		public String getLongitude() {
			return longitude;
		}
		public void setLocationLeftSign(boolean locationLeftSign) {
			this.locationLeftSign = locationLeftSign;
		}
		public void setLocationText(String locationText) {
			this.locationText = locationText;
		}
		public void setLocationRightSign(boolean locationRightSign) {
			this.locationRightSign = locationRightSign;
		}
		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}
		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}
			private boolean locationLeftSign;
			private String locationText;
			private boolean locationRightSign;
			private String latitude;
			private String longitude;
		}

		/**
		 * Maps each SearchLocationRow to a view inflated from the row layout given to the
		 * constructor.
		 */
		public static class SearchLocationRowAdapter extends ArrayAdapter<SearchLocationRow>
		{
			
			private int resource;
			private LayoutInflater inflater;
			private Context context;
			public SearchLocationRowAdapter(Context ctx, int resourceId,List<SearchLocationRow> objects) {
				super(ctx, resourceId, objects);
			
				
				resource = resourceId;
				inflater = LayoutInflater.from(ctx);
				context = ctx;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new view is inflated for every position, and the font is loaded from assets
				// each time.
				View rowView = inflater.inflate(resource, null);
				
				Typeface robotoCond = Typeface.createFromAsset(context.getAssets(), "Roboto-Condensed.ttf");

				SearchLocationRow row = getItem(position);

				TextView location_row_textview=(TextView)rowView.findViewById(R.id.locatii_row_textview); 
				location_row_textview.setText(row.getLocationText());
				location_row_textview.setTypeface(robotoCond);
				
				ImageView location_row_left_imageview=(ImageView)rowView.findViewById(R.id.locatii_row_left_imageview);
				ImageView location_row_right_imageview=(ImageView)rowView.findViewById(R.id.locatii_row_right_imageview);
				// The left icon is shown only when the row's left flag is set.
				if(!row.getLocationLeftSign())
				{
					location_row_left_imageview.setVisibility(View.GONE);
				}
				else
				{
					location_row_left_imageview.setVisibility(View.VISIBLE);
				}
				
				
				if(row.getLocationRightSign())
				{
					// A set right flag shows the arrow drawable in the right image.
					location_row_right_imageview.setImageResource(R.drawable.arrow);
				}
				else
				{
					location_row_left_imageview.setVisibility(View.GONE);
				}
				
				return rowView;
			}
			
		}
}
