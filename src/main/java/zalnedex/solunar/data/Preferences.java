/*
 * Stores and reads the app's string settings in Android SharedPreferences files, one fixed file
 * name per kind of data, always writing with a synchronous commit and reading with a null default
 * for absent keys. The location files are linked by naming: deleting a saved location also clears
 * its per-coordinate solunar and forecast files, named from a prefix plus "_" latitude "_"
 * longitude. It also clears the current-location file when a stored value there starts with the
 * deleted key. A separate file holds an integer launch counter that saveLaunchCountPrefs raises by
 * one per call.
 */
package zalnedex.solunar.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class Preferences {
	/*PUBLIC INPUT/OUTPUT*/
	public static class Input {
		public Context context;
		public String preferencesName;
		public String key;
		public String value;
	}
	
	/**
	 * Result holder; the shown methods set only returnValue, and only in getData.
	 */
	public static class Output {
		public String returnValue;
		public double latitude;
		public double longitude;
	}

	/**
	 * Prefixes joined with "_" and the coordinates to name per-location forecast files, e.g.
	 * "fh_45.75_21.22" and "fd_45.75_21.22".
	 */
	private static String FORECAST_HOURLY = "fh";
	private static String FORECAST_DAILY = "fd";
	
	/*PUBLIC METHODS*/
	public static Output getData(Input input){
		Output output = new Output();
		// Reads from the file named by the caller, unlike the other getters, which each use a
		// fixed file.
		SharedPreferences prefs = input.context.getSharedPreferences(input.preferencesName, Context.MODE_PRIVATE);
		// returnValue is null when the key has never been saved.
		output.returnValue = prefs.getString(input.key, null);
		return output;
	}

	public static Output saveData(Input input){
		Output output = new Output();
		// Writes to the fixed "sisteme_de_masura" file, the same one the measurement getters read.
		SharedPreferences prefs = input.context.getSharedPreferences("sisteme_de_masura", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString(input.key, input.value);
		prefEditor.commit();
		return output;
	}
	
	/**
	 * value1 is the key and value2 the stored string.
	 */
	public static void saveMeasurementsPrefs(Context context, String value1, String value2){
		SharedPreferences prefs = context.getSharedPreferences("sisteme_de_masura", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString(value1, value2);
		prefEditor.commit();

	}
	
	public static String getMeasurementsPrefs(Context context, String key){
		SharedPreferences prefs = context.getSharedPreferences("sisteme_de_masura", Context.MODE_PRIVATE);
		return prefs.getString(key, null);
	}
	
	/**
	 * The "current_location" file is also searched and cleared by deleteLocationsPrefs.
	 */
	public static void saveCurrentLocationPrefs(Context context, String value1, String value2){
		SharedPreferences prefs = context.getSharedPreferences("current_location", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString(value1, value2);
		prefEditor.commit();

	}
	
	public static String getCurrentLocationPrefs(Context context, String key){
		SharedPreferences prefs = context.getSharedPreferences("current_location", Context.MODE_PRIVATE);
		return prefs.getString(key, null);
	}
	
	public static boolean deleteCurrentLocationsPrefs(Context context){
		//delete all locations
		SharedPreferences prefs = context.getSharedPreferences("current_location", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		// Removes every entry in the file, so the result is true whether or not anything was
		// stored.
		prefEditor.clear();
		prefEditor.commit();
		return true;
	}
	
	public static void saveLocationsPrefs(Context context, String value1, String value2){
		SharedPreferences prefs = context.getSharedPreferences("locations", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString(value1, value2);
		prefEditor.commit();

	}
	
	/**
	 * The latitude and longitude strings must match, character for character, the text used when
	 * the per-location files were named. Otherwise other, possibly empty, files are cleared and
	 * the real ones stay.
	 */
	public static boolean deleteLocationsPrefs(Context context, String key, String latitude, String longitude){
		//delete solunar prefs
		SharedPreferences prefs2 = context.getSharedPreferences("Solunar_" + latitude + "_" + longitude, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor2 = prefs2.edit();
		prefEditor2.clear();
		prefEditor2.commit();

		//delete weather prefs
		SharedPreferences prefs3 = context.getSharedPreferences(FORECAST_HOURLY + "_" + latitude + "_" + longitude, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor3 = prefs3.edit();
		prefEditor3.clear();
		prefEditor3.commit();
		
		SharedPreferences prefs5 = context.getSharedPreferences(FORECAST_DAILY + "_" + latitude + "_" + longitude, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor5 = prefs5.edit();
		prefEditor5.clear();
		prefEditor5.commit();
		
		//delete key from locations
		SharedPreferences prefs = context.getSharedPreferences("locations", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		//delete current location if equal with this
		SharedPreferences prefs4 = context.getSharedPreferences("current_location", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor4 = prefs4.edit();
		// With no current location stored there is nothing to compare, so the loop is skipped.
		boolean isDbEmpty = prefs4.getAll().isEmpty();
	    if (!isDbEmpty) {
		    // Iterates a copy of the entries rather than the map returned by getAll.
		    final HashMap<String, ?> keys = new HashMap<String, Object>(prefs4.getAll());
		    String[] locationSplit;
		    for (Map.Entry<String,?> entry : keys.entrySet()){
		    	// The part before the first "_" is compared with key, e.g. stored
		    	// "Home_45.75_21.22" matches key "Home".
		    	locationSplit = (entry.getValue().toString()).split("_");
					
		    	if(locationSplit[0].equals(key)){
		    		// A match clears every entry in the current-location file, not only the
		    		// matching one.
		    		prefEditor4.clear();
					prefEditor4.commit();
		    	}
		    }
	    }
		prefEditor.remove(key);
		prefEditor.commit();
		return true;
	}
	
	public static String getLocationsPrefs(Context context, String key){
		SharedPreferences prefs = context.getSharedPreferences("locations", Context.MODE_PRIVATE);
		return prefs.getString(key, null);
	}
	
	public static void saveCurrentDatePrefs(Context context, String value1, String value2){
		SharedPreferences prefs = context.getSharedPreferences("current_date", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString(value1, value2);
		prefEditor.commit();

	}
	
	public static int getLaunchCountPrefs(Context context){
		SharedPreferences prefs = context.getSharedPreferences("launchCount", Context.MODE_PRIVATE);
		// Returns 0 before the counter has ever been saved.
		return prefs.getInt("launches", 0);
	}
	
	public static void saveLaunchCountPrefs(Context context){
		SharedPreferences prefs = context.getSharedPreferences("launchCount", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		// Read, add one, write back: a stored 3 becomes 4, and a first call stores 1.
		int launches = prefs.getInt("launches", 0);
		prefEditor.putInt("launches", launches + 1);
		prefEditor.commit();
	}
	
	public static String getCurrentDatePrefs(Context context, String key){
		SharedPreferences prefs = context.getSharedPreferences("current_date", Context.MODE_PRIVATE);
		return prefs.getString(key, null);
	}
}
