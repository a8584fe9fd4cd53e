/*
 * Every edit in the autocomplete box starts a background location lookup through
 * SearchLocationOpenWeather, and the results are parsed into SearchLocationRow objects that
 * SearchLocationRowAdapter shows in the list. UpdateListview keeps the running lookup and its
 * search text in static fields, so only one lookup runs at a time. When a lookup finishes it fills
 * the list, clears that slot and starts another lookup if the box's text has changed meanwhile.
 * Tapping the cancel text leaves the screen, and tapping a row reads its coordinates and name.
 */
package zalnedex.solunar.tests;

import android.app.Activity;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import zalnedex.solunar.data.SearchLocationOpenWeather;
import zalnedex.solunar.frontend.ro.R;

public class SearchLocationActivityTest extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_location_layout);
		
		TextView cancelText=(TextView)findViewById(R.id.search_location_action_bar_cancel_text);
		AutoCompleteTextView autoText=(AutoCompleteTextView)findViewById(R.id.SearchTextView1);
		
		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// Calls Activity's own onBackPressed through the outer instance, which by
					// default finishes this activity.
					SearchLocationActivityTest.super.onBackPressed();
			}
			
		});
		
		ListView locationListview=(ListView)findViewById(R.id.SearchlistView1);
		locationListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				
				// Items are SearchLocationRow objects because the list's only adapter is the
				// SearchLocationRowAdapter set in onPostExecute.
				SearchLocationRow locationRow=(SearchLocationRow)parent.getItemAtPosition(position);
				
				// Joins latitude, longitude and text with underscores, e.g. "1.5_2.5_A, B".
				String joinString=locationRow.getLatitude()+"_"+ locationRow.getLongitude() + "_" + locationRow.getLocationText() ;
				
			}
		});
		
		autoText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				Log.d("LocationTestActivity","onTextChanged " + s.toString());
				// UpdateListview runs one lookup at a time; text typed while one runs is searched
				// when it ends.
				UpdateListview.execute(SearchLocationActivityTest.this, s.toString());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				 Log.d("LocationTestActivity","beforeTextChanged " + s.toString()); 
			}
			
			@Override
			public void afterTextChanged(Editable s) {
					Log.d("LocationTestActivity","afterTextChanged " +s.toString());
			}
		});
	}
	
	/**
	 * One list entry: display text, left and right icon flags, and latitude and longitude kept as
	 * the strings parsed from the lookup.
	 */
	public static class SearchLocationRow
	{
		private String locationText;
		private boolean locationLeftSign;
		private boolean locationRightSign;
		private String latitude;
		private String longitude;
		
		public SearchLocationRow(boolean leftSign,String text,boolean rightSign,String latitude,String longitude )
		{
			this.locationLeftSign=leftSign;
			this.locationText=text;
			this.locationRightSign=rightSign;
			this.latitude=latitude;
			this.longitude=longitude;
		}
		
		public boolean getLocationLeftSign()
		{
			return this.locationLeftSign;
		}
		
		public  String getLocationText()
		{
			return this.locationText;
		}
		
		public boolean getLocationRightSign()
		{
			return this.locationRightSign;
		}
		
		public String getLatitude()
		{
			return this.latitude;
		}
		public String getLongitude()
		{
			return this.longitude;
		}
		
		public void setLocationLeftSign(boolean left)
		{
			this.locationLeftSign=left;
		}
		
		public void setLocationText(String locationText)
		{
			this.locationText=locationText;
		}
		
		public void setLocationRightSign(boolean right)
		{
			this.locationRightSign=right;
		}
		
		public void setLatitude(String latitude)
		{
			this.latitude=latitude;
		}
		
		public void setLongitude(String longitude)
		{
			this.longitude=longitude;
		}
	}
	
	/**
	 * Binds SearchLocationRow items to rows inflated from the layout id passed in; each getView
	 * call inflates a new row rather than reusing convertView.
	 */
	public static class SearchLocationRowAdapter extends ArrayAdapter<SearchLocationRow>
	{
		private int resource;
		private LayoutInflater inflater;
		private Context context;
		
		
		public SearchLocationRowAdapter(Context ctx,int resourceId,List<SearchLocationRow> objects)
		{
			super(ctx,resourceId,objects);
			resource=resourceId;
			inflater = LayoutInflater.from( ctx );
			context=ctx;
		}
		
		@Override
		public View getView(int position,View convertView,ViewGroup parent)
		{
			RelativeLayout row=(RelativeLayout)inflater.inflate(resource,null);
			
			// Both typefaces are loaded from the app's assets on every getView call; the condensed
			// one is applied to the row text.
			Typeface robotoCond  = Typeface.createFromAsset(context.getAssets(),"Roboto-Condensed.ttf");
            Typeface robotoLight = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");

			
			SearchLocationRow locationRow=getItem(position);
			
			TextView location_row_textview=(TextView)row.findViewById(R.id.locatii_row_textview);
			location_row_textview.setText(locationRow.getLocationText());
			location_row_textview.setTypeface(robotoCond);
			
			ImageView  location_row_left_imageview=(ImageView)row.findViewById(R.id.locatii_row_left_imageview);
			ImageView location_row_right_imageview=(ImageView)row.findViewById(R.id.locatii_row_right_imageview);
			
			 if(!locationRow.getLocationLeftSign())
			 {
				 location_row_left_imageview.setVisibility(View.GONE);
			 }
			 else
			 {
				 location_row_left_imageview.setVisibility(View.VISIBLE);
			 }
			 
			 // A true right flag puts the arrow image in place, and a false one hides the image;
			 // because each row is freshly inflated, visibility never carries over from another
			 // item.
			 if(locationRow.getLocationRightSign())
			 {
				 location_row_right_imageview.setImageResource(R.drawable.arrow);
			 }
			 else
			 {
				 location_row_right_imageview.setVisibility(View.GONE);
			 }
			
			return row;
		}
	}

	/**
	 * Background lookup with at most one running instance: the static instance slot gates new
	 * starts, and the static locationSearch holds the text being searched, which doInBackground
	 * reads instead of taking parameters.
	 */
	public static class UpdateListview extends AsyncTask <Void, String, List<String>>
	{
		/**
		 * Activity whose views onPostExecute finds and updates, also passed to the lookup as its
		 * context.
		 */
		private SearchLocationActivityTest context;
		private static UpdateListview instance=null;
		private static String locationSearch=null;
		
		private UpdateListview(SearchLocationActivityTest context)
		{
			this.context=context;
		}
		
		/**
		 * Starts a lookup only when none is running; a call made while one runs is dropped, and
		 * onPostExecute later compares the box's text with locationSearch. instance.execute() is
		 * AsyncTask's own no-argument execute, not this two-argument overload.
		 */
		public static void execute(SearchLocationActivityTest context, String location)
		{
			if(instance==null)
			{
				instance=new UpdateListview(context);
				locationSearch=location;
				instance.execute();
				
			}
		}
		
		/**
		 * Asks the running lookup to stop, allowing its thread to be interrupted; does nothing
		 * when no lookup is running.
		 */
		public static void cancel()
		{
			if(instance !=null)
			{
				instance.cancel(true);
			}
		}
		/**
		 * Runs off the main thread; a null Output from getData becomes a null result.
		 */
		@Override
		protected List<String> doInBackground(Void... params) {
			
			SearchLocationOpenWeather.Input searchLocationInput = new SearchLocationOpenWeather.Input();
			searchLocationInput.searchText = locationSearch;
			searchLocationInput.context = context;
			SearchLocationOpenWeather.Output searchLocationOutput = SearchLocationOpenWeather.getData(searchLocationInput);
			
			return searchLocationOutput != null ? searchLocationOutput.locationData : null;
			
		}

		@Override
		protected void onPostExecute(List<String> value) 
		{
			
			// A null result leaves the list as it is, but the slot is still cleared and the text
			// rechecked below.
			if(value!=null)
			{
				ListView searchLocationListview=(ListView)context.findViewById(R.id.SearchlistView1);
				
				List<SearchLocationRow> rows=new ArrayList<SearchLocationRow>();
				for(int i=0;i<value.size();i++)
				{
					// Each entry needs at least four underscore-separated parts: the first two
					// joined by ", " form the text, the third is latitude and the fourth
					// longitude, e.g. "A_B_1.5_2.5" gives text "A, B". Fewer parts throw
					// ArrayIndexOutOfBoundsException on the main thread.
					String [] decompose=value.get(i).split("_");
					
					// Rows start with the left icon hidden and the right arrow shown.
					rows.add(new SearchLocationRow(false,decompose[0] +", "+decompose[1],true,decompose[2],decompose[3]));
				}
				
				SearchLocationRowAdapter searchLocationRowAdapter=new SearchLocationRowAdapter(context,
					R.layout.location_row,rows); 
				
				searchLocationListview.setAdapter(searchLocationRowAdapter);
				
			}
			// The slot must be cleared before the check below, or execute would still see this
			// instance and start nothing.
			instance=null;
			// Text typed while this lookup ran is searched now.
			String text=((TextView)context.findViewById(R.id.SearchTextView1)).getText().toString();
			// locationSearch still holds this lookup's text, so an unchanged box starts no new
			// search.
			if(!text.equals(locationSearch))
				execute(context, text);
			super.onPostExecute(value);
		}

		/**
		 * Runs on the main thread and shows the first progress value as a long toast.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			
			if(values.length>0)
			{
				Toast.makeText(context, values[0], Toast.LENGTH_LONG).show();
				
			}
		}
	}
}
