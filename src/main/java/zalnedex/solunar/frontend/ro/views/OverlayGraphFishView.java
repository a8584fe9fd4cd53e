/*
 * Draws a horizontal row of fish icons, one per dayscale point, on a white background. update
 * rebuilds the row only when the view's size or the dayscale has changed since the last call. It
 * builds nothing while the view has no size yet, but still records the values, so a later call
 * with a real size triggers the rebuild.
 */
package zalnedex.solunar.frontend.ro.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import zalnedex.solunar.frontend.ro.R;

public class OverlayGraphFishView extends LinearLayout {
	private static final int DAYSCALE_NOT_SET = -1;

	private int currentWidth = 0;
	private int currentHeight = 0;
	public Context context;
	
	private int dayscaleFishing = DAYSCALE_NOT_SET;

	public OverlayGraphFishView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public OverlayGraphFishView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public OverlayGraphFishView(Context context) {
		super(context);
		init(context, null);
	}

	public void update(Context context, int dayscale) {
		if(currentWidth != this.getWidth()  ||
				currentHeight != this.getHeight() ||
				this.dayscaleFishing != dayscale
				 ) {
			currentWidth = this.getWidth();
			currentHeight = this.getHeight();
			dayscaleFishing = dayscale;
			
			this.removeAllViews();

			if(currentWidth > 0 && currentHeight > 0) {

				// One equally weighted cell per dayscale point
				for(int i = 0; i < dayscale; i++) {
					final ImageView view = new ImageView(context);
					TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
							TableLayout.LayoutParams.WRAP_CONTENT,
							1.0f);
					// Zero width lets the weight alone decide each icon's horizontal size.
					layoutParams.width = 0;
					view.setLayoutParams(layoutParams);

					view.setPadding(2, 0, 2, 0);
					view.setImageResource(R.drawable.peste1);
	                
					this.addView(view);
				}

				this.invalidate();
			}
		}
	}

	// #######################################
	//            Initialization
	// #######################################
	private void init(Context context, AttributeSet attrs) {		
		this.context=context;
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(context, attrs);
		this.setLayoutParams(params);

		// With a weight sum of 5 and weight 1 per icon, each icon takes a fifth of the width; a
		// dayscale of 3 fills three fifths and leaves the rest blank.
		this.setWeightSum(5);
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		this.setBackgroundColor(Color.WHITE);
	}
}
