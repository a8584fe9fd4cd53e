/*
 * Renders LocationRow items into rows inflated from the given layout resource. Every call inflates
 * a fresh row instead of reusing convertView, and loads Roboto Condensed from the application's
 * assets. The left icon appears only on the current-location row. The arrow appears on every row
 * except the add row, which hides both icons and draws its text in #2fc6d3.
 */
package zalnedex.solunar.frontend.ro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class LocationRowAdapter extends ArrayAdapter<LocationRow> {

	private Context context;
	private int resource;

	private LayoutInflater inflater;
	
	public LocationRowAdapter(Context ctx, int resourceId,List<LocationRow> objects) {
		super(ctx, resourceId, objects);
		resource = resourceId;
		inflater = LayoutInflater.from(ctx);
		this.context = ctx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RelativeLayout locationRow;
	
		// Inflating with a null parent means the root's layout params are not applied, and
		// convertView is never reused.
		locationRow = (RelativeLayout) inflater.inflate(resource, null);

		LocationRow row= getItem(position);
		TextView location_row_textview = ((TextView) locationRow.findViewById(R.id.locatii_row_textview));
		location_row_textview.setText(row.getLocationText());
		
		Typeface robotoCondensed =Typeface.createFromAsset(SolunarApp.getInstance().getAssets(), "Roboto-Condensed.ttf");
		location_row_textview.setTypeface(robotoCondensed);
		
		ImageView location_row_left_imageview = (ImageView) locationRow.findViewById(R.id.locatii_row_left_imageview);
		ImageView location_row_right_imageview = (ImageView) locationRow.findViewById(R.id.locatii_row_right_imageview);
		
		if(row.getLocationLeftSign())
		{
			location_row_left_imageview.setImageResource(R.drawable.location_icon_blue_line);
		}else
		{
			location_row_left_imageview.setVisibility(View.GONE);
		}
		
		if(!row.getLocationRightSign())
		{
			
			location_row_right_imageview.setImageResource(R.drawable.arrow);
		}else
		{
			// Hides the left icon again for the add row; the earlier branch already did so unless
			// both flags are set.
			location_row_left_imageview.setVisibility(View.GONE);
			location_row_right_imageview.setVisibility(View.GONE);
			
			location_row_textview.setTextColor(Color.parseColor("#2fc6d3"));
		}
		

		return locationRow;
	}
}
