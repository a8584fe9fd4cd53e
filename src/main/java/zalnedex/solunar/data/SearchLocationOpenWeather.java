/*
 * Looks up places by name through a weather service's search endpoint and turns each match into a
 * string "name_country_lat_lon". getData first checks for a connected network, then HttpClient
 * fetches the reply body as text and JsonSearchLocationParser walks its "list" array. getData
 * returns null when offline or when the reply is not valid JSON. A failed request gives null text,
 * which yields an Output whose locationData is null.
 */
package zalnedex.solunar.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLocationOpenWeather {
	/*PUBLIC INPUT/OUTPUT*/
	public static class Input {
		public Context context;
		public String searchText;
	}
	
	public static class Output {
		public List<String> locationData;
	}

	public static final String KEY_SEPARATOR = "_";
	
	/*PUBLIC METHODS*/	
	public static Output getData(Input input){
		// Stays null when there is no connection or when parsing throws.
		Output output = null;
		if(checkDataConnection(input.context)){
			String data = new HttpClient().getSearchData(input.searchText);
			try {
				output = JsonSearchLocationParser.getLocationObjects(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return output;	
	}
	
	public static boolean checkDataConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected.
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}
	
    public static class HttpClient{
        private static String SEARCH_URL = "http://api.openweathermap.org/data/2.5/find?APPID=YOUR_OPENWEATHER_APP_ID&q=";

        private String getData(String searchString){
            String result = null;
            // searchString is appended unencoded, and the cnt=8 and type=like parameters are fixed
            // for every search.
            String url = SEARCH_URL+searchString+"&cnt=8&type=like";

            HttpURLConnection con = null ;
            InputStream is = null;

            try {
                con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("GET"); 
                con.setDoInput(true);
                con.setDoOutput(false);   
                con.connect();

                StringBuffer buffer = new StringBuffer();
                is = con.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line = null;

                while ((line = br.readLine()) != null )
                    buffer.append(line+"\r\n");

                is.close();
                con.disconnect();
                result = buffer.toString();
            }
            catch(Throwable t) {
                t.printStackTrace();
            }
            finally {
                // These repeat the close and disconnect for the failure path; the empty catches
                // also absorb the NullPointerException when the connection was never opened.
                try {is.close();} catch(Throwable t) {}
                try {con.disconnect();} catch(Throwable t) {}
            }

            return result;
        }
        
        public String getSearchData(String searchText) {
			return getData(searchText);
		}
    }

    public static class JsonSearchLocationParser {
    	/**
    	 * A null reply gives an Output with null locationData; an empty "list" array gives an
    	 * empty list.
    	 */
    	public static Output getLocationObjects(String data) throws JSONException{
    		Output searchLocationOutput;
    				
    		JSONObject jObjResults;
    		JSONObject jObjMain;
    		JSONArray jArr;
    		JSONObject jArr1;
    		String name = "";
    		String country = "";
			String latitude = "";
			String longitude = "";
			ArrayList<String> errors = new ArrayList<String>();
			ArrayList<String> results = new ArrayList<String>();
			searchLocationOutput = new Output();
			if (data != null){
				jObjResults = new JSONObject(data);			
				// A reply without a "list" array throws JSONException out to getData.
				jArr = jObjResults.getJSONArray("list");
				for (int i = 0; i < jArr.length(); i++) {
					jArr1 = jArr.getJSONObject(i);
					// Reset per entry so a missing field gives "" rather than the previous match's
					// value.
					name = "";
					country = "";
					latitude = "";
					longitude = "";
					try {
						name = JsonSearchLocationParser.getString("name", jArr1);
					} catch (JSONException e) {
						errors.add("timezone error");
					}
					try {
						// Coordinates sit under "coord" as "lat" and "lon"; getString returns the
						// numbers as text.
						jObjMain = jArr1.getJSONObject("coord");
						latitude = JsonSearchLocationParser.getString("lat", jObjMain);
						longitude = JsonSearchLocationParser.getString("lon", jObjMain);
					} catch (JSONException e) {
						errors.add("get coord object[" + i + "] error");
					}
					try {
						// The country code sits in a separate "sys" object, so its absence only
						// empties that one field.
						jObjMain = jArr1.getJSONObject("sys");
						country = JsonSearchLocationParser.getString("country", jObjMain);
					} catch (JSONException e) {
						errors.add("get coord object[" + i + "] error");
					}
					// E.g. name "London", country "GB", lat 51.51 and lon -0.13 give
					// "London_GB_51.51_-0.13"; with no "sys" object it gives
					// "London__51.51_-0.13".
					results.add(name + KEY_SEPARATOR + country + KEY_SEPARATOR + latitude + KEY_SEPARATOR + longitude);
				}
				searchLocationOutput.locationData = results;		
			}
    		return searchLocationOutput;
    	}
  	
    	private static JSONObject getObject(String tagName, JSONObject jObj)  throws JSONException {
	        return jObj.getJSONObject(tagName);
	    }
    	 
	    private static String getString(String tagName, JSONObject jObj) throws JSONException {
	        return jObj.getString(tagName);
	    }
		
		private static double getDouble(String tagName, JSONObject jObj) throws JSONException {
		    return jObj.getInt(tagName);
		}
    }
}
