/*
 * Shows a one-day panel for the current location with weather, sun and moon times and an activity
 * graph, and lets the user step one day back or forward. onCreate turns the saved unit preferences
 * into conversion values and unit suffixes, stores the start date from the intent under the
 * "currentDate" preference, and then calls refreshOverlay. refreshOverlay reads that preference,
 * shifts it by a day when asked, saves it back and starts two background tasks: one fetches
 * weather and the other computes solunar data. Both tasks make the header arrows unclickable in
 * onPreExecute and restore them in onPostExecute when their result is non-null.
 */
package zalnedex.solunar.frontend.ro;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import zalnedex.solunar.data.Preferences;
import zalnedex.solunar.data.Solunar2;
import zalnedex.solunar.data.Utils;
import zalnedex.solunar.data.Weather;
import zalnedex.solunar.frontend.ro.views.OverlayGraphHoursView;
import zalnedex.solunar.frontend.ro.views.OverlayGraphView;

/**
 * Keeps the displayed date in preferences rather than in a field, so each refresh starts from the
 * last saved date.
 */
public class OverlayActivity extends Activity {
    
    /**
     * Values for refreshOverlay's second argument; CURRENT_DATE matches neither shift branch, so
     * it redraws the saved date unchanged.
     */
    public static final int PREVIOUS_DATE = 0;
    public static final int NEXT_DATE = 1;
    public static final int CURRENT_DATE = 2;
    
    /**
     * String resources indexed by Calendar.MONTH, which is zero-based: index 0 is January and
     * index 11 is December.
     */
    final int[] months  = {R.string.january,R.string.february,R.string.march,
                           R.string.april,R.string.may,R.string.june,
                           R.string.july,R.string.august,R.string.september,
                           R.string.october,R.string.november,
                           R.string.december};
    
    // index 0: conversion value (or "fahrenheit"), index 1: unit suffix
    private ArrayList<String> temperatureDisplay = new ArrayList<String>();
    // index 0: multiplier applied to the wind speed, index 1: unit suffix
    private ArrayList<String> windDisplay = new ArrayList<String>();
    
    /**
     * Wind direction labels in 45-degree steps starting at 0 degrees. The ninth entry repeats the
     * first so that bearings rounding up to 360 still get a label: 350 degrees gives (350 + 22.5)
     * / 45 = 8.27, which is index 8.
     */
    final int[] directions = { R.string.S, R.string.SW, R.string.W, R.string.NW, R.string.N,
            R.string.NE, R.string.E,R.string.SE, R.string.S };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overlayer_activity_layout);
        
        // Unit preferences can be unset on first launch. A null is replaced by a default that is
        // saved and then read back, so this screen uses the value now held in the store.
        String temperaturePrefs = Preferences.getMeasurementsPrefs(OverlayActivity.this, "temperatura");
        String windPrefs = Preferences.getMeasurementsPrefs(OverlayActivity.this, "viteza_vantului");
        
        if(temperaturePrefs == null ){
            Preferences.saveMeasurementsPrefs(OverlayActivity.this, "temperatura", "celsius");
            temperaturePrefs = Preferences.getMeasurementsPrefs(OverlayActivity.this, "temperatura");
        }
        if(windPrefs == null){
            Preferences.saveMeasurementsPrefs(OverlayActivity.this, "viteza_vantului", "metric");
            windPrefs = Preferences.getMeasurementsPrefs(OverlayActivity.this, "viteza_vantului");
        }
        
        // Any temperature preference other than "celsius" selects Fahrenheit. For Celsius, the
        // stored number is the offset that the weather task subtracts from the fetched
        // temperature, which both formulas treat as kelvin.
        if(temperaturePrefs.equals("celsius")){
            temperatureDisplay.add("273.15");
            temperatureDisplay.add(" \u2103");
        }else{
            temperatureDisplay.add("fahrenheit");
            temperatureDisplay.add(" \u2109");
        }
        
        // The first entry multiplies the fetched wind speed. For example, 3.6 turns 5 units into
        // 18 km/h. "us" and "imperial" both use factor 1 and show the raw value.
        if(windPrefs.equals("metric")){
            windDisplay.add("3.6");
            windDisplay.add(" km/h");
        }else
        if(windPrefs.equals("us")){
            windDisplay.add("1");
            windDisplay.add(" mps");
        }else
        if(windPrefs.equals("imperial")){
            windDisplay.add("1");
            windDisplay.add(" mps");
        }
        
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        
        // The intent must carry a "date" string array of year, month and day. Calendar.set treats
        // the middle value as zero-based, so a middle value of "0" means January.
        Bundle extras = getIntent().getExtras();
        String date[] = extras.getStringArray("date");
        calendar.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) , Integer.parseInt(date[2]));
        // Written in the same year_month_day form that refreshOverlay writes, with the month still
        // zero-based, because refreshOverlay reads its starting date only from this preference.
        String currentDate = date[0]+"_"+date[1]+"_"+date[2];
        
        Preferences.saveCurrentDatePrefs(OverlayActivity.this, "currentDate", currentDate);
        
        final TextView locationText = (TextView) findViewById(R.id.overlay_panel_location_text);
        locationText.setText(SolunarApp.getCurrentLocation());
        
        // Draws the date that was just saved, without shifting it.
        refreshOverlay("",CURRENT_DATE);

    }
    
    @Override
    protected void onStart(){
        super.onStart();
        
    }
    
    /**
     * Moves the saved date one day back for PREVIOUS_DATE or forward for NEXT_DATE and saves the
     * moved date before any loading starts, so repeated taps keep stepping from the newest date.
     * It then shows that date and starts both loads.
     */
    public void refreshOverlay(String date, final int value){
        
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Depends on onCreate having already stored "currentDate"; the split gives year,
        // zero-based month and day.
        String currentDate = Preferences.getCurrentDatePrefs(OverlayActivity.this, "currentDate");
        String[] splitDate = currentDate.split("_");
        calendar.set(Integer.parseInt(splitDate[0]), Integer.parseInt(splitDate[1]) , Integer.parseInt(splitDate[2]));
        
        
        if(value == PREVIOUS_DATE){
            
            // On the first of a month it steps back a month and jumps to that month's last day, so
            // 1 March becomes February 28 or 29 depending on the year. Otherwise it subtracts one
            // day.
            if (calendar.getActualMinimum(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)){
            
                calendar.add(Calendar.MONTH, -1);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                
            }else{
            
                calendar.add(Calendar.DATE, -1);
            
            }
            
            // The month is written zero-based, matching how it is parsed back at the top of this
            // method.
            String dateHolder = calendar.get(Calendar.YEAR)+"_"+calendar.get(Calendar.MONTH)+"_"+calendar.get(Calendar.DAY_OF_MONTH);
            
            Preferences.saveCurrentDatePrefs(OverlayActivity.this, "currentDate", dateHolder);
            
        }
        if(value == NEXT_DATE ){
            
            // On a month's last day it adds a month and resets to day 1. Adding the month first
            // can clamp the day, so 31 January becomes the end of February, but setting day 1 then
            // gives 1 February.
            if (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)){
            
                calendar.add(Calendar.MONTH, 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                
            }else{
            
                calendar.add(Calendar.DATE, 1);
            
            }
            
            String dateHolder = calendar.get(Calendar.YEAR)+"_"+calendar.get(Calendar.MONTH)+"_"+calendar.get(Calendar.DAY_OF_MONTH);
            
            Preferences.saveCurrentDatePrefs(OverlayActivity.this, "currentDate", dateHolder);
            
        }
        
        final TextView dateText = (TextView) findViewById(R.id.overlay_panel_date_textview);
        // The month name comes from the zero-based lookup, so Calendar.MONTH 2 shows
        // R.string.march between the day and the year.
        dateText.setText(calendar.get(Calendar.DAY_OF_MONTH)+" "+getResources().getString(months[calendar.get(Calendar.MONTH)])+" "+calendar.get(Calendar.YEAR));
        
        // The weather input gets the zero-based month and a time of midnight, while the solunar
        // input below gets month + 1.
        Weather.Input input = new Weather.Input();
        
        input.context = OverlayActivity.this;
        input.day = calendar.get(Calendar.DAY_OF_MONTH);
        input.month = calendar.get(Calendar.MONTH);
        input.year = calendar.get(Calendar.YEAR);
        input.hour = 0;
        input.min = 0;
        input.latitude = SolunarApp.getCurrentLatitude();
        input.longitude = SolunarApp.getCurrentLongitude();
        input.timeZone = SolunarApp.getCurrentTimezone();
        
        input.location = "";
               
        // A final copy lets the anonymous task read the input from its background method.
        final Weather.Input _weatherInput = input;
        
        new Async(){
        
            // These fields are initialised when the task object is created inside refreshOverlay
            // on the UI thread, so the view lookups finish before execute runs.
            RelativeLayout nextArrow = (RelativeLayout) findViewById(R.id.overlay_panel_header_button_right);
            RelativeLayout previousArrow = (RelativeLayout) findViewById(R.id.overlay_panel_header_button_left);
            
            // doInBackground writes this field and onPostExecute reads it. AsyncTask runs
            // onPostExecute on the UI thread after doInBackground returns, and no other
            // synchronisation is used.
            public Weather.Output weatherOutput = null;
            ImageView weatherCondition = (ImageView) findViewById(R.id.overlay_panel_weather_imageview);
            TextView weatherTemperature = (TextView) findViewById(R.id.overlay_panel_temperature_textview);
            ImageView windDirection = (ImageView) findViewById(R.id.overlay_panel_wind_direction_image);
            TextView windSpeed = (TextView) findViewById(R.id.overlay_panel_wind_speed_textview);
            ProgressBar loadingWeatherProgressBar = (ProgressBar) findViewById(R.id.overlay_panel_loading_weather);
            
            protected void onPreExecute() {
               
                // Swaps the footer for its loading variant while fetching.
                loadingWeatherProgressBar.setVisibility(View.VISIBLE);
                loadingWeatherProgressBar.setIndeterminate(true);
                
                LinearLayout linear = (LinearLayout) findViewById(R.id.overlay_panel_footer);
                linear.setVisibility(View.INVISIBLE);
                linear = (LinearLayout) findViewById(R.id.overlay_panel_footer_loading);
                linear.setVisibility(View.VISIBLE);
                
                // Both arrows are always toggled together, so checking one of them tells the state
                // of both.
                if(nextArrow.isClickable()){
                    nextArrow.setClickable(false);
                    previousArrow.setClickable(false);
                }
                                
                super.onPreExecute();
            };
            
            @Override
            public Void doInBackground(Void... arg0) {
                
                // Waits half a second before fetching. An interrupt only prints the stack trace,
                // and the fetch still runs.
                try {Thread.sleep(500);} catch(InterruptedException e) {e.printStackTrace();}
                // A null result is handled in onPostExecute by hiding the weather views.
                weatherOutput = Weather.getData(_weatherInput);
                return null;
            }
            
            @Override
            protected void onPostExecute(Void result) {
                
                if(weatherOutput != null){
                    
                    // Adding 22.5 before dividing by 45 rounds the bearing to the nearest
                    // 45-degree sector. For example, 100 degrees gives 122.5 / 45 = 2.72, which
                    // the cast turns into index 2.
                    int windInt = (int) ((weatherOutput.windDegrees + 22.5) / 45.0);
                    windSpeed.setText(SolunarApp.getContext().getResources().getString(directions[windInt % 16]) + " | " +
                            Math.round(Float.parseFloat(windDisplay.get(0))*weatherOutput.windSpeed) + windDisplay.get(1));
                    
                    // matches takes a regular expression, but "fahrenheit" has no special
                    // characters, so it works as an exact comparison. For 293.15, this branch
                    // gives (293.15 - 273.15) * 1.8 + 32 = 68, and the Celsius branch subtracts
                    // the stored 273.15 to give 20.
                    if(temperatureDisplay.get(0).matches("fahrenheit")){
                        weatherTemperature.setText(Math.round((weatherOutput.temperature - 273.15) * 1.8 + 32) + temperatureDisplay.get(1));
                    }else{
                        weatherTemperature.setText(Math.round(weatherOutput.temperature - Float.parseFloat(temperatureDisplay.get(0))) + temperatureDisplay.get(1));
                    }
                    
                    windDirection.setRotation(weatherOutput.windDegrees);
                    windSpeed.setVisibility(View.VISIBLE);
                    weatherTemperature.setVisibility(View.VISIBLE);
                    windDirection.setVisibility(View.VISIBLE);
                    weatherCondition.setVisibility(View.VISIBLE);
                    
                    String setWeatherImage = weatherOutput.condition;
                    
                    // Each pair of codes that differ only in their last letter maps to one
                    // drawable, and 03 and 04 share the same cloud image. An unlisted code hides
                    // the icon instead of leaving the previous day's icon on screen.
                    if(setWeatherImage.matches("01d") || setWeatherImage.matches("01n")){
                        weatherCondition.setImageResource(R.drawable.weather_sun);
                    }else
                    if(setWeatherImage.matches("02d") || setWeatherImage.matches("02n")){
                        weatherCondition.setImageResource(R.drawable.weather_cloudy);
                    }else
                    if(setWeatherImage.matches("03d") || setWeatherImage.matches("03n")){
                        weatherCondition.setImageResource(R.drawable.weather_cloud);
                    }else
                    if(setWeatherImage.matches("04d") || setWeatherImage.matches("04n")){
                        weatherCondition.setImageResource(R.drawable.weather_cloud);
                    }else
                    if(setWeatherImage.matches("09d") || setWeatherImage.matches("09n")){
                        weatherCondition.setImageResource(R.drawable.weather_rain);
                    }else
                    if(setWeatherImage.matches("10d") || setWeatherImage.matches("10n")){
                        weatherCondition.setImageResource(R.drawable.weather_sunnyrain);
                    }else
                    if(setWeatherImage.matches("11d") || setWeatherImage.matches("11n")){
                        weatherCondition.setImageResource(R.drawable.weather_storm);
                    }else
                    if(setWeatherImage.matches("13d") || setWeatherImage.matches("13n")){
                        weatherCondition.setImageResource(R.drawable.weather_snow);
                    }else
                    if(setWeatherImage.matches("50d") || setWeatherImage.matches("50n")){
                        weatherCondition.setImageResource(R.drawable.weather_fog);
                    }else{
                        weatherCondition.setVisibility(View.INVISIBLE);
                    }
                    
                    // The weather task makes the arrows clickable again only after a non-null
                    // result.
                    if(!nextArrow.isClickable()){
                        nextArrow.setClickable(true);
                        previousArrow.setClickable(true);
                    }
                    
                    
                }else{
                    
                    // On a null result all weather views are hidden and the needle rotation is
                    // reset. The toast appears only when Utils reports no data connection.
                    windDirection.setRotation(0);
                    windSpeed.setVisibility(View.INVISIBLE);
                    weatherTemperature.setVisibility(View.INVISIBLE);
                    windDirection.setVisibility(View.INVISIBLE);
                    weatherCondition.setVisibility(View.INVISIBLE);
                    
                    if (Utils.checkDataConnection(OverlayActivity.this) == false){
                        Toast.makeText(OverlayActivity.this, "Please activate data connection to get weather", Toast.LENGTH_LONG).show();
                    }
                    
                }
                // Runs for both outcomes and undoes the footer swap made in onPreExecute.
                LinearLayout linear = (LinearLayout) findViewById(R.id.overlay_panel_footer);
                linear.setVisibility(View.VISIBLE);
                linear = (LinearLayout) findViewById(R.id.overlay_panel_footer_loading);
                linear.setVisibility(View.INVISIBLE);
                
                super.onPostExecute(result);
            }
        }.execute();
        
        // Solunar2 takes a one-based month, so Calendar.MONTH 2 is sent as 3.
        Solunar2.Input sinp = new Solunar2.Input();
        {
            sinp.context = OverlayActivity.this;
            sinp.day = calendar.get(Calendar.DAY_OF_MONTH);
            sinp.month = calendar.get(Calendar.MONTH)+1;
            sinp.year = calendar.get(Calendar.YEAR);
            sinp.timeZone = SolunarApp.getCurrentTimezone();
            sinp.latitude = SolunarApp.getCurrentLatitude();
            sinp.longitude = SolunarApp.getCurrentLongitude();
        }

        
        final Solunar2.Input _solunarInput = sinp;
        // Runs alongside the weather task without waiting for it, and each task restores the
        // arrows on its own.
        new Async() {
            
            RelativeLayout nextArrow = (RelativeLayout) findViewById(R.id.overlay_panel_header_button_right);
            RelativeLayout previousArrow = (RelativeLayout) findViewById(R.id.overlay_panel_header_button_left);
            
            public Solunar2.Output solunarOutput = null;
            TextView sunriseText = (TextView) findViewById(R.id.overlay_panel_sunrise_textview);
            TextView sunsetText = (TextView) findViewById(R.id.overlay_panel_sunset_textview);
            TextView moonriseText = (TextView) findViewById(R.id.overlay_panel_moonrise_textview);
            TextView moonsetText = (TextView) findViewById(R.id.overlay_panel_moonset_textview);
            TextView moonphaseText = (TextView) findViewById(R.id.overlay_panel_moonphase_textview);
            ImageView fishImageview = (ImageView) findViewById(R.id.overlay_panel_linear_graph_fish_imageview);
            OverlayGraphView graphView = (OverlayGraphView) findViewById(R.id.overlay_panel_graph);
            OverlayGraphHoursView graphHourView = (OverlayGraphHoursView) findViewById(R.id.overlay_panel_graph_hours);
            
            
            // Hides the sun and moon texts so the previous day's values are not on screen while
            // the new ones are computed.
            protected void onPreExecute() {
                
                if(nextArrow.isClickable()){
                    nextArrow.setClickable(false);
                    previousArrow.setClickable(false);
                }
                sunriseText.setVisibility(View.INVISIBLE);
                sunsetText.setVisibility(View.INVISIBLE);
                moonriseText.setVisibility(View.INVISIBLE);
                moonsetText.setVisibility(View.INVISIBLE);
                moonphaseText.setVisibility(View.INVISIBLE);
                
                super.onPreExecute();
            }

            @Override
            public Void doInBackground(Void... arg0) {
                // The solunar computation runs off the UI thread; a null result leaves the texts
                // hidden.
                solunarOutput = Solunar2.getData(_solunarInput);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
               
                
                int[] hourScales;
                final TextView locationText = (TextView) findViewById(R.id.overlay_panel_location_text);
                
                // On a null result the texts stay hidden, and the graph, fish image and arrows
                // keep whatever state they already had.
                if(solunarOutput != null){
                
                    sunriseText.setText(solunarOutput.sunrise);
                    sunsetText.setText(solunarOutput.sunset);
                    moonriseText.setText(solunarOutput.moonrise);
                    moonsetText.setText(solunarOutput.moonset);
                
                    // Phase strings are compared exactly and case-sensitively. A phase not in this
                    // list leaves the phase text from the previous day in place, although it is
                    // still made visible.
                    if(solunarOutput.moonPhase.equals("NEW")){
                        moonphaseText.setText(SolunarApp.getInstance().getResources().getString(R.string.phase_new));
                    }else if(solunarOutput.moonPhase.equals("FULL")){
                        moonphaseText.setText(SolunarApp.getInstance().getResources().getString(R.string.phase_full));
                    }else if(solunarOutput.moonPhase.equals("First Quarter")){
                        moonphaseText.setText(SolunarApp.getInstance().getResources().getString(R.string.phase_first_quarter));
                    }else if(solunarOutput.moonPhase.equals("Last Quarter")){
                        moonphaseText.setText(SolunarApp.getInstance().getResources().getString(R.string.phase_last_quarter));
                    }else if(solunarOutput.moonPhase.equals("waxing crescent")){
                        moonphaseText.setText(SolunarApp.getInstance().getResources().getString(R.string.phase_waxing_crescent));
                    }else if(solunarOutput.moonPhase.equals("waning crescent")){
                        moonphaseText.setText(SolunarApp.getInstance().getResources().getString(R.string.phase_waning_crescent));
                    }else if(solunarOutput.moonPhase.equals("waxing gibbous")){
                        moonphaseText.setText(SolunarApp.getInstance().getResources().getString(R.string.phase_waxing_gibbous));
                    }else if(solunarOutput.moonPhase.equals("waning gibbous")){
                        moonphaseText.setText(SolunarApp.getInstance().getResources().getString(R.string.phase_waning_gibbous));
                    }else if(solunarOutput.moonPhase.equals("")){
                        moonphaseText.setText(SolunarApp.getInstance().getResources().getString(R.string.phase_unknown));
                    }

                    sunriseText.setVisibility(View.VISIBLE);
                    sunsetText.setVisibility(View.VISIBLE);
                    moonriseText.setVisibility(View.VISIBLE);
                    moonsetText.setVisibility(View.VISIBLE);
                    moonphaseText.setVisibility(View.VISIBLE);
                    
                    // A dayscale of 0 hides the fish image but keeps any location colour set on an
                    // earlier day. 1 and 2 use the red colour resource, 3 yellow, and 4 and 5
                    // green. Any other value changes neither the image nor the colour.
                    if(solunarOutput.dayscale == 0){
                        
                        fishImageview.setVisibility(View.INVISIBLE);
                        
                    }else
                    if(solunarOutput.dayscale == 1){
                        fishImageview.setVisibility(View.VISIBLE);
                        fishImageview.setImageResource(R.drawable.peste1);
                        locationText.setTextColor(getResources().getColor(R.color.color_solunar_grid_red));
                        
                    }else
                    if(solunarOutput.dayscale == 2){
                        fishImageview.setVisibility(View.VISIBLE);
                        fishImageview.setImageResource(R.drawable.pesti2);
                        locationText.setTextColor(getResources().getColor(R.color.color_solunar_grid_red));
                        
                    }else
                    if(solunarOutput.dayscale == 3){
                        fishImageview.setVisibility(View.VISIBLE);
                        fishImageview.setImageResource(R.drawable.pesti3);
                        locationText.setTextColor(getResources().getColor(R.color.color_solunar_grid_yellow));
                        
                    }else
                    if(solunarOutput.dayscale == 4){
                        fishImageview.setVisibility(View.VISIBLE);
                        fishImageview.setImageResource(R.drawable.pesti4);
                        locationText.setTextColor(getResources().getColor(R.color.color_solunar_grid_green));
                        
                    }else
                    if(solunarOutput.dayscale == 5){
                        fishImageview.setVisibility(View.VISIBLE);
                        fishImageview.setImageResource(R.drawable.pesti5);
                        locationText.setTextColor(getResources().getColor(R.color.color_solunar_grid_green));
                        
                    }
                    
                    // The same {1, 2, 3} array is passed to the graph on every refresh, together
                    // with the whole solunar result.
                    hourScales= new int[]{1,2,3};
                
                    graphView.update(OverlayActivity.this, hourScales, solunarOutput);
                    // The hours strip receives only the dayscale, not the full result.
                    graphHourView.updateHours(OverlayActivity.this, solunarOutput.dayscale);
                    
                    if(nextArrow.isClickable() == false){
                        nextArrow.setClickable(true);
                        previousArrow.setClickable(true);
                    }
                
                }
                
                super.onPostExecute(result);
               
                
            }
        }.execute();
        
    }
    
    /**
     * Base task whose doInBackground does nothing and returns null, so the anonymous subclasses in
     * refreshOverlay override only the hooks they need. All three Void type arguments mean no
     * parameters, progress or result values are passed.
     */
    public static class Async extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

    }
    
    /**
     * Dispatches clicks by view id: left steps back, right steps forward, and any other id has no
     * effect. Cancel calls the base onBackPressed, which finishes the activity unless a subclass
     * changes that behaviour.
     */
    public void overlayClick(View v){
        
        switch (v.getId()) {
        
            case R.id.overlay_panel_header_button_left:{
               refreshOverlay("",PREVIOUS_DATE);}
               break;

            case R.id.overlay_panel_header_button_right:
              refreshOverlay("",NEXT_DATE);
              break;
            
            case R.id.overlay_panel_button_cancel:
                super.onBackPressed();
                break;
        
        }
        
    }

}
