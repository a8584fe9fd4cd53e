/*
 * Shows the colour-information panel, applies a condensed typeface loaded from assets to its three
 * legend texts, and closes when the cancel button is clicked.
 */
package zalnedex.solunar.frontend.ro;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class OverlayColorInformationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overlayer_color_info_activity_layout);
        
        TextView lgYellow = (TextView) findViewById(R.id.overlay_color_info_linear_yellow_textview);
        TextView lgRed = (TextView) findViewById(R.id.overlay_color_info_linear_red_textview);
        TextView lgGreen = (TextView) findViewById(R.id.overlay_color_info_linear_green_textview);
    
        
        // The font is read from the assets file each time onCreate runs, and the three views share
        // one Typeface instance.
        Typeface robotoCondensed = Typeface.createFromAsset(getAssets(), "Roboto-Condensed.ttf");
        lgYellow.setTypeface(robotoCondensed);
        lgRed.setTypeface(robotoCondensed);
        lgGreen.setTypeface(robotoCondensed);
        
    }
    
    @Override
    protected void onStart(){
        super.onStart();
        
    }
    
    /**
     * Any view id other than the cancel button falls through the switch and does nothing.
     */
    public void overlayColorInfoClick(View v){
        
        switch (v.getId()) {
            
            case R.id.overlay_color_info_button_cancel:
                super.onBackPressed();
                break;
        
        }
        
    }

}
