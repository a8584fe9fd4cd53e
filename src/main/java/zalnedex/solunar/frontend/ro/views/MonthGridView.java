/*
 * Builds one month's calendar grid: a title, seven columns of day cells, and per-day colours taken
 * from the solunar calculation. The constructor works out how many blank leading cells and which
 * day numbers to show, fills cellDataList and binds it through the inner Adapter. It then calls
 * updateData, which computes a Solunar2.Output per day into the data map, and updateView, which
 * turns each result's dayscale into the matching cell's colour code. updateView depends on
 * updateData having filled data, and both depend on the cell list and adapter already existing.
 * Tapping a numbered cell opens OverlayActivity for that date.
 */
package zalnedex.solunar.frontend.ro.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zalnedex.solunar.data.Solunar2;
import zalnedex.solunar.frontend.ro.ExpandableHeightGridView;
import zalnedex.solunar.frontend.ro.OverlayActivity;
import zalnedex.solunar.frontend.ro.R;
import zalnedex.solunar.frontend.ro.SolunarApp;

public class MonthGridView extends RelativeLayout {

	private static final int GREEN_BACKGROUND = 0;
	private static final int YELLOW_BACKGROUND = 1;
	private static final int RED_BACKGROUND = 2;
	private static final int GREY_BACKGROUND = 3;
	private static final int TRANSPARENT_BACKGROUND = 4;
	private Adapter monthGridListAdapter;
	private Map<Integer, Solunar2.Output> data;
	private List<CellData> cellDataList;

	public MonthGridView(Context context, Calendar dateForMonth) {
		super(context);

		long startTime = System.currentTimeMillis();

		// month is the caller's Calendar object itself, so setting the day to 1 below also changes
		// the object that was passed in.
		Calendar month = dateForMonth;

		Calendar today = Calendar.getInstance(Locale.getDefault());

		boolean current = false;

		int monthDay;
		int spaceDays;
		int daysInMonth;

		int monthStartsOn;

		// For the current month the grid starts at the passed date rather than day 1, and earlier
		// days get no cell. E.g. day 20 of a 30-day month falling on a Wednesday (DAY_OF_WEEK 4)
		// gives 3 blank cells, then days 20 to 30.
		if(month.get(Calendar.MONTH) == today.get(Calendar.MONTH) && month.get(Calendar.YEAR) == today.get(Calendar.YEAR)){
			current = true;

			monthStartsOn = month.get(Calendar.DAY_OF_WEEK);

			daysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);
			monthDay = month.get(Calendar.DAY_OF_MONTH);

			spaceDays = daysInMonth - monthDay ;

		}else{
			// Other months start at day 1, so spaceDays is daysInMonth - 1 and every day gets a
			// cell. E.g. a 31-day month beginning on a Sunday (DAY_OF_WEEK 1) gets no blanks, then
			// days 1 to 31.
			month.set(Calendar.DAY_OF_MONTH, 1);
			monthStartsOn = month.get(Calendar.DAY_OF_WEEK);

			daysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);
			monthDay = month.get(Calendar.DAY_OF_MONTH);

			spaceDays = daysInMonth - monthDay;

		}

		LayoutInflater inflater = (LayoutInflater) SolunarApp.
				getContext().
				getSystemService
						(Context.LAYOUT_INFLATER_SERVICE);


		inflater.inflate(R.layout.month_grid_view, this, true);
		RelativeLayout panel = (RelativeLayout) getChildAt(0);

		ExpandableHeightGridView gridview = (ExpandableHeightGridView) panel.findViewById(R.id.homepage_layout_custom_grid_view);
		TextView month_textview = (TextView) panel.findViewById(R.id.homepage_layout_custom_month_textview);
		month_textview.setGravity(Gravity.CENTER);

		// The year is appended only when the shown month lies outside the current year.
		if(month.get(Calendar.YEAR) == today.get(Calendar.YEAR)){
			month_textview.setText(getResources().getString(SolunarApp.monthsDescr[month.get(Calendar.MONTH)]));
		}else{
			month_textview.setText(getResources().getString(SolunarApp.monthsDescr[month.get(Calendar.MONTH)])+ " "+ month.get(Calendar.YEAR));
		}

		if(current == true){
			month_textview.setGravity(Gravity.LEFT);
		}

		gridview.setNumColumns(7);
		gridview.setExpanded(true);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				CellData cell = (CellData) parent.getItemAtPosition(position);

				// Blank padding cells carry the text "empty" and ignore taps.
				if (!(cell.getCellDate().matches("empty"))) {

					Intent intent = new Intent(SolunarApp.getContext(), OverlayActivity.class);

					// The month is Calendar's zero-based value, so January is sent as "0"; the day
					// is the cell's text.
					String[] dates = {String.valueOf(cell.getYearDate()), String.valueOf(cell.getMonthDate()), cell.getCellDate()};

					intent.putExtra("date", dates);
					// Required because the activity is started from the application context rather
					// than from an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					SolunarApp.getContext().startActivity(intent);
				}
			}
		});

		cellDataList = new ArrayList<CellData>();

		// Adds one blank cell per weekday before the first shown day. DAY_OF_WEEK counts Sunday as
		// 1, so the first column is Sunday.
		int i=1;
		while(i<monthStartsOn){
			cellDataList.add(new CellData("empty",TRANSPARENT_BACKGROUND, month.get(Calendar.MONTH), month.get(Calendar.YEAR)));
			i++;
		}

		i=0;
		while(i<=spaceDays){

			String dayText = String.valueOf(monthDay + i);
			// Day cells start grey and change colour only once updateView finds a result for them.
			cellDataList.add(new CellData(dayText, GREY_BACKGROUND, month.get(Calendar.MONTH), month.get(Calendar.YEAR)));
			i++;
		}

		monthGridListAdapter = new Adapter(gridview.getContext(), R.layout.month_grid_cell_view, cellDataList);

		gridview.setAdapter(monthGridListAdapter);

		long benchmarkTime = System.currentTimeMillis() - startTime;
		Log.d("Benchmark", "Month generate finished: " + benchmarkTime);

		updateData(month);
		updateView();
	}

	/**
	 * Recomputes the data map from the day in grid_month through the last day of that month. It
	 * makes one Solunar2.getData call per day, keyed by day of month, using the app's current time
	 * zone and coordinates. Old entries are cleared first, so the map holds only the requested
	 * span.
	 */
	public void updateData(Calendar grid_month) {

		if(this.data == null) {
			this.data = new HashMap<Integer, Solunar2.Output>();
		} else {
			data.clear();
		}

		Calendar dateStart = Calendar.getInstance(Locale.getDefault());

		// Both calendars keep the time of day at which they were created. dateEnd is created
		// later, so on the last day dateStart is not after dateEnd and that day is still included.
		dateStart.set(grid_month.get(Calendar.YEAR), grid_month.get(Calendar.MONTH), grid_month.get(Calendar.DATE));

		Calendar dateEnd = Calendar.getInstance(Locale.getDefault());
		dateEnd.set(dateStart.get(Calendar.YEAR), dateStart.get(Calendar.MONTH), dateStart.getActualMaximum(Calendar.DAY_OF_MONTH));

		Solunar2.Input in = new Solunar2.Input();
		in.context = SolunarApp.getContext();
		in.timeZone = SolunarApp.getCurrentTimezone();
		in.latitude = SolunarApp.getCurrentLatitude();
		in.longitude = SolunarApp.getCurrentLongitude();

		while(!dateStart.after(dateEnd)) {
			in.day = dateStart.get(Calendar.DAY_OF_MONTH);
			// Solunar2 takes a one-based month, unlike Calendar.
			in.month = dateStart.get(Calendar.MONTH) + 1;
			in.year = dateStart.get(Calendar.YEAR);

			Solunar2.Output result = Solunar2.getData(in);

			data.put(dateStart.get(Calendar.DAY_OF_MONTH), result);

			dateStart.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Matches each computed day to the cell whose text is the same day number and sets its colour
	 * from dayscale: below 3 red, below 4 yellow, below 6 green. A dayscale of 6 or more leaves
	 * the cell grey. Blank cells never match, since their text is "empty".
	 */
	public void updateView(){
		for (Map.Entry<Integer, Solunar2.Output> entry : data.entrySet()){

			for(int i=0; i < cellDataList.size(); i++){

				CellData gridCell = cellDataList.get(i);

				if(gridCell.getCellDate().equals(String.valueOf(entry.getKey()))) {

					if (entry.getValue().dayscale < 3){
						gridCell.setBackgroundColor(RED_BACKGROUND);
					}else if (entry.getValue().dayscale < 4){
						gridCell.setBackgroundColor(YELLOW_BACKGROUND);
					}else if (entry.getValue().dayscale < 6){
						gridCell.setBackgroundColor(GREEN_BACKGROUND);
					}

					cellDataList.set(i, gridCell);
					// The adapter is notified after every match so the grid redraws with the new
					// colour.
					monthGridListAdapter.notifyDataSetChanged();

					}
			}
		}

	}

	/**
	 * One grid cell: the displayed day number or "empty", a colour code, and the zero-based month
	 * and the year used when the cell is tapped.
	 */
	public class CellData {

		private String cellDate;
		private int backgroundColor;
		private int monthDate;
		private int yearDate;

		public CellData(String cellDate, int backgroundColor, int monthDate, int yearDate) {
			this.cellDate = cellDate;
			this.backgroundColor = backgroundColor;
			this.monthDate = monthDate;
			this.yearDate = yearDate ;
		}

		public String getCellDate() {
			return cellDate;
		}

		public int getBackgroundColor() {
			return backgroundColor;
		}

		public void setCellDate(String cellDate) {
			this.cellDate = cellDate;
		}

		public void setYearDate(int yearDate){
			this.yearDate = yearDate;
		}

		public int getMonthDate(){
			return this.monthDate;
		}

		public int getYearDate(){
			return this.yearDate;
		}

		public void setMonthDate(int monthDate){
			this.monthDate = monthDate;
		}

		public void setBackgroundColor(int backgroundColor){
			this.backgroundColor = backgroundColor;
		}
	}

	/**
	 * Binds CellData to cell views; getView inflates a new cell on every call and sets its text,
	 * font and background from the item's fields.
	 */
	private static class Adapter extends ArrayAdapter<CellData> {

		private int resource;
		private LayoutInflater inflater;
		private Context context;

		public Adapter(Context ctx, int resourceId, List<CellData> objects) {
			super(ctx, resourceId, objects);
			this.resource = resourceId;
			this.inflater = LayoutInflater.from(ctx);
			this.context = ctx;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout monthGridCell = (RelativeLayout)inflater.inflate(
					resource, null);

			CellData gridCell = getItem(position);

			TextView textview = (TextView) monthGridCell.findViewById(R.id.grid_cell_textview);

			Typeface typeFaceLight = Typeface.createFromAsset(SolunarApp.getInstance().getAssets(), "RobotoCondensed-Light.ttf");
			textview.setTypeface(typeFaceLight);

			if(gridCell.getCellDate().matches("empty")) {
				monthGridCell.setBackgroundColor(Color.TRANSPARENT);
				textview.setTextColor(Color.TRANSPARENT);
			}else{
				textview.setText(gridCell.getCellDate());
			}

			// Blank cells carry TRANSPARENT_BACKGROUND, match none of these and keep the
			// transparent background set above.
			if(gridCell.getBackgroundColor() == GREEN_BACKGROUND){
				monthGridCell.setBackgroundResource(R.color.color_solunar_grid_green);
			}else if(gridCell.getBackgroundColor() == YELLOW_BACKGROUND){
				monthGridCell.setBackgroundResource(R.color.color_solunar_grid_yellow);
			}else if(gridCell.getBackgroundColor() == RED_BACKGROUND){
				monthGridCell.setBackgroundResource(R.color.color_solunar_grid_red);
			}else if(gridCell.getBackgroundColor() == GREY_BACKGROUND){
				monthGridCell.setBackgroundResource(R.color.color_solunar_grid_grey);
			}
			return monthGridCell;
		}
	}

	public static class Async extends AsyncTask<Calendar, Integer, Void> {

		@Override
		protected Void doInBackground(Calendar... params) {

			return null;
		}
	}
}
