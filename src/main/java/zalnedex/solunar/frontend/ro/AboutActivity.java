/*
 * Shows the about screen. It inflates about_layout and fills the ad container unless
 * SolunarApp.checkNoAdsPurchased returns true. It also sets both text views to the Roboto
 * Condensed font loaded from assets. In the custom action bar, the left button and the left label
 * both go back.
 */
package zalnedex.solunar.frontend.ro;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);	
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.about_us_iAD_layout);
        if(!SolunarApp.checkNoAdsPurchased(this))
        {
        	SolunarApp.createAds(this, layout);
        }
        
        //Setted Text Fonts
        TextView aboutUsTextview = (TextView) findViewById(R.id.about_us_textview);
        TextView aboutUsSecondTextview = (TextView) findViewById(R.id.about_us2_textview);
        // The font is read from the asset file each time the screen is created, and both text
        // views share this one Typeface.
        Typeface robotoCondensed = Typeface.createFromAsset(getAssets(), "Roboto-Condensed.ttf");
        aboutUsTextview.setTypeface(robotoCondensed);
        aboutUsSecondTextview.setTypeface(robotoCondensed);	
	}

	/*
	 *  actionBarClick
	 *  The method for buttons in custom action bar
	 */
	public void actionBarClick(View v){
		int id = v.getId();
		// Clicks from any other view match neither case and do nothing.
		switch(id){
		case R.id.custom_action_bar_view_left_button:
			super.onBackPressed();
			break;
		case R.id.custom_action_bar_view_left_label_text:
			super.onBackPressed();
			break;
		}
	}

}
