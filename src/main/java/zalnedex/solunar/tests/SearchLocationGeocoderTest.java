/*
 * Runs a place-name search screen in which typing in the text field starts a background lookup
 * through SearchLocationGeocoder.getData and fills the list with the results. UpdateListview keeps
 * its running task and the searched text in static fields, so at most one lookup exists at a time
 * across the whole process. Each result string is split on underscores into a name, a latitude and
 * a longitude. Each part becomes a SearchLocationRow, and SearchLocationRowAdapter draws those
 * rows with a text label and two optional icons.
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

import zalnedex.solunar.data.SearchLocationGeocoder;
import zalnedex.solunar.frontend.ro.R;

/**
 * Activity showed at Search location
 */
public class SearchLocationGeocoderTest extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Every text change asks for a geocoder lookup, but UpdateListview runs at most one at a time.
     * Edits made while a lookup is running are searched when it ends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_location_layout);

        AutoCompleteTextView autoText = (AutoCompleteTextView)findViewById(R.id.SearchTextView1);
        ListView locationListview = (ListView)findViewById(R.id.SearchlistView1);
        locationListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        autoText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("LocationTestActivity", "onTextChanged " + s.toString());
                // The whole current field text is passed, not the changed span, so start, before
                // and count go unused and the latest text is always what gets searched.
                UpdateListview.execute(SearchLocationGeocoderTest.this, s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("LocationTestActivity", "beforeTextChanged " + s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("LocationTestActivity", "afterTextChanged " + s.toString());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    /**
     * One list entry; the coordinates stay as the strings cut from the geocoder result, and the
     * two flags decide in getView whether the left pin and right arrow icons appear.
     */
    public static class SearchLocationRow {
        private boolean locationLeftSign;
        private String locationText;
        private boolean locationRightSign;
        private String latitude;
        private String longitude;

        public SearchLocationRow(boolean locationLeftSign, String locationText, boolean locationRightSign, String latitude, String longitude) {
            this.locationLeftSign = locationLeftSign;
            this.locationText = locationText;
            this.locationRightSign = locationRightSign;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public boolean getLocationLeftSign() {
            return locationLeftSign;
        }

        public String getLocationText() {
            return locationText;
        }

        public boolean getLocationRightSign() {
            return locationRightSign;
        }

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
    }

    /**
     * Builds each row view from the layout resource given at construction, binding a
     * SearchLocationRow's text and icon flags.
     */
    public static class SearchLocationRowAdapter extends ArrayAdapter<SearchLocationRow> {

        private int resource;
        private LayoutInflater inflater;
        private Context context;

        public SearchLocationRowAdapter(Context ctx, int resourceId, List<SearchLocationRow> objects) {
            super(ctx, resourceId, objects);
            resource = resourceId;
            inflater = LayoutInflater.from(ctx);
            this.context = ctx;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call with no parent attached; the ListView
            // attaches the returned view itself.
            RelativeLayout loadView = (RelativeLayout)inflater.inflate(resource, null);

            // Both typefaces are read from the app's asset files on each getView call.
            Typeface robotoCond = Typeface.createFromAsset(context.getAssets(), "Roboto-Condensed.ttf");
            Typeface robotoLight = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");

            SearchLocationRow locationRow = getItem(position);

            // literatura locatiilor
            TextView location_row_textview = (TextView)loadView.findViewById(R.id.locatii_row_textview);
            location_row_textview.setText(locationRow.getLocationText());
            location_row_textview.setTypeface(robotoCond);

            // un fel de pin rosu ce se afiseaza la stanga
            ImageView location_row_left_imageview = (ImageView)loadView.findViewById(R.id.locatii_row_left_imageview);
            // un fel de sageata ce se afiseaza la dreapta
            ImageView location_row_right_imageview = (ImageView)loadView.findViewById(R.id.locatii_row_right_imageview);

            // GONE rather than INVISIBLE, so a hidden pin takes no space; rows built in
            // onPostExecute pass false, so the pin is hidden for search results.
            if (locationRow.getLocationLeftSign() == false)
                location_row_left_imageview.setVisibility(View.GONE);
            else location_row_left_imageview.setVisibility(View.VISIBLE);

            // When the flag is false the arrow view is removed from the layout instead of being
            // given an image.
            if (locationRow.getLocationRightSign() == true)
                location_row_right_imageview.setImageResource(R.drawable.arrow);
            else location_row_right_imageview.setVisibility(View.GONE);

            return loadView;
        }
    }

    /**
     * Updates listview with search results during typing of location on Search Location Activity
     */
    public static class UpdateListview extends AsyncTask<Void, String, List<String>> {
        /**
         * Non-null from the moment a task is created until its onPostExecute runs; being static,
         * it is shared by every activity instance.
         */
        private static UpdateListview instance = null;
        /**
         * The text the current task searches; read on the background thread and compared against
         * the field when the task ends.
         */
        private static String locationSearch = null;
        private SearchLocationGeocoderTest context;

        private UpdateListview(SearchLocationGeocoderTest context) {
            this.context = context;
        }

        /**
         * Starts a lookup only when none is running. Otherwise the call does nothing, and the
         * running task searches the text again when it finishes if the text has changed.
         */
        public static void execute(SearchLocationGeocoderTest context, String search) {
            if(instance == null) {
                instance = new UpdateListview(context);
                locationSearch = search;
                // This no-argument call resolves to AsyncTask's varargs execute, not back to the
                // two-argument static method.
                instance.execute();
            }
        }

        /**
         * Interrupts the running task's thread if one exists; AsyncTask then calls onCancelled
         * instead of onPostExecute.
         */
        public static void cancel() {
            if(instance != null) {
                instance.cancel(true);
            }
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            SearchLocationGeocoder.Input searchLocationInput = new SearchLocationGeocoder.Input();
            searchLocationInput.searchText = locationSearch;
            searchLocationInput.context = context;
            // Output may be null, and so may the returned list, in which case onPostExecute leaves
            // the list untouched.
            SearchLocationGeocoder.Output searchLocationOutput = SearchLocationGeocoder.getData(searchLocationInput);

            return (searchLocationOutput != null ? searchLocationOutput.locationData : null);
        }

        @Override
        protected void onPostExecute(List<String> value) {
            if(value != null) {
                ListView searchLocationListview = (ListView)context.findViewById(R.id.SearchlistView1);
                List<SearchLocationRow> rows = new ArrayList<SearchLocationRow>();

                for (int i = 0; i < value.size(); i++) {
                    // Each entry must hold at least three underscore-separated parts, e.g.
                    // "Bucuresti_44.4275_26.1029" gives name "Bucuresti", latitude "44.4275",
                    // longitude "26.1029".
                    String[] decompose = value.get(i).split("_");
                    String cityName = decompose[0];
                    String latitude = decompose[1];
                    String longitude = decompose[2];

                    // Left pin off and right arrow on for every search result.
                    rows.add(new SearchLocationRow(false, cityName, true, latitude, longitude));
                }

                SearchLocationRowAdapter searchLocationRowAdapter = new SearchLocationRowAdapter(context, R.layout.location_row, rows);

                // A new adapter replaces the old one, so the list shows only the latest result
                // set.
                searchLocationListview.setAdapter(searchLocationRowAdapter);
            }
            // Must be cleared before the re-search below, otherwise that execute call would see a
            // running task and do nothing.
            instance = null;
            // Text typed while this lookup ran is searched now.
            String text = ((TextView)context.findViewById(R.id.SearchTextView1)).getText().toString();
            // When the field still matches the searched text no new lookup starts, so the chain of
            // tasks stops once the text settles.
            if(!text.equals(locationSearch)) {
                execute(context, text);
            }
            super.onPostExecute(value);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Shows the first progress string as a long toast; a call with no values shows
            // nothing.
            if(values.length > 0) {
                Toast.makeText(context, values[0], Toast.LENGTH_LONG).show();
            }
        }
    }
}
