/*
 * Builds a title bar by inflating a fixed layout into this RelativeLayout and, when XML attributes
 * are supplied, filling in the title, fonts, side icons and side labels from them. Every
 * constructor routes to init, which reads the styled attributes once. setImage maps an integer
 * sign code to either a drawable or a visibility change. init uses it for both side buttons, and
 * it can be called again later. A view created without attributes keeps whatever the inflated
 * layout defines.
 */
package zalnedex.solunar.frontend.ro.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zalnedex.solunar.frontend.ro.R;

public class CustomActionBarView extends RelativeLayout{
	/**
	 * Sign codes 1 to 4 pick a drawable in setImage, while 5 and 6 hide the image instead of
	 * changing it.
	 */
	public static final int MENU_SIGN = 1;
	public static final int LEFT_ARROW_SIGN = 2;
	public static final int RIGHT_ARROW_SIGN = 3;
	public static final int LOCATION_SIGN = 4;
	public static final int VISIBILITY_GONE = 5;
	public static final int VISIBILITY_INVISIBLE = 6;

	// #######################################
	//            Constructors
	// #######################################
	public CustomActionBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public CustomActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CustomActionBarView(Context context) {
		super(context);
		init(context, null);
	}

	// #######################################
	//            Initialization
	// #######################################
	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the inflated root its first child, which init reads back
		// with getChildAt(0).
		inflater.inflate(R.layout.custom_action_bar_view, this, true);

		if (attrs != null) {			
			RelativeLayout panel = (RelativeLayout) getChildAt(0);

			TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.custom_action_bar_view_style);

			TextView titleTextView = (TextView) panel.findViewById(R.id.custom_action_bar_view_title_text);
			titleTextView.setText(typedArray.getString(R.styleable.custom_action_bar_view_style_title));

			TextView leftLabelTextView = (TextView) panel.findViewById(R.id.custom_action_bar_view_left_label_text);
			TextView rightLabelTextView = (TextView) panel.findViewById(R.id.custom_action_bar_view_right_label_text);

			Typeface typeFaceMedium = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
			Typeface typeFaceRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");

			titleTextView.setTypeface(typeFaceMedium);
			leftLabelTextView.setTypeface(typeFaceRegular);
			rightLabelTextView.setTypeface(typeFaceRegular);

			ImageView imageViewLeft = (ImageView) panel.findViewById(R.id.custom_action_bar_view_left_button);
			ImageView imageViewRight = (ImageView) panel.findViewById(R.id.custom_action_bar_view_right_button);

			// An unset sign attribute falls back to MENU_SIGN, so both sides show the menu icon
			// unless the XML says otherwise.
			setImage(typedArray.getInt(R.styleable.custom_action_bar_view_style_left_sign, MENU_SIGN), imageViewLeft);
			setImage(typedArray.getInt(R.styleable.custom_action_bar_view_style_right_sign, MENU_SIGN), imageViewRight);		

			String leftLabel = typedArray.getString(R.styleable.custom_action_bar_view_style_left_label);
			String rightLabel = typedArray.getString(R.styleable.custom_action_bar_view_style_right_label);
			// Recycled only after the last read, because the TypedArray must not be used once it
			// has been returned.
			typedArray.recycle();

			// Labels set to "VISIBILITY_GONE" are hidden; a shown right label replaces the right button image
			if (leftLabel.matches("VISIBILITY_GONE")) {
				leftLabelTextView.setVisibility(View.GONE);
			} else {
				// Only the text is set here, so the left label keeps the visibility the layout
				// gives it and the left image stays shown.
				leftLabelTextView.setText(leftLabel);
			}

			if (rightLabel.matches("VISIBILITY_GONE")) {
				rightLabelTextView.setVisibility(View.GONE);
			} else {
				rightLabelTextView.setText(rightLabel);
				rightLabelTextView.setVisibility(View.VISIBLE);
				imageViewRight.setVisibility(View.GONE);				
			}
		}
	}

	/**
	 * Codes 1 to 4 set the drawable but never reset visibility, so an image hidden earlier by code
	 * 5 or 6 stays hidden; unknown codes change nothing.
	 */
	public void setImage(int image, ImageView imageview) {

		switch (image) {
		case MENU_SIGN:
			imageview.setImageResource(R.drawable.menu_icon);
			break;

		case LEFT_ARROW_SIGN:
			imageview.setImageResource(R.drawable.back_icon);
			break;
		case RIGHT_ARROW_SIGN:
			imageview.setImageResource(R.drawable.down_arrow);
			break;
		case LOCATION_SIGN:
			imageview.setImageResource(R.drawable.location_icon);
			break;
		case VISIBILITY_GONE:
			imageview.setVisibility(View.GONE);
		break;
		case VISIBILITY_INVISIBLE:
			imageview.setVisibility(View.INVISIBLE);
		break;
		default:

			break;
		}
	}




}
