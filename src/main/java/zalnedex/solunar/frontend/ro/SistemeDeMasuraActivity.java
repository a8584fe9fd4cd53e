/*
 * Shows and stores the user's unit choices: celsius or fahrenheit under the "temperatura" key, and
 * metric, imperial or us under "viteza_vantului". onCreate styles the labels, adds a banner ad
 * unless the no-ads purchase is recorded, writes a default for any unset choice, and marks the
 * stored choices with check images. menuClick then saves a tapped choice through Preferences and
 * moves the check image to it. The image views are fields because both onCreate and menuClick
 * toggle them.
 */
package zalnedex.solunar.frontend.ro;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalnedex.solunar.data.Preferences;

public class SistemeDeMasuraActivity extends Activity {
	
	ImageView celsiusImageView, fahrenheitImageView;
	ImageView metricImageView, imperialImageView, usImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sisteme_de_masura_layout);
		
		celsiusImageView = (ImageView) findViewById(R.id.sisteme_de_masura_celsius_imageview);
		fahrenheitImageView = (ImageView) findViewById(R.id.sisteme_de_masura_fahrenheit_imageview);
		
		metricImageView = (ImageView) findViewById(R.id.sisteme_de_masura_metric_imageview);
		imperialImageView = (ImageView) findViewById(R.id.sisteme_de_masura_imperial_imageview);
		usImageView = (ImageView) findViewById(R.id.sisteme_de_masura_us_imageview);
		
		TextView temperaturaText = (TextView) findViewById(R.id.sisteme_de_masura_temperatura_textview);
		TextView celsiusText = (TextView) findViewById(R.id.sisteme_de_masura_celsius_textview);
		TextView fahrenheitText = (TextView) findViewById(R.id.sisteme_de_masura_fahrenheit_textview);
		
		TextView metricText = (TextView) findViewById(R.id.sisteme_de_masura_metric_textview);
		TextView imperialText = (TextView) findViewById(R.id.sisteme_de_masura_imperial_textview);
		TextView usText = (TextView) findViewById(R.id.sisteme_de_masura_us_textview);
		
		TextView vitezaVantului = (TextView) findViewById(R.id.sisteme_de_masura_viteza_vantului_textview);
		
		// The same Roboto-Condensed asset font is applied to every label on the screen.
		Typeface robotoCondensed = Typeface.createFromAsset(this.getAssets(), "Roboto-Condensed.ttf");
		
		temperaturaText.setTypeface(robotoCondensed);
		celsiusText.setTypeface(robotoCondensed);
		fahrenheitText.setTypeface(robotoCondensed);
		metricText.setTypeface(robotoCondensed);
		imperialText.setTypeface(robotoCondensed);
		usText.setTypeface(robotoCondensed);
		vitezaVantului.setTypeface(robotoCondensed);
		
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.sisteme_de_masura_iAD_layout);
		
		// SolunarApp.createAds adds a banner only while this layout is still empty.
		if(!SolunarApp.checkNoAdsPurchased(this)){
			SolunarApp.createAds(this, linearLayout);
		}

		String temperaturePrefs = Preferences.getMeasurementsPrefs(this, "temperatura");
		String windPrefs = Preferences.getMeasurementsPrefs(this, "viteza_vantului");
		
		// On first run, an unset choice is saved as the default and then read back through
		// Preferences before the checks below.
		if(temperaturePrefs == null){
			Preferences.saveMeasurementsPrefs(this, "temperatura", "celsius");
			temperaturePrefs = Preferences.getMeasurementsPrefs(this, "temperatura");
		}
		if(windPrefs == null){
			Preferences.saveMeasurementsPrefs(this, "viteza_vantului", "metric");
			windPrefs = Preferences.getMeasurementsPrefs(this, "viteza_vantului");
		}
		
		// matches tests the whole string against a regular expression, and these literal patterns
		// behave like equals. A stored value outside the known ones leaves both images at their
		// layout visibility.
		if(temperaturePrefs.matches("celsius")){
			celsiusImageView.setVisibility(View.VISIBLE);
			fahrenheitImageView.setVisibility(View.INVISIBLE);
		}
		else if(temperaturePrefs.matches("fahrenheit")){
			celsiusImageView.setVisibility(View.INVISIBLE);
			fahrenheitImageView.setVisibility(View.VISIBLE);
		}
		
		// Exactly one of the three wind images is made visible. INVISIBLE keeps each hidden
		// image's space in the layout, unlike GONE.
		if(windPrefs.matches("metric")){
			metricImageView.setVisibility(View.VISIBLE);
			imperialImageView.setVisibility(View.INVISIBLE);
			usImageView.setVisibility(View.INVISIBLE);
		}
		else if(windPrefs.matches("imperial")){
			metricImageView.setVisibility(View.INVISIBLE);
			imperialImageView.setVisibility(View.VISIBLE);
			usImageView.setVisibility(View.INVISIBLE);
		}
		else if(windPrefs.matches("us")){
			metricImageView.setVisibility(View.INVISIBLE);
			imperialImageView.setVisibility(View.INVISIBLE);
			usImageView.setVisibility(View.VISIBLE);
		}
		
		
	}
	
	/**
	 * Both the left button and its label act as back, and any other id is ignored.
	 */
	public void actionBarClick(View v){
		
		switch (v.getId()) {
			case R.id.custom_action_bar_view_left_button:
				super.onBackPressed();
				break;
			case R.id.custom_action_bar_view_left_label_text:
				super.onBackPressed();
				break;
			default:
				break;
		}
		
	}
	
	public void checkOrChangeItem(){
		
	}
	
	/**
	 * Each case saves the tapped option at once and updates the same images onCreate set, so the
	 * screen matches the stored value without reloading.
	 */
	public void menuClick(View view) {

	    switch(view.getId()){

		    case R.id.sisteme_de_masura_celsius_layout:
		    	Preferences.saveMeasurementsPrefs(this, "temperatura", "celsius");
		    	
		    	celsiusImageView.setVisibility(View.VISIBLE);
		    	fahrenheitImageView.setVisibility(View.INVISIBLE);
		    	
		    	break;
		    case R.id.sisteme_de_masura_fahrenheit_layout:
		    	Preferences.saveMeasurementsPrefs(this, "temperatura", "fahrenheit");
		    	
		    	celsiusImageView.setVisibility(View.INVISIBLE);
		    	fahrenheitImageView.setVisibility(View.VISIBLE);
		    	
		    	break;
		    case R.id.sisteme_de_masura_metric_layout:
		    	Preferences.saveMeasurementsPrefs(this, "viteza_vantului", "metric");
		    	
		    	metricImageView.setVisibility(View.VISIBLE);
		    	imperialImageView.setVisibility(View.INVISIBLE);
		    	usImageView.setVisibility(View.INVISIBLE);
		    	
		    	break;
		    case R.id.sisteme_de_masura_imperial_layout:
		    	Preferences.saveMeasurementsPrefs(this, "viteza_vantului", "imperial");
		    	
		    	metricImageView.setVisibility(View.INVISIBLE);
		    	imperialImageView.setVisibility(View.VISIBLE);
		    	usImageView.setVisibility(View.INVISIBLE);
		    	
		    	break;
		    case R.id.sisteme_de_masura_us_layout:
		    	Preferences.saveMeasurementsPrefs(this, "viteza_vantului", "us");
		    	
		    	metricImageView.setVisibility(View.INVISIBLE);
		    	imperialImageView.setVisibility(View.INVISIBLE);
		    	usImageView.setVisibility(View.VISIBLE);
		    	
		    	break;
		    default:
		    	break;
	    }

	}


}
