/*
 * Lays out an hour axis of 24 equal-width labels, 0 to 23, on a white background, with their
 * colour set by dayscale. updateHours rebuilds every label on each call and adds nothing while the
 * view has zero width or height. init fixes the view's id to overlay_panel_graph_hours and turns
 * off child clipping, so labels may draw outside their cells.
 */
package zalnedex.solunar.frontend.ro.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import zalnedex.solunar.frontend.ro.R;

public class OverlayGraphHoursView extends LinearLayout {

	private int currentWidth = 0;
	private int currentHeight = 0;

	public OverlayGraphHoursView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public OverlayGraphHoursView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public OverlayGraphHoursView(Context context) {
		super(context);
		init(context, null);
	}

	public void updateHours(Context context, int dayscale) {
		currentWidth = this.getWidth();
		currentHeight = this.getHeight();


		this.removeAllViews();

		if(currentWidth > 0 && currentHeight > 0) {

			Paint p = new Paint();
			Rect bounds = new Rect();

			p.setTextSize(18);

			String widestLabel = "24h";
			p.getTextBounds(widestLabel, 0, widestLabel.length(), bounds);

			// The width of "24h" at size 18 sets the negative padding below: half of it is removed
			// on each side of every label, widening its text area beyond its own cell.
			float hourLength = p.measureText(widestLabel);

			int hourCount = 24;
			int increment = 2;

			for (int i = 0; i < hourCount; i++) {
				TextView regularView = new TextView(context);
				TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
						TableLayout.LayoutParams.WRAP_CONTENT,
						1.0f);
				// Width 0 with weight 1 gives each of the 24 labels an equal share, a 24th of the
				// width.
				layoutParams.width = 0;
				
				regularView.setLayoutParams(layoutParams);
				
				regularView.setPadding(-((int)hourLength)/2, 0, -((int)hourLength)/2, 0);
				
				regularView.setText(""+i);
				regularView.setTypeface(null, Typeface.BOLD);
				regularView.setTextSize(18);
				regularView.setGravity(Gravity.CENTER);

				// Dayscale 0 to 2 gives red, 3 yellow, 4 or 5 green; any other value leaves the
				// default text colour.
				if (dayscale == 0)
					regularView.setTextColor(getResources().getColor(R.color.color_solunar_grid_red));
				else if (dayscale == 1)
					regularView.setTextColor(getResources().getColor(R.color.color_solunar_grid_red));
				else if (dayscale == 2)
					regularView.setTextColor(getResources().getColor(R.color.color_solunar_grid_red));
				else if (dayscale == 3)
					regularView.setTextColor(getResources().getColor(R.color.color_solunar_grid_yellow));
				else if (dayscale == 4)
					regularView.setTextColor(getResources().getColor(R.color.color_solunar_grid_green));
				else if (dayscale == 5)
					regularView.setTextColor(getResources().getColor(R.color.color_solunar_grid_green));

				// Odd hours are INVISIBLE rather than GONE, so they still hold their share of
				// width and the shown hours 0, 2, 4 up to 22 stay evenly spaced.
				regularView.setVisibility((i%increment == 0) ? View.VISIBLE : View.INVISIBLE);

				this.addView(regularView);
			}
			this.invalidate();
		}

		Log.d("OverlayGraphView", "Overlay width = " + this.getWidth());
		Log.d("OverlayGraphView", "Overlay height = " + this.getHeight());
	}

	// #######################################
	//            Initialization
	// #######################################
	private void init(Context context, AttributeSet attrs) {
		Log.d("OverlayGraphHoursView", "Overlay width = " + this.getWidth());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(context, attrs);
		this.setLayoutParams(params);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setClipChildren(false);		

		this.setBackgroundColor(Color.WHITE);

		this.setId(R.id.overlay_panel_graph_hours);
	}
}
