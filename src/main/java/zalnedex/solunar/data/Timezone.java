/*
 * Looks up a location's offset from UTC over HTTP. getData first checks for a connected network,
 * then HttpClient sends a GET with latitude and longitude as query parameters and returns the body
 * as text. JsonTimezoneParser then reads the integer gmtOffset into Output. Request and parse
 * failures come back as null rather than as exceptions.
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

import org.json.JSONException;
import org.json.JSONObject;

public class Timezone {
	
	public static class Input {
    	public Context context;
		public double latitude;
    	public double longitude;
    	
    }
    
    public static class Output {
    	/**
    	 * Holds the gmtOffset integer as received, with no conversion to the whole-hour zone that
    	 * Solunar2.Input uses.
    	 */
    	public int timeZoneRawOffsetSeconds;
    }

    /**
     * Returns null when there is no active connection, when the request fails, or when the body is
     * not valid JSON or has no offset.
     */
    public static Output getData(Input input) {
    	double latitude = input.latitude;
    	double longitude = input.longitude;
    	Context context = input.context;
    	
    	Output output = null;
    	
		// The request runs on the calling thread; Android refuses network access on the main
		// thread, and that failure is caught inside HttpClient, so a call from there yields null.
		if(checkDataConnection (context)) {
			String data = new HttpClient().getTimezoneData(latitude, longitude);
			try {
				output = JsonTimezoneParser.getTimezoneObjects(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        
        return output;
    }
    
    /**
     * True only when an active network exists and reports connected; it says nothing about whether
     * the server answers.
     */
    public static boolean checkDataConnection (Context context) {
		ConnectivityManager cm =
		        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) {
		    return false;
		}
		return true;
    }
    
	public static class JsonTimezoneParser {
		/**
		 * Null data gives null, and so does a missing or non-int gmtOffset, so that an error
		 * answer is not taken for a zero offset. The error list is not returned.
		 */
		public static Output getTimezoneObjects (String data) throws JSONException {
			
			Output output = null;
			ArrayList<String> errors = new ArrayList<String>();
			
			if (data != null) {
				// A body that is not JSON throws here, and getData catches the exception and
				// returns null.
				JSONObject jObj = new JSONObject(data);
				
				output = new Output();
				
				try {
					output.timeZoneRawOffsetSeconds = getInt("gmtOffset", jObj);
				} catch (JSONException e) {
					errors.add("timezone error");
					output = null;
				}
			}
	
			return output;
			
		}
		
		private static JSONObject getObject(String tagName, JSONObject jObj) throws JSONException {
	        return jObj.getJSONObject(tagName);
	    }
	
		private static int getInt(String tagName, JSONObject jObj) throws JSONException {
	        return jObj.getInt(tagName);
	    }
	}
	
	public static class HttpClient {
		
		private static String TIMEZONE_URL = "http://api.timezonedb.com/";
	    
		private String getData (double latitude, double longitude){
			
			String results = null;
	        
	        long l = Math.round(System.currentTimeMillis()/1000);
	        String url = TIMEZONE_URL + "?lat=" + latitude + "&lng=" + longitude + "&format=json&key=YOUR_API_KEY"; 
	        
	        HttpURLConnection con = null;
	        InputStream is = null;

	        try {
	            con = (HttpURLConnection) new URL(url).openConnection();
	            con.setRequestMethod("GET");
	            con.setDoInput(true);
	            con.setDoOutput(false);
	            con.connect();
	           
	            StringBuffer sb = new StringBuffer();
	            is = con.getInputStream();
	            
	            // Read response.
	            BufferedReader br = new BufferedReader(new InputStreamReader(is));
	            String line = null;
	            while ((line = br.readLine()) != null)
	                sb.append(line + "\r\n");
	            is.close();
	            con.disconnect();
	            results = sb.toString();
	        }
	        catch(Throwable t) {
	        	t.printStackTrace();
	        }
	        finally {
	            try {is.close();} catch(Throwable t) {}
	            try {con.disconnect();} catch(Throwable t) {}
	        }
	
	        // Null when anything in the try threw, including HTTP error statuses, for which
	        // getInputStream throws.
	        return results;

		}
		
		public String getTimezoneData (double latitude, double longitude){
			return getData(latitude, longitude);
			 
		}
	}
	
}
