/*
 * Draws a day as 24 vertical bars, one per hour, whose heights score how close each hour is to the
 * solunar events in a Solunar2.Output. update is the only entry point. It records the view's size,
 * drops the previous bars and turns the output's "HH:MM" strings into minutes of the day with
 * hoursToMinutes. It then adds weights for each event by its distance from the start of every
 * hour, measured with delta, and adds one weighted, bottom-aligned child View per hour. init only
 * sets orientation, background and id, so the view has no bars until update runs.
 */
package zalnedex.solunar.frontend.ro.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import zalnedex.solunar.data.Solunar2;
import zalnedex.solunar.frontend.ro.R;

public class OverlayGraphView extends LinearLayout {

    /**
     * Size captured at the start of each update; both are zero if update runs before the view has
     * been laid out, which gives zero margins and zero-height bars.
     */
    private int currentWidth = 0;
    private int currentHeight = 0;

    public OverlayGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public OverlayGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OverlayGraphView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {

        // getWidth is still zero here because construction happens before layout.
        Log.d("OverlayGraphView", "Overlay width = " + getWidth());

        LinearLayout.LayoutParams layOut = new LinearLayout.LayoutParams(context, attrs);
        setLayoutParams(layOut);
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        setId(R.id.overlay_panel_graph);

    }

    public void update(Context context, int[] hourscalesFishing, Solunar2.Output output) {

        currentWidth = getWidth();
        currentHeight = getHeight();

        //OBTAIN MINUTES OF MAJOR AND MINOR

        //clean all views
        this.removeAllViews();

        // Minute-of-day values for each event; they stay 0 when the matching flag below is false,
        // and the flags keep those zeros out of the weighting.
        int min1 = 0;
        int min2 = 0;
        int maj1 = 0;
        int maj2 = 0;
        int sunset = 0;
        int sunrise = 0;
        int moonset = 0;
        int moonrise = 0;

        boolean isMin1, isMin2, isMaj1, isMaj2, isSun, isMoon;
        isMin1 = isMin2 = isMaj1 = isMaj2 = isSun = isMoon = false;

        // A time of "00:00" at either end marks the event as absent, so an event that begins or
        // ends exactly at midnight is also treated as absent.
        if (!output.mnst1.equals("00:00") && !output.mnsp1.equals("00:00")) {
            isMin1 = true;
        }

        if (!output.mnst2.equals("00:00") && !output.mnsp2.equals("00:00")) {
            isMin2 = true;
        }

        if (!output.mjst1.equals("00:00") && !output.mjsp1.equals("00:00")) {
            isMaj1 = true;
        }

        if (!output.mjst2.equals("00:00") && !output.mjsp2.equals("00:00")) {
            isMaj2 = true;
        }

        if (!output.sunrise.equals("00:00") && !output.sunset.equals("00:00")) {
            isSun = true;
        }

        if (!output.moonrise.equals("00:00") && !output.moonset.equals("00:00")) {
            isMoon = true;
        }

        if (isMin1) {
            // Minor and major events are reduced to the midpoint of their two times, e.g. 05:30
            // and 07:30 give (330 + 450) / 2 = 390, i.e. 06:30; integer division drops half
            // minutes.
            min1 = (hoursToMinutes(output.mnst1) + hoursToMinutes(output.mnsp1)) / 2;
        }
        if (isMin2) {
            min2 = (hoursToMinutes(output.mnst2) + hoursToMinutes(output.mnsp2)) / 2;
        }
        if (isMaj1) {
            maj1 = (hoursToMinutes(output.mjst1) + hoursToMinutes(output.mjsp1)) / 2;
        }
        if (isMaj2) {
            maj2 = (hoursToMinutes(output.mjst2) + hoursToMinutes(output.mjsp2)) / 2;
        }

        if (isSun) {
            sunset = hoursToMinutes(output.sunset);
            sunrise = hoursToMinutes(output.sunrise);
        }

        if (isMoon) {
            moonset = hoursToMinutes(output.moonset);
            moonrise = hoursToMinutes(output.moonrise);
        }

        // The base score is indexed by output.dayscale, so a dayscale outside 0..5 throws
        // ArrayIndexOutOfBoundsException; the other tables run from the farthest band at index 0
        // to the nearest at the highest index.
        final int DAYSCALE_HOURSCALE[] = {0, 10, 20, 30, 40, 50};
        final int MAJOR_HOURSCALE[] = {5, 12, 25, 35};
        final int MINOR_HOURSCALE[] = {5, 18, 23};
        final int SUN_HOURSCALE[] = {3, 7, 12};

        int hourScales[] = new int[24];


        // Each hour i is measured from minute i * 60; delta is a plain absolute difference with no
        // wrap at midnight, so hour 0 and an event at 23:30 are 1410 minutes apart.
        for (int i = 0; i < 24; i++) {
            int min = i * 60;

            //add dayscale ponderation
            hourScales[i] = DAYSCALE_HOURSCALE[output.dayscale];

            //ponderation by distance from major1
            if (isMaj1) {
                // Major bands: within 60 minutes +35, 120 +25, 180 +12, 300 +5, else 0. Worked
                // case: hour 6 (minute 360) with dayscale 4 starts at 40, and a major midpoint at
                // 390 is 30 away and adds 35, giving 75.
                hourScales[i] +=
                        (delta(min, maj1) <= 60 ? MAJOR_HOURSCALE[3]
                                : (delta(min, maj1) <= 60 * 2 ? MAJOR_HOURSCALE[2]
                                : (delta(min, maj1) <= 60 * 3 ? MAJOR_HOURSCALE[1]
                                : (delta(min, maj1) <= 60 * 5 ? MAJOR_HOURSCALE[0]
                                : 0))));
            }
            if (isMaj2) {
                hourScales[i] +=
                        (delta(min, maj2) <= 60 ? MAJOR_HOURSCALE[3]
                                : (delta(min, maj2) <= 60 * 2 ? MAJOR_HOURSCALE[2]
                                : (delta(min, maj2) <= 60 * 3 ? MAJOR_HOURSCALE[1]
                                : (delta(min, maj2) <= 60 * 5 ? MAJOR_HOURSCALE[0]
                                : 0))));
            }

            // Minor bands are 60/120/240 minutes worth 23/18/5; the two minor events add
            // independently, so overlapping windows stack.
            if (isMin1) {
                hourScales[i] +=
                        (delta(min, min1) <= 60 ? MINOR_HOURSCALE[2]
                                : (delta(min, min1) <= 60 * 2 ? MINOR_HOURSCALE[1]
                                : (delta(min, min1) <= 60 * 4 ? MINOR_HOURSCALE[0]
                                : 0)));
            }
            if (isMin2) {
                hourScales[i] +=
                        (delta(min, min2) <= 60 ? MINOR_HOURSCALE[2]
                                : (delta(min, min2) <= 60 * 2 ? MINOR_HOURSCALE[1]
                                : (delta(min, min2) <= 60 * 4 ? MINOR_HOURSCALE[0]
                                : 0)));
            }

            //sun_minutes ponderations 
            if (isSun) {
                // Sunrise and sunset each add 12/7/3 within 60/120/240 minutes; in the example
                // above a sunrise at minute 370 is 10 away and adds 12, giving 87.
                hourScales[i] +=
                        (delta(min, sunrise) <= 60 ? SUN_HOURSCALE[2]
                                : (delta(min, sunrise) <= 60 * 2 ? SUN_HOURSCALE[1]
                                : (delta(min, sunrise) <= 60 * 4 ? SUN_HOURSCALE[0]
                                : 0)));

                hourScales[i] +=
                        (delta(min, sunset) <= 60 ? SUN_HOURSCALE[2]
                                : (delta(min, sunset) <= 60 * 2 ? SUN_HOURSCALE[1]
                                : (delta(min, sunset) <= 60 * 4 ? SUN_HOURSCALE[0]
                                : 0)));
            }
        }

        for (int i = 0; i < hourScales.length; i++) {
            Log.d("GraphView", "Hour " + i + " is: " + hourScales[i] + "\n");
        }

        //use width of the overlay , to subDiv on 24 heights the vario and no of all parts is 96 

        int MARGIN = currentWidth / (24 * 4);

        // MARGIN is currentWidth / 96 in whole pixels; every bar takes it on both sides, so the 24
        // bars use 48 margins and weight splits the rest evenly: at 960 px, 10 px margins leave
        // 480 px, 20 px per bar.
        Log.d("OverlayGraph", " Margin este : " + MARGIN);

        for (int i = 0; i < 24; i++) {

            View v = new View(context); //create new view
            // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so this parent honours
            // its weight of 1; with width set to 0 below, weight alone decides each bar's width.
            TableLayout.LayoutParams lay = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f); //create new lay row

            //1. clamp the value if it exceeds 110
            if (hourScales[i] > 110) {
                // Scores can reach 50 + 2*35 + 2*23 + 2*12 = 190, so the cap makes 110 a
                // full-height bar; the height is the score's share of 110 of the view height,
                // rounded, e.g. 87 in a 220 px view gives 174 px.
                hourScales[i] = 110;
            }

            //2. set PROCENTAJ
            lay.height = (int) Math.round((1.0 * currentHeight / 110) * (1.0 * hourScales[i]));
            lay.width = 0;
            lay.setMargins(MARGIN, 0, MARGIN, 0);
            // Bottom gravity puts every bar on a shared baseline so that bars grow upward.
            lay.gravity = Gravity.BOTTOM;
            v.setLayoutParams(lay);

            // All bars of one day share a colour picked from dayscale: 0 to 2 red, 3 yellow, 4 and
            // 5 green.
            if (output.dayscale == 0) {
                v.setBackgroundColor(getResources().getColor(R.color.color_solunar_grid_red));
            } else if (output.dayscale == 1) {
                v.setBackgroundColor(getResources().getColor(R.color.color_solunar_grid_red));
            } else if (output.dayscale == 2) {
                v.setBackgroundColor(getResources().getColor(R.color.color_solunar_grid_red));
            } else if (output.dayscale == 3) {
                v.setBackgroundColor(getResources().getColor(R.color.color_solunar_grid_yellow));
            } else if (output.dayscale == 4) {
                v.setBackgroundColor(getResources().getColor(R.color.color_solunar_grid_green));
            } else if (output.dayscale == 5) {
                v.setBackgroundColor(getResources().getColor(R.color.color_solunar_grid_green));
            }

            v.setVisibility(VISIBLE);
            addView(v);
        }

        this.invalidate();

        Log.d("OverlayGraphView", "Overlay width = " + getWidth());
        Log.d("OverlayGraphView", "Overlay height = " + getHeight());


    }

    /**
     * Parses "H:MM" or "HH:MM" into minutes since midnight, e.g. "07:45" gives 7 * 60 + 45 = 465;
     * null gives 0, a string without a colon throws ArrayIndexOutOfBoundsException and non-digits
     * throw NumberFormatException.
     */
    private int hoursToMinutes(String hour) {
        int min = 0;
        if (hour != null) {
            String[] tokens = hour.split(":");
            min = Integer.parseInt(tokens[0]) * 60;
            min += Integer.parseInt(tokens[1]);
        }
        return min;
    }

    /**
     * Absolute difference of two minute values, so the result is never negative.
     */
    private int delta(int v1, int v2) {
        return v1 > v2 ? v1 - v2 : v2 - v1;
    }


}
