/*
 * Shows the home screen: a date and location header, a Sunday-first weekday row, and a scrolling
 * list of month grids. From onStart, a location task runs one at a time. If no location is saved,
 * it resolves coordinates, a place name and a UTC offset off the main thread and stores them. It
 * then starts the month task with its reset flag. The month task builds six month grids from a
 * calendar shared across runs and adds them to the scroll content, clearing it first on reset.
 * Scrolling near the bottom starts the month task again without reset, so later months are
 * appended.
 */
package zalnedex.solunar.frontend.ro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import zalnedex.solunar.data.Location;
import zalnedex.solunar.data.Preferences;
import zalnedex.solunar.data.Timezone;
import zalnedex.solunar.data.Utils;
import zalnedex.solunar.frontend.ro.views.MonthGridView;
import zalnedex.solunar.frontend.ro.views.ObservableScrollView;

/**
 * Registered with the ObservableScrollView in onCreate so that scrolling can trigger loading of
 * further months.
 */
public class MainActivity extends Activity implements ScrollViewListener
{
  /* variables */		
  private String currentLocation = null;
  /**
   * Time in milliseconds of the last handled scroll event; onScrollChanged ignores events less
   * than 33 ms after it.
   */
  private long updateScroll = 0l;
  
  /* subclasses */
  public class GridListAdapterWeek extends ArrayAdapter<GridListWeek>
  {
    private LayoutInflater inflater;
    private int resource;
    private Context context;

    /**
     * Keeps the row layout id and an inflater so getView can build each weekday cell.
     */
    public GridListAdapterWeek(Context context, int resource, List<GridListWeek> objects)
    {
      super(context, resource, objects);
      this.resource = resource;
      inflater = LayoutInflater.from(context);
      this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // A new cell is inflated on each call and convertView is not used; the cell text is the
      // item's weekday label.
      View view = inflater.inflate(resource, null);
      GridListWeek gridListWeek = getItem(position);

      TextView gridWeekText = (TextView)view.findViewById(R.id.grid_cell_week_textview);
      gridWeekText.setText(gridListWeek.getWeek());
      
      return view;
    }
  }
  
  /**
   * Holds one weekday label shown in the header grid.
   */
  public class GridListWeek
  {
    private String tWeek = null;
    
    public GridListWeek(String week)
    {
      tWeek = week;
    }
    
    public String getWeek()
    {
      return tWeek;
    }
    
    public void setWeek(String week)
    {
      tWeek = week;
    }
  }
  
  public static class UpdateTask extends AsyncTask<Void, String, Void>
  {
    private static ProgressDialog myProgressDialog = null;
    /**
     * Non-null while a task is running. execute() starts a task only when this is null, and
     * onPostExecute clears it, so calls made during a run are ignored.
     */
    private static UpdateTask instance = null;
    
    private MainActivity context = null;
    private boolean reset = false;
    
    private UpdateTask(MainActivity context, boolean reset)
    {
      this.context = context;
      this.reset = reset;
    }
    
    public static void execute(MainActivity context, boolean reset)
    {
      if(instance == null)
      {
        instance = new UpdateTask(context, reset);
        instance.execute();
      }
    }
    
    public static void cancel()
    {
      if(instance != null)
        instance.cancel(true);
    }
    
    @Override
    protected void onPreExecute()
    {
      // The dialog cannot be cancelled by the user; onPostExecute closes it.
      myProgressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
      myProgressDialog.setIndeterminate(true);
      myProgressDialog.setCancelable(false);
      myProgressDialog.setMessage(SolunarApp.getInstance().getResources().getString(R.string.please_wait));
      myProgressDialog.show();
      super.onPreExecute();
    }
    
    @Override
    protected Void doInBackground(Void... arg0)
    {
      double latitude = 0;
      double longitude = 0;
      int timezoneHours = 0;
      
      // All resolving work runs only when no location is saved; otherwise the task goes straight
      // to onPostExecute.
      if(Preferences.getCurrentLocationPrefs(context, "current_location") == null)
      {
        Location.Input locationInput = new Location.Input();
        locationInput.context = context;
        Location.Output locationOutput = Location.getData(locationInput);
        
        // A missing result, or a latitude or longitude of exactly zero, falls back to fixed
        // coordinates with a +2 hour offset, and no GPS notice is shown.
        if(locationOutput == null || locationOutput.latitude == 0 || locationOutput.longitude == 0)
        {
          latitude = 44.42750;
          longitude = 26.10290;
          timezoneHours = 2;
        }
        else
        {
          if(locationOutput.error.matches("gps_error"))
          {
            // publishProgress hands the text to onProgressUpdate on the main thread, which shows
            // it as a toast; the coordinates are still used.
            publishProgress(SolunarApp.getInstance().getResources().getString(R.string.gps_disabled));
          }
          
          latitude = locationOutput.latitude;
          longitude = locationOutput.longitude;
          // The device's own zone stands until the lookup below gives the fix's zone.
          timezoneHours = SolunarApp.getLocalTimeZone();
        }
          
        // get current location name
        String currentLocation = null;
        
        zalnedex.solunar.data.Location.Name.Input locationNameInput = new zalnedex.solunar.data.Location.Name.Input();
        locationNameInput.context = context;
        locationNameInput.latitude = latitude;
        locationNameInput.longitude = longitude;
        zalnedex.solunar.data.Location.Name.Output locationNameOutput = zalnedex.solunar.data.Location.Name.getData(locationNameInput);
        // With no name result, the stored name becomes the unknown-location string.
        if(locationNameOutput == null)
        {
          currentLocation = SolunarApp.getInstance().getResources().getString(R.string.unknown_location);
        }
        else
        {
          // Joins the non-null parts in the order featureName, adminArea, locality, countryName,
          // with ", " only after some text exists. For example, a null featureName with adminArea
          // "A" and countryName "C" gives "A, C".
          currentLocation = locationNameOutput.featureName != null ? locationNameOutput.featureName : "";
          currentLocation += (locationNameOutput.adminArea != null ? (currentLocation.length() == 0 ? "" : ", ") + locationNameOutput.adminArea : "");
          currentLocation += (locationNameOutput.locality != null ? (currentLocation.length() == 0 ? "" : ", ") + locationNameOutput.locality : "");
          currentLocation += (locationNameOutput.countryName != null ? (currentLocation.length() == 0 ? "" : ", ") + locationNameOutput.countryName : "");
        }
        
        // get current timezone and save everything to preferences file
        Timezone.Input timezoneInput = new Timezone.Input();
        timezoneInput.latitude = latitude;
        timezoneInput.longitude = longitude;
        timezoneInput.context = context;
        Timezone.Output timezoneOutput = Timezone.getData(timezoneInput);
        
        // If the lookup returns nothing, the offset chosen earlier is kept: 2 for the fallback
        // coordinates, otherwise the device zone.
        if(timezoneOutput != null)
        {
          // Integer division drops any fraction, so 19800 seconds gives 5 and -12600 gives -3.
          timezoneHours = timezoneOutput.timeZoneRawOffsetSeconds / 60 / 60;  // seconds converted to hours
        }
        
        // Stored as name, latitude, longitude and hours joined by underscores, for example "A,
        // C_10.5_20.25_3".
        Preferences.saveCurrentLocationPrefs(context, "current_location", 
                                             currentLocation + "_" + latitude + "_" + longitude + "_" + timezoneHours);
      }
      
      return null;
    }
    
    @Override
    protected void onProgressUpdate(String... values)
    {
      super.onProgressUpdate(values);
      
      // Only the first published message is shown.
      if(values.length > 0)
      {
        Toast toast = Toast.makeText(context, values[0], Toast.LENGTH_LONG);
        toast.show();
      }
    }
    
    @Override
    protected void onPostExecute(Void arg0)
    {
      TextView locationText = (TextView)context.findViewById(R.id.homepage_layout_location_textview);
      if(SolunarApp.getCurrentLocation() != null && SolunarApp.getCurrentLocation().length() > 0)
      {
        locationText.setText(SolunarApp.getCurrentLocation());
      }
      else
      {
        locationText.setText(SolunarApp.getInstance().getResources().getString(R.string.unknown_location));
      }
      
      // Starts the month task only after the location work is done and passes reset on, so a fresh
      // start clears and rebuilds the months.
      PopulateWithMonthsAsync.execute(context, reset);
      
      // AsyncTask.execute runs the month task's onPreExecute at once on this thread, so its dialog
      // is already showing when this one closes.
      if(myProgressDialog.isShowing())
        myProgressDialog.dismiss();
      
      // Clearing the guard lets the next onStart run the task again.
      instance = null;
      
      super.onPostExecute(arg0);
    }
  }
  
  public static class PopulateWithMonthsAsync extends AsyncTask<Calendar, Void, Void>
  {
    /**
     * Non-null while a run is in progress; execute() ignores calls until onPostExecute clears it.
     */
    public static PopulateWithMonthsAsync instance = null;
    /**
     * Shared across runs. Each run leaves it at day 1 of the month after the last grid built, so
     * the next run continues from there. execute() sets it to the current time on first use or
     * when reset is set.
     */
    private static Calendar calendar = null;
    private static ProgressDialog myProgressDialog = null;
    
    private MainActivity context = null;
    private MonthGridView monthGridView = null;
    private List<MonthGridView> monthGridViewList = new ArrayList<MonthGridView>(); 
    private boolean reset = false;
    
    private final int MONTHS_TO_DISPLAY = 6;
    
    public static void execute(MainActivity context, boolean reset)
    {
      if(instance == null)
      {
        // Reset restarts from the current month instead of continuing from the last loaded one.
        if(calendar == null || reset)
        {
          calendar = Calendar.getInstance(Locale.getDefault());
        }
        
        instance = new PopulateWithMonthsAsync(context, reset);
        instance.execute(calendar);
      }
    }
    
    public PopulateWithMonthsAsync(MainActivity context, boolean reset)
    {
      this.context = context;
      this.reset = reset;
    }
    
    @Override
    protected void onPreExecute()
    {
      myProgressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
      myProgressDialog.setIndeterminate(true);
      myProgressDialog.setCancelable(false);
      myProgressDialog.setMessage(SolunarApp.getInstance().getResources().getString(R.string.please_wait));
      myProgressDialog.show();
      super.onPreExecute();
    }
    
    @Override
    public Void doInBackground(Calendar... calendars)
    {
      // A task cancelled before it starts builds nothing and only closes its dialog.
      if(!isCancelled())
      {
        monthGridViewList.clear();
        for(int i = 0; i < MONTHS_TO_DISPLAY; i++)
        {
          // Each grid is built from the shared calendar at its current position before the
          // calendar is advanced.
          monthGridView = new MonthGridView(context, calendar);
          monthGridViewList.add(monthGridView);
          
          // Adding a month before setting day 1 moves from the 15th of one month to the 15th of
          // the next and then to day 1. Calendar clamps short months, so 31 January becomes the
          // last day of February and then 1 February.
          calendar.add(Calendar.MONTH, 1);
          calendar.set(Calendar.DATE, 1);
        }
      }
      else
      {
        if(myProgressDialog.isShowing())
          myProgressDialog.dismiss();
      }
      
      return null;
    }
    
    @Override
    protected void onPostExecute(Void arg0)
    {
      LinearLayout scrollContentView = (LinearLayout)context.findViewById(R.id.homepage_layout_scroll_content_view);
      
      // On reset, the old grids are removed so the rebuilt list replaces them; otherwise new grids
      // are appended after the existing ones.
      if(reset)
      {
        scrollContentView.removeAllViews();
      }
      
      for(int i = 0; i < monthGridViewList.size(); i++)
      {
        scrollContentView.addView(monthGridViewList.get(i));
      }
      
      if(myProgressDialog.isShowing())
        myProgressDialog.dismiss();
      
      // Clearing the guard allows the next scroll to the bottom to load more months.
      instance = null;

      super.onPostExecute(arg0);
    }
  }
  
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.homepage_layout);
    
    // check if data, gps or location services are disabled
    checkServices();
    
    // initialize scroll view
    ObservableScrollView scroll = (ObservableScrollView)findViewById(R.id.homepage_layout_scroll_view);
    scroll.setScrollViewListener(this);
    
    Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
    TextView currentDateText = (TextView)findViewById(R.id.homepage_layout_location_date_textview);
    TextView locationText = (TextView)findViewById(R.id.homepage_layout_location_textview);
    
    Typeface customFont = Typeface.createFromAsset(getAssets(), "Roboto-Condensed.ttf");
    currentDateText.setTypeface(customFont);
    locationText.setTypeface(customFont);
    
    // monthsDescr is indexed by Calendar.MONTH, which is 0 for January, so it must hold twelve
    // resource ids in January-first order.
    currentDateText.setText((currentCalendar.get(Calendar.DATE)) + " " + getResources().getString(SolunarApp.monthsDescr[currentCalendar.get(Calendar.MONTH)]) + " " + 
                            currentCalendar.get(Calendar.YEAR));
    
    // populate the week day header
    List<GridListWeek> gridListWeek = new ArrayList<GridListWeek>();
    // The header starts on Sunday and runs to Saturday in a fixed order.
    gridListWeek.add(new GridListWeek(getResources().getString(R.string.sunday)));
    gridListWeek.add(new GridListWeek(getResources().getString(R.string.monday)));
    gridListWeek.add(new GridListWeek(getResources().getString(R.string.tuesday)));
    gridListWeek.add(new GridListWeek(getResources().getString(R.string.wednesday)));
    gridListWeek.add(new GridListWeek(getResources().getString(R.string.thursday)));
    gridListWeek.add(new GridListWeek(getResources().getString(R.string.friday)));
    gridListWeek.add(new GridListWeek(getResources().getString(R.string.saturday)));
    
    GridView gridViewWeek = (GridView)findViewById(R.id.homepage_layout_grid_view_week);
    GridListAdapterWeek gridListAdapterWeek = new GridListAdapterWeek(MainActivity.this, R.layout.grid_cell_week, gridListWeek);
    gridViewWeek.setAdapter(gridListAdapterWeek);
    
    // check if we need to show the help dialog for showing the color code
    colorInfoOverlay();
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
    
    // A changed or first-seen stored value refreshes the held copy and runs the location task with
    // reset set, which also rebuilds the month list from the current month.
    String storedLocation = Preferences.getCurrentLocationPrefs(MainActivity.this, "current_location");
    
    if(currentLocation == null || currentLocation != storedLocation)
    {
      currentLocation = Preferences.getCurrentLocationPrefs(MainActivity.this, "current_location");
      UpdateTask.execute(MainActivity.this, true);
    }
    
    // create ads banner
    LinearLayout adsLayout = (LinearLayout)findViewById(R.id.homepage_layout_iAD_layout);
    // Ads are created only when no no-ads purchase is found; otherwise the ad container is
    // emptied.
    if(!SolunarApp.checkNoAdsPurchased(this))
      SolunarApp.createAds(this, adsLayout);
    else
      adsLayout.removeAllViews();
  }
  
  /**
   * This method shows the color information overlay on each of the first 10 launches of the app
   */
  private void colorInfoOverlay()
  {
    // The overlay opens on each launch while the stored count is below 10, and
    // saveLaunchCountPrefs records the launch before it opens.
    if(Preferences.getLaunchCountPrefs(this) < 10)
    {
      Preferences.saveLaunchCountPrefs(this);
      Intent intent = new Intent(this, OverlayColorInformationActivity.class);
      startActivity(intent);
    }
  }
  
  /**
   * This method checks if GPS, data network and location service are enabled and alerts the user otherwise
   */
  private void checkServices()
  {
    // Each check alerts on its own, so several alerts can appear at once.
    if(Utils.checkGPSConnection(this) == false)
    {
      Utils.showGPSDisabledAlertToUser(this, getResources().getString(R.string.gps_disabled));
    }
    
    if(Utils.checkDataConnection(this) == false)
    {
      Utils.showDataConnectionDisabledAlertToUser(this, getResources().getString(R.string.data_connection_disabled));
    }
    
    // A disabled location service reuses the GPS alert helper with its own message.
    if(Utils.checkLocationServiceStatus(this) == false)
    {
      Utils.showGPSDisabledAlertToUser(this, getResources().getString(R.string.location_service_disabled));
    }
  }
    
  @Override
  protected void onStop()
  {
    super.onStop();
  }
  
  /**
   * Click action of the different buttons in action bar
   * @param v
   */
  public void actionBarClick(View v)
  {
    // The left button opens the menu and the right button opens location selection; any other id
    // does nothing.
    switch(v.getId())
    {
      case R.id.custom_action_bar_view_left_button:
      {
        Intent intent = new Intent(this, MenuActivity.class);
        startActivity(intent);
        break;
      }
      
      case R.id.custom_action_bar_view_right_button:
      {
        Intent intent = new Intent(this, LocationActivity.class);
        startActivity(intent);
        break;
      }
    }
  }

  @Override
  public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy)
  {
    // We take the last son in the scrollview
    if(System.currentTimeMillis() - updateScroll > 33l)
    {
      // Distance from the visible bottom to the last child's bottom edge. For example, a child
      // bottom of 2000, a height of 800 and a scrollY of 1195 give a diff of 5, which loads more.
      View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
      int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

      // if diff is small, then the bottom has been reached
      if(diff < 10)
      {
        // With reset false, new months are appended; a call made while the month task is running
        // is ignored by its execute().
        PopulateWithMonthsAsync.execute(MainActivity.this, false);
      }

      updateScroll = System.currentTimeMillis();
    }
  }
}
