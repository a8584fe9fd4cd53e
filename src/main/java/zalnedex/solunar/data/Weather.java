/*
 * Caches weather forecasts per coordinate pair in Android SharedPreferences and answers
 * point-in-time queries from that cache. getData picks an hourly or daily store from how far the
 * requested time is from now, calls update to refresh both stores when needed, then finds the
 * stored entry nearest the requested time. update gates each refresh with a per-coordinate
 * timestamp in a shared settings store, downloads JSON through HttpClient, and turns it into
 * Output records with JsonHourParser or JsonDayParser. Entries are stored as millisecond-timestamp
 * keys mapped to underscore-joined strings, which getData splits back into an Output.
 */
package zalnedex.solunar.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weather {

    /**
     * Width of the forecast window, in days from today, inside which a failed lookup forces a
     * refresh.
     */
    private static int MAX_PREDICTION_DAYS = 14;
    /**
     * Prefixes of the last-refresh timestamp keys in the GLOBAL_SETTINGS store, completed with
     * "_latitude_longitude" so that each location keeps its own refresh times.
     */
    private static String STAMPTIME_HOUR_UPDATE = "shu";
    private static String STAMPTIME_DAY_UPDATE = "sdu";
    private static String GLOBAL_SETTINGS = "gs";
    /**
     * Prefixes of the per-location forecast store names; for latitude 45.5 and longitude 25.1 the
     * hourly store is "fh_45.5_25.1".
     */
    private static String FORECAST_HOURLY = "fh";
    private static String FORECAST_DAILY = "fd";
    /**
     * Both values fit in an int, since a day is 86,400,000 ms, below 2^31; divisions by DAY_MS
     * give whole UTC day numbers.
     */
    private final static int HOUR_MS = 1000 * 3600;
    private final static int DAY_MS = 24 * 1000 * 3600;


    /**
     * Query parameters for getData and update; context is needed for every SharedPreferences and
     * connectivity access.
     */
    public static class Input {
        public Context context;

        public String location;
        public int timeZone;
        public double latitude;
        public double longitude;

        /**
         * Passed straight to GregorianCalendar, so month is zero-based (January is 0) and the time
         * is read in the device's default time zone.
         */
        public int year;
        public int month;
        public int day;
        public int hour;
        public int min;
    }

    /**
     * One forecast point; condition holds the "icon" code of the first element of the JSON
     * "weather" array.
     */
    public static class Output {
        public float temperature;
        public String condition;
        public float windSpeed;
        public float windDegrees;
        /**
         * Epoch milliseconds, also used as the store key for this entry.
         */
        public long time;
    }


    /**
     * Returns the cached entry nearest the requested time, or null when no stored entry lies
     * within one day of it, so callers must handle null.
     */
    public static Output getData(Input input) {
        long inputTimeMs = getDateToMilliseconds(input.year, input.month, input.day, input.hour, input.min);
        long crtTimeMs = System.currentTimeMillis();
        Map.Entry<String, ?> outputEntry = null; // it will contain the entry that match the input time

        // With today as UTC day D, an input on day D+2 gives D+1 < D+2, so it is more than one day
        // ahead; D+1 does not qualify. An input on day D-2 is in the past, but D-1 is not, so
        // yesterday through tomorrow use the hourly store.
        boolean isMoreThanOneDay = (crtTimeMs / (DAY_MS) + 1 < inputTimeMs / (DAY_MS));
        boolean isInThePast = (inputTimeMs / (DAY_MS) + 1 < crtTimeMs / (DAY_MS));

    /*
        Read the corresponding db (hourly or daily)
        If db is empty or time is not in the past update the data
     */
        SharedPreferences db = input.context.getSharedPreferences((isMoreThanOneDay || isInThePast ? FORECAST_DAILY : FORECAST_HOURLY) + "_" + input.latitude + "_" + input.longitude, Context.MODE_PRIVATE);
        boolean isDbEmpty = db.getAll().isEmpty();
        // Past queries are served from whatever is cached unless the store is empty; update itself
        // refreshes nothing unless its time gates have expired.
        if (isDbEmpty || !isInThePast) {
            update(input);
        }

        // Search for prev and next key that matches the time input
        Map.Entry<String, ?> prevEntry = null;
        Map.Entry<String, ?> nextEntry = null;
        // Using TreeMap to sort the data by date
        TreeMap<String, ?> keys = new TreeMap<>(db.getAll());

        // read all keys. The output should contain prev and next that and the index
        for (Map.Entry<String, ?> entry : keys.entrySet()) {
            // Get keys that contain the time from input
            if (Long.valueOf(entry.getKey()) > inputTimeMs) {   // if found an entry key greater than the timeInput stop searching
                nextEntry = entry;
                break;
            } else {                   // keep searching if key is less than timeInput
                prevEntry = entry;
            }
        }
        // if a prev or next is found test if they are within one day.
        if (prevEntry != null || nextEntry != null) {
            // A neighbour a full day or more away counts as missing. With input 10:00, prev at
            // 09:00 and next at 12:00, the differences are 1 h and 2 h, so prev is chosen.
            long diffWithPrev = prevEntry == null ? Long.MAX_VALUE : inputTimeMs - Long.valueOf(prevEntry.getKey());
            if (diffWithPrev / DAY_MS >= 1) {
                diffWithPrev = Long.MAX_VALUE;
            }
            long diffWithNext = nextEntry == null ? Long.MAX_VALUE : Long.valueOf(nextEntry.getKey()) - inputTimeMs;
            if (diffWithNext / DAY_MS >= 1) {
                diffWithNext = Long.MAX_VALUE;
            }
            // On a tie the earlier entry wins; when both differences are MAX_VALUE the output
            // stays null.
            if (diffWithPrev <= diffWithNext)
                outputEntry = diffWithPrev != Long.MAX_VALUE ? prevEntry : null;
            else
                outputEntry = diffWithNext != Long.MAX_VALUE ? nextEntry : null;
        }

        // if no key match and the input day is within the prediction range, force an update
        boolean forceUpdate = outputEntry == null && // there is no match with the input parameter
                (inputTimeMs / DAY_MS >= (crtTimeMs / DAY_MS) - 1 && inputTimeMs / DAY_MS < ((crtTimeMs / DAY_MS) + MAX_PREDICTION_DAYS));

        //As a convention the outputEntry receive the best match.
        //Needs data update (no prev and next found) or no match within the prediction range
        if ((prevEntry == null && nextEntry == null) || forceUpdate) {
            //needs to update data
            update(input);
            //scan the keys again up to the input time
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                if (Long.valueOf(entry.getKey()) > inputTimeMs) {   // if found an entry key greater than the timeInput stop searching
                    break;
                }
            }
        }

        //create data for output
        Output output = null;
        if (outputEntry != null) {
            // The token order is condition, temperature, wind degrees, wind speed, the same order
            // in which both update methods join the value.
            String[] tokens = outputEntry.getValue().toString().split("_");
            output = new Output();
            output.condition = tokens[0];
            output.temperature = Float.parseFloat(tokens[1]);
            output.windSpeed = Float.parseFloat(tokens[3]);
            output.windDegrees = Float.parseFloat(tokens[2]);
            output.time = Long.parseLong(outputEntry.getKey());
        }
        return output;
    }


    /**
     * Without an active connection nothing is refreshed and the cached stores are left untouched;
     * otherwise both stores for the coordinates are refreshed, each behind its own time gate.
     */
    public static void update(Input input) {
        // update hourly and daily data if a connection is available
        if (checkDataConnection(input.context)) {
            SharedPreferences db = input.context.getSharedPreferences(FORECAST_HOURLY + "_" + input.latitude + "_" + input.longitude, Context.MODE_PRIVATE);
            updateHourlyData(db, input);
            db = input.context.getSharedPreferences(FORECAST_DAILY + "_" + input.latitude + "_" + input.longitude, Context.MODE_PRIVATE);
            updateDailyData(db, input);
        }
    }

    /**
     * Replaces the whole hourly store for the location with a fresh download, at most once per
     * hour.
     */
    public static void updateHourlyData(SharedPreferences db, Input input) {
        //decide if you need to update
        long crtTimeMs = System.currentTimeMillis();
        // get the prev update
        SharedPreferences dbs = input.context.getSharedPreferences(GLOBAL_SETTINGS, Context.MODE_PRIVATE);
        // A missing timestamp reads as 0, so the first call for a location always downloads.
        long updateMs = dbs.getLong(STAMPTIME_HOUR_UPDATE + "_" + input.latitude + "_" + input.longitude, 0);
        // If at least one hour passed since the last update, make a database update
        if (crtTimeMs >= updateMs + HOUR_MS) {
            try {
                HttpClient httpClient = new HttpClient();
                String data = httpClient.getWeatherHourData("", input.latitude, input.longitude);
                // The parser returns null only when the download returned null, which is how a
                // failed request keeps the current data.
                ArrayList<Output> weatherObjects = JsonHourParser.getWeatherHourObjects(data);
                // no data received, keep the current db
                if (weatherObjects == null) {
                    return;
                }
                // save the data in the db
                SharedPreferences.Editor editor = db.edit();
                // The clear is committed by itself first, so earlier hourly keys do not survive
                // next to the new ones.
                editor.clear();
                editor.commit();
                for (int i = 0; i < weatherObjects.size(); i++) {
                    Output output = weatherObjects.get(i);
                    // The value format "condition_temperature_windDegrees_windSpeed" is what
                    // getData splits on "_".
                    editor.putString(String.valueOf(output.time), output.condition + "_" + output.temperature + "_" + output.windDegrees + "_" + output.windSpeed);
                }
                editor.commit();
                SharedPreferences.Editor editorStamp = dbs.edit();
                // The timestamp is written only after the data is saved, so a failed download or
                // parse is retried on the next call.
                editorStamp.putLong(STAMPTIME_HOUR_UPDATE + "_" + input.latitude + "_" + input.longitude, crtTimeMs);
                editorStamp.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Merges a fresh daily download into the location's daily store at most once per day; unlike
     * the hourly store it is not cleared, so entries accumulate until they age out.
     */
    public static void updateDailyData(SharedPreferences db, Input input) {
        SharedPreferences.Editor editor = db.edit();

        long crtTimeMs = System.currentTimeMillis();
        // get the prev update
        SharedPreferences dbs = input.context.getSharedPreferences(GLOBAL_SETTINGS, Context.MODE_PRIVATE);
        long updateMs = dbs.getLong(STAMPTIME_DAY_UPDATE + "_" + input.latitude + "_" + input.longitude, 0);
        // If at least one day passed since the last update, make a database update
        if (crtTimeMs >= updateMs + DAY_MS) {
            try {
                HttpClient httpClient = new HttpClient();
                String data = httpClient.getWeatherDayData(input.latitude, input.longitude);
                // no data received, keep the current db
                if (data == null) {
                    return;
                }
                // The result may be a partial list when an item is missing a field that the parser
                // does not guard.
                ArrayList<Output> weatherObjects = JsonDayParser.getWeatherDayObjects(data);
                // save the data in the db
                // remove old data from db
                for (Map.Entry<String, ?> entry : db.getAll().entrySet()) {
                    //remove entries older than 30 days
                    if (Long.valueOf(entry.getKey()) / DAY_MS + 30 < crtTimeMs / DAY_MS) {
                        editor.remove(entry.getKey());
                    }
                }
                editor.commit();
                for (int i = 0; i < weatherObjects.size(); i++) {
                    Output output = weatherObjects.get(i);
                    // A new entry with an existing timestamp overwrites the stored value.
                    editor.putString(String.valueOf(output.time), output.condition + "_" + output.temperature + "_" + output.windDegrees + "_" + output.windSpeed);
                }
                editor.commit();
                SharedPreferences.Editor editorStamp = dbs.edit();
                editorStamp.putLong(STAMPTIME_DAY_UPDATE + "_" + input.latitude + "_" + input.longitude, crtTimeMs);
                editorStamp.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats epoch milliseconds with the given pattern in the default locale and time zone.
     */
    public static String getMillisecondsToDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        DateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Takes the epoch milliseconds as a decimal string, as stored in the keys, and returns the day
     * of the month in the default time zone; a non-numeric string throws NumberFormatException.
     */
    public static int getMillisecondsToDay(String milliSeconds) {
        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(milliSeconds));

        // Return day of month.
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns the hour of day from 0 to 23 in the default time zone.
     */
    public static int getMillisecondsToHour(String milliSeconds) {
        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(milliSeconds));

        // Return hour of day.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Returns 0 when the text does not match the pattern, so 0 cannot be told apart from the epoch
     * itself.
     */
    public static Long getDateToMilliseconds(String date, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        long timeInMilliseconds = 0;
        try {
            Date mDate = sdf.parse(date);
            timeInMilliseconds = mDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeInMilliseconds;
    }

    public static Long getDateToMilliseconds(int year, int month, int day, int hour, int min) {
        // Seconds and milliseconds are zero; the month is zero-based.
        Calendar date = new GregorianCalendar(year, month, day, hour, min);
        return date.getTimeInMillis();
    }

    /**
     * Uses a separate "lastRequestTime" store, independent of the forecast refresh stamps.
     */
    public static void saveLastRequestTime(Context context, String key, long value) {
        SharedPreferences db = context.getSharedPreferences("lastRequestTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = db.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static long getLastRequestTime(Context context, String key) {
        SharedPreferences db = context.getSharedPreferences("lastRequestTime", Context.MODE_PRIVATE);
        // Returns 0 for a key never saved.
        return db.getLong(key, 0);
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean checkDataConnection(Context context) {
        ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }


    /**
     * Blocking GET helper that returns the response body as a string, or null on any failure.
     */
    public static class HttpClient {

        private static String HOUR_URL = "http://api.openweathermap.org/data/2.5/forecast?APPID=YOUR_OPENWEATHERMAP_APPID&";
        private static String DAY_URL = "http://api.openweathermap.org/data/2.5/forecast/daily?APPID=YOUR_OPENWEATHERMAP_APPID&";
        private String getData(String location, double latitude, double longitude, String baseUrl) {
            String result = null;
            String url = null;
            // The base URL is compared by reference, so only the two constants select a query; any
            // other string leaves url null and the method returns null.
            if (baseUrl == HOUR_URL) {
                url = baseUrl + (location == null ? "lat=" + latitude + "&lon=" + longitude : "q=" + location);
            } else if (baseUrl == DAY_URL) {
                // A coordinate request asks for 14 daily entries, the same count as
                // MAX_PREDICTION_DAYS.
                url = baseUrl + (location == null ? "lat=" + latitude + "&lon=" + longitude + "&cnt=14&mode=json" : "id=" + location);
            }
            if (url != null) {
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    connection.setDoOutput(false);
                    connection.connect();

                    StringBuffer buffer = new StringBuffer();
                    // Any exception here, including an error status from the server, skips to the
                    // catch and leaves result null.
                    inputStream = connection.getInputStream();

                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                    String line = null;

                    while ((line = br.readLine()) != null) {
                        // Line breaks are rebuilt as CRLF; this does not affect JSON parsing.
                        buffer.append(line + "\r\n");
                    }

                    inputStream.close();
                    connection.disconnect();
                    result = buffer.toString();

                } catch (Throwable t) {
                    // Every Throwable is caught, so callers see only a null result, never an
                    // exception.
                    t.printStackTrace();
                } finally {
                    // The stream and connection are released a second time here because the catch
                    // path skips the first release; failures while closing are ignored.
                    try {
                        inputStream.close();
                    } catch (Throwable t) {
                    }
                    try {
                        connection.disconnect();
                    } catch (Throwable t) {
                    }
                }

            }
            return result;
        }

        public String getWeatherDayData(String location) {
            return getData(location, 0, 0, DAY_URL);
        }

        public String getWeatherDayData(double latitude, double longitude) {
            return getData(null, latitude, longitude, DAY_URL);
        }

        public String getWeatherHourData(String location) {
            return getData(location, 0, 0, HOUR_URL);
        }

        /**
         * The location argument is not used, and the query always goes by coordinates.
         */
        public String getWeatherHourData(String location, double latitude, double longitude) {
            return getData(null, latitude, longitude, HOUR_URL);
        }
    }



    /**
     * Turns an hourly forecast response into Output records, one per element of "list".
     */
    public static class JsonHourParser {

        /**
         * Returns null for null data. A per-item field failure leaves that field at its default, 0
         * or null, and the item is still added.
         */
        public static ArrayList<Output> getWeatherHourObjects(String data) throws JSONException {
            ArrayList<String> errors = new ArrayList<String>();
            ArrayList<Output> weatherObjects = new ArrayList<Output>();
            JSONArray weatherArray;

            if (data != null) {
                JSONObject root = new JSONObject(data);
                try {
                    JSONArray list = root.getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        Output weather = new Output();
                        JSONObject item = list.getJSONObject(i);
                        // A missing "weather" array is not caught per item, so it ends the loop
                        // and returns the items parsed so far.
                        weatherArray = item.getJSONArray("weather");
                        try {
                            // The JSON "dt" is in seconds; multiplying by 1000 matches the
                            // millisecond keys.
                            weather.time = getLong("dt", item) * 1000;
                        } catch (JSONException e) {
                            errors.add("time of object[" + i + "] error");
                        }
                        try {
                            JSONObject weatherObj = weatherArray.getJSONObject(0);
                            weather.condition = getString("icon", weatherObj);
                        } catch (JSONException e) {
                            errors.add("weather object[" + i + "] error");
                        }
                        try {
                            JSONObject jObjMain = getObject("main", item);
                            weather.temperature = getFloat("temp", jObjMain);
                        } catch (JSONException e) {
                            errors.add("get temperature object[" + i + "] error");
                        }
                        try {
                            JSONObject jObjWind = getObject("wind", item);
                            weather.windSpeed = getFloat("speed", jObjWind);
                            weather.windDegrees = getFloat("deg", jObjWind);
                        } catch (JSONException e) {
                            errors.add("get wind object[" + i + "] error");
                        }
                        weatherObjects.add(weather);
                    }
                } catch (JSONException e) {
                    // A missing "list" yields an empty list rather than null.
                    errors.add("weather list error");
                }
            } else {
                weatherObjects = null;
            }

            return weatherObjects;
        }

        private static JSONObject getObject(String tagName, JSONObject jObj) throws JSONException {
            return jObj.getJSONObject(tagName);
        }

        private static String getString(String tagName, JSONObject jObj) throws JSONException {
            return jObj.getString(tagName);
        }

        private static float getFloat(String tagName, JSONObject jObj) throws JSONException {
            return (float) jObj.getDouble(tagName);
        }

        private static long getLong(String tagName, JSONObject jObj) throws JSONException {
            return jObj.getLong(tagName);
        }

        private static int getInt(String tagName, JSONObject jObj) throws JSONException {
            return jObj.getInt(tagName);
        }

        private static double getDouble(String tagName, JSONObject jObj) throws JSONException {
            return jObj.getInt(tagName);
        }
    }

    /**
     * Turns a daily forecast response into Output records, one per element of "list".
     */
    public static class JsonDayParser {

        public static ArrayList<Output> getWeatherDayObjects(String data) throws JSONException {
            ArrayList<String> errors = new ArrayList<String>();
            ArrayList<Output> weatherObjects = new ArrayList<Output>();
            JSONArray weatherArray;

            // Callers check for null data before calling.
            JSONObject root = new JSONObject(data);
            try {
                JSONArray list = root.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    Output weather = new Output();
                    JSONObject item = list.getJSONObject(i);
                    try {
                        JSONObject tempObj = item.getJSONObject("temp");
                        // The daytime value of the "temp" object is used as the day's temperature.
                        weather.temperature = getFloat("day", tempObj);
                    } catch (JSONException e) {
                        errors.add("temperature object[" + i + "] error");
                    }
                    weatherArray = item.getJSONArray("weather");
                    try {
                        weather.time = item.getLong("dt");
                    } catch (JSONException e) {
                        errors.add("time of object[" + i + "] error");
                    }
                    // These reads are not wrapped per item, so a missing "deg", "speed" or "dt"
                    // ends the loop and returns only the items before it.
                    weather.windDegrees = getFloat("deg", item);
                    weather.windSpeed = getFloat("speed", item);
                    // This scaled read replaces the unscaled value set above, so the stored time
                    // is in milliseconds.
                    weather.time = getLong("dt", item) * 1000;
                    try {
                        JSONObject weatherObj = weatherArray.getJSONObject(0);
                        weather.condition = getString("icon", weatherObj);
                    } catch (JSONException e) {
                        errors.add("condition object[" + i + "] error");
                    }
                    weatherObjects.add(weather);
                }
            } catch (JSONException e) {
                errors.add("weather list error");
            }

            // Never null; the list may be empty or shorter than "list" after an error.
            return weatherObjects;
        }

        private static JSONObject getObject(String tagName, JSONObject jObj) throws JSONException {
            return jObj.getJSONObject(tagName);
        }

        private static String getString(String tagName, JSONObject jObj) throws JSONException {
            return jObj.getString(tagName);
        }

        private static float getFloat(String tagName, JSONObject jObj) throws JSONException {
            return (float) jObj.getDouble(tagName);
        }

        private static long getLong(String tagName, JSONObject jObj) throws JSONException {
            return jObj.getLong(tagName);
        }

        private static int getInt(String tagName, JSONObject jObj) throws JSONException {
            return jObj.getInt(tagName);
        }

        private static double getDouble(String tagName, JSONObject jObj) throws JSONException {
            return jObj.getInt(tagName);
        }
    }

}
