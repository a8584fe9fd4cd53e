/*
 * Computes one day's sun and moon times for a location and turns them into display strings and a
 * day score. The constructor takes rise, set and transit times from Astro, plus the moon's
 * underfoot time and phase. It then derives minor windows of one hour either side of moonrise and
 * moonset, and major windows of an hour and a half either side of transit and underfoot. It adds a
 * phase score to a score for sunrise and sunset landing near moon events. getData wraps the
 * constructor with a SharedPreferences cache that holds the formatted results as one
 * underscore-joined string per date.
 */
package zalnedex.solunar.data;

import android.content.Context;
import android.content.SharedPreferences;

public class Solunar2 {
	
	/**
	 * Event times are decimal hours, as convert_time_to_string reads them; moonphase is only used
	 * for scoring by phase_day_scale, whose bands sit near 0 and near 100.
	 */
	public double sunrise;
    public double sunset;
    public double suntransit;
    public double moonrise;
    public double moonset;
    public double moontransit;
    public double moonunder;
    public double moonphase;
    //
    public String moonphaseFinal;
    public String moonriseFinal;
    public String moonsetFinal;
    public String sunsetFinal;
    public String sunriseFinal;
    //
    public int dayscale;
	
	/**
	 * Window bounds as H:MM strings; each keeps "00:00" when its moon event lies too near either
	 * end of the day for the constructor to fill it, and getData caches and returns that default
	 * as is.
	 */
	public String mnst1 = "00:00"; 
    public String mnsp1 = "00:00"; 
    public String mnst2 = "00:00"; 
    public String mnsp2 = "00:00"; 
    public String mjst1 = "00:00"; 
    public String mjsp1 = "00:00"; 
    public String mjst2 = "00:00"; 
    public String mjsp2 = "00:00"; 
    public String moonPhaseName = ""; 
    
    /**
     * timeZone is a whole-hour offset that the constructor divides by 24 to shift the date;
     * context opens the preference cache.
     */
    public static class Input {
    	public Context context;
    	public int year;
    	public int month;
    	public int day;
    	public int day_count;
    	public double longitude;
		public double latitude;
		public int timeZone;
    }
    
    /**
     * dayscale here runs from 1 to 5, and every time string either comes from
     * convert_time_to_string or is "00:00" for an unfilled window.
     */
    public static class Output {
    	public String moonrise;
    	public String moonset;
    	public int dayscale;
    	public String moonPhase;
    	public String sunrise;
		public String sunset;
		public String mnst1;
    	public String mnsp1; 
    	public String mnst2; 
    	public String mnsp2; 
    	public String mjst1; 
    	public String mjsp1; 
    	public String mjst2; 
    	public String mjsp2; 
    	public String moonunder;
    	public String moontransit;
    }
    
    /**
     * Returns one day's figures, served from a per-location cache when present. The preference
     * file is named by latitude and longitude and the entry key is "year_month_day_timeZone". Only
     * the first run for a date and zone computes; later calls parse the stored string.
     */
    public static Output getData(Input input) {
    	int year = input.year;
    	int month = input.month;
    	int day = input.day;
    	double longitude = input.longitude;
    	double latitude = input.latitude;
    	int timeZone = input.timeZone;
    	Context context = input.context;
    	
    	// One preference file per coordinate pair, named from the doubles' default text, so 45.5
    	// and -122.6 give Solunar_45.5_-122.6; coordinates differing in any digit get separate
    	// caches.
    	SharedPreferences sharedPreferences = context.getSharedPreferences("Solunar_" + latitude + "_" + longitude, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	
    	Output output = null;
    	// Null means this date has not been computed for this location and zone yet.
    	String data = sharedPreferences.getString(year + "_" + month + "_" + day + "_" + timeZone, null);
    	
    	if (data == null) {
	    	Solunar2 sol = new Solunar2(year, month, day, longitude, latitude, timeZone);
	    	
	    	output = new Output(); 
	    	
	    	// The combined score can be 0, when the phase band is 0 and there is no sun/moon
	    	// overlap; it is shown and stored as 1.
	    	if(sol.dayscale==0) {
	        	output.dayscale = 1;
	        } else {
	        	output.dayscale = sol.dayscale;
	        }
	    	
	    	output.moonPhase = sol.moonPhaseName;
	    	
	    	output.moonrise = convert_time_to_string(sol.moonrise);
	    	output.moonset = convert_time_to_string(sol.moonset);
	    	output.sunrise = convert_time_to_string(sol.sunrise);
	    	output.sunset = convert_time_to_string(sol.sunset);
	    	output.mnst1 = sol.mnst1;
	    	output.mnsp1 = sol.mnsp1; 
        	output.mnst2 = sol.mnst2; 
	    	output.mnsp2 = sol.mnsp2;
	    	output.mjst1 = sol.mjst1; 
	    	output.mjsp1 = sol.mjsp1; 
	    	output.mjst2 = sol.mjst2; 
	    	output.mjsp2 = sol.mjsp2;
	    	output.moonunder = convert_time_to_string(sol.moonunder);
	    	output.moontransit = convert_time_to_string(sol.moontransit);
	    	
	    	// Record layout, which the read branch's indices must match: 0 dayscale, 1 sunrise, 2
	    	// sunset, 3 moonrise, 4 moonset, 5 phase name, 6 to 13 the four window pairs, 14
	    	// underfoot, 15 transit. The phase name must hold no underscore, or every later field
	    	// shifts.
	    	StringBuilder sb = new StringBuilder();
	    	sb.append(output.dayscale);
	    	sb.append("_");
	    	sb.append(output.sunrise);
	    	sb.append("_");
	    	sb.append(output.sunset);
	    	sb.append("_");
	    	sb.append(output.moonrise);
	    	sb.append("_");
	    	sb.append(output.moonset);
	    	sb.append("_");
	    	sb.append(output.moonPhase);
	    	sb.append("_");
	    	sb.append(output.mnst1);
	    	sb.append("_");
	    	sb.append(output.mnsp1);
	    	sb.append("_");
	    	sb.append(output.mnst2);
	    	sb.append("_");
	    	sb.append(output.mnsp2);
	    	sb.append("_");
	    	sb.append(output.mjst1);
	    	sb.append("_");
	    	sb.append(output.mjsp1);
	    	sb.append("_");
	    	sb.append(output.mjst2);
	    	sb.append("_");
	    	sb.append(output.mjsp2);
	    	sb.append("_");
	    	sb.append(output.moonunder);
	    	sb.append("_");
	    	sb.append(output.moontransit);
	    	
	    	// An entry is written only when it is computed and never rewritten on reads, so
	    	// entries stored under an older layout stay in place; commit writes synchronously on
	    	// the calling thread.
	    	editor.putString(year + "_" + month + "_" + day + "_" + timeZone, sb.toString());
	    	editor.commit();
	    	    	
    	} else {
    		
    		output = new Output();
    		
    		String[] dataArray = data.split("_");
    		
    		output.dayscale = Integer.parseInt(dataArray[0]);
    		output.moonPhase = dataArray[5];
    		output.moonrise = dataArray[3];
    		output.moonset = dataArray[4];
    		output.sunrise = dataArray[1];
    		output.sunset = dataArray[2];
    		output.mnst1 = dataArray[6];
	    	output.mnsp1 = dataArray[7]; 
        	output.mnst2 = dataArray[8]; 
	    	output.mnsp2 = dataArray[9];
	    	output.mjst1 = dataArray[10]; 
	    	output.mjsp1 = dataArray[11]; 
	    	output.mjst2 = dataArray[12]; 
	    	output.mjsp2 = dataArray[13];
	    	output.moonunder = dataArray[14];
	    	output.moontransit = dataArray[15]; 
	    	
    	}
    	
    	return output;
    }
 
    /**
     * underlong is negated into ourlong for the sun and moon rise/set calls, while get_underfoot
     * receives it unchanged.
     */
    public Solunar2(int year, int month, int day, double underlong, double ourlat, int tz)
    {
	    int i; 
	    double j;
	    
	    double UT = 0;
	    
	    double ourlong;
	    ourlong = 0 - underlong;		// negative to west & positive to east of gw.
	    
	    double time_zone = tz ;	// time zone at south/west should be negative 
	    
	    time_zone = time_zone/24;	// get time zone as a fraction
	    
	    // Subtracting 2400000.5 gives a Modified Julian Date at 0h UT, and subtracting the zone
	    // fraction moves it to the zone's midnight: with tz -5 the fraction is about -0.2083, so
	    // JDate grows by that much.
	    double JDate =  Astro.get_julian_date(year, month, day, UT) - 2400000.5 - time_zone;
	    
	    int object = 1;	// riseset target sun
	    Astro.get_rst  get_rst_sun = new Astro.get_rst(object, JDate, ourlong, ourlat);
	    sunrise = get_rst_sun.Rise;
	    sunset = get_rst_sun.Set;
	    suntransit = get_rst_sun.Transit;
	    object = 0;	// riseset target moon
	    Astro.get_rst  get_rst_moon = new Astro.get_rst(object, JDate, ourlong, ourlat);
	    moonrise = get_rst_moon.Rise;
	    moonset = get_rst_moon.Set;
	    moontransit = get_rst_moon.Transit;
	    moonunder = Astro.get_underfoot (JDate, underlong);
	    moonphase = Astro.get_moon_phase (JDate);
	    moonPhaseName = Astro.get_moon_phase_name (JDate);
	    
	    // Minor windows reach one hour either side, so they are filled only for events from hour 1
	    // to 23, keeping both ends within the day; a moonrise at 0.5 leaves both strings at
	    // "00:00".
	    if ((moonrise >= 1) & (moonrise <= 23)) {
	    	sol_get_minor1  get_minor1 = new sol_get_minor1(moonrise); 
	    	mnst1 = get_minor1.mnst1;
	    	mnsp1 = get_minor1.mnsp1;
	    }
	    
	    if ((moonset >= 1) & (moonset <= 23)) {
	    	sol_get_minor2  get_minor2 = new sol_get_minor2(moonset);
	    	mnst2 = get_minor2.mnst2; 
	    	mnsp2 = get_minor2.mnsp2;
	    }
	
	    // Major windows reach an hour and a half either side, hence the 1.5 to 22.5 bounds.
	    if ((moontransit >= 1.5) & (moontransit <= 22.5)) {
	    	sol_get_major1 get_major1 = new sol_get_major1(moontransit);
	    	mjst1 = get_major1.mjst1;
	    	mjsp1 = get_major1.mjsp1;
	    }
	
	    if ((moonunder >= 1.5) & (moonunder <= 22.5)) {
	    	sol_get_major2 get_major2 = new sol_get_major2(moonunder);
	    	mjst2 = get_major2.mjst2; 
	    	mjsp2 = get_major2.mjsp2;
	    }
	
	    /****************************
	    *End set minor & major times
	    '****************************/
	    
	    i = phase_day_scale(moonphase);
	    j = sol_get_dayscale (moonrise, moonset, moontransit, moonunder, sunrise, sunset);
	    // The phase score is 0 to 3 and the overlap score 0 to 2, so dayscale ends between 0 and
	    // 5.
	    this.dayscale = (int) j + i;
    }
    
    public static void sol_display_dayscale (int soldayscale, int phasedayscale) {
    	int dayscale = soldayscale + phasedayscale;
    }
    
    /**
     * Splits decimal hours into whole hours and minutes, with the minutes rounded by %.0f; 59.5
     * minutes or more carries into the next hour, so 6.995 gives 7:00. Minutes below 9.5 get a
     * leading zero, which matches where %.0f starts printing two digits: 7.1 gives 7:06 and 7.16
     * (9.6 minutes) gives 7:10. Hours are neither padded nor wrapped, so 23.995 gives 24:00.
     */
    public static String convert_time_to_string (double doubletime) {
    double dblFraction, dblInt;
    String stringtime;
	    dblFraction = doubletime % 1;
	    dblInt = doubletime - dblFraction;
	    dblFraction *= 60;
	    // round up to the next hour when the minutes would show as 60
	    if (dblFraction >= 59.5) {
	        dblFraction = 0; 
	        dblInt +=1;
	    }
	
	    if(dblFraction < 9.5) {
	        stringtime = String.format("%.0f:0%.0f", Double.valueOf(dblInt), Double.valueOf(dblFraction) );
	    } else {
	    	stringtime = String.format("%.0f:%.0f", Double.valueOf(dblInt), Double.valueOf(dblFraction) );
	    }
	
	    return stringtime;
    }

    public static void sol_display_majors (String mjst1, String mjsp1, String mjst2, String mjsp2, double moontransit, double moonunder) {
    }

    public static void sol_display_minors (String mnst1, String mnsp1, String mnst2, String mnsp2, double moonrise, double moonset) {
    }

    // scale from the moon phase: highest near the ends of the phase range
    public static int phase_day_scale (double moonphase) {
    	int i;
	    if (Math.abs(moonphase) < 0.9) {
	    	i = 3;
	    } else if (Math.abs(moonphase) < 6) {
	    	i = 2;
	    } else if (Math.abs(moonphase) < 9.9 ) {
	    	i = 1;
	    } else if (Math.abs(moonphase) > 99) {
	    	i = 3;
	    } else if (Math.abs(moonphase) > 94) {
	    	i = 2;
	    } else if (Math.abs(moonphase) > 90.1){
	    	i = 1;
	    } else {
	    	i = 0;
	    }
	    return i;
    }

    /**
     * Counts how many of eight pairings put sunrise or sunset within one hour of moonrise or
     * moonset, or within two hours of transit or underfoot, ends inclusive. For example, sunrise
     * 6.0 against moonrise 5.5 (window 4.5 to 6.5) and sunset 18.0 against transit 17.0 (window 15
     * to 19) count 2. These transit and underfoot windows are two hours each side, wider than the
     * 1.5-hour major windows placed in Output.
     */
    public static int sol_get_dayscale (double moonrise, double moonset, double moontransit, double moonunder, double sunrise, double sunset) {
	/***************************************************************************************
	* Summary:This method calculates the day scale for the day.
	*
	****************************************************************************************/
	    
	        double moonrise_minor_1;
	        double moonrise_minor_2;
	        double moonset_minor_1;
	        double moonset_minor_2;
	        double moontransit_minor_1;
	        double moontransit_minor_2;
	        double moonunder_minor_1;
	        double moonunder_minor_2;
	    
	        // moonrise
	        moonrise_minor_1 = moonrise - 1;
	        moonrise_minor_2 = moonrise + 1;
	        // moonset
	        moonset_minor_1 = moonset - 1;
	        moonset_minor_2 = moonset + 1;
	        // moontransit
	        moontransit_minor_1 = moontransit - 2;
	        moontransit_minor_2 = moontransit + 2;
	        // moonunderfoot 
	        moonunder_minor_1 = moonunder - 2;
	        moonunder_minor_2 = moonunder + 2;
	    
	        // read this as sunrise after or equal to moonrise_minor_1 and 
	        // before or equal to moonrise_minor_2
	        //
	        
	        int locsoldayscale = 0;
	    
	        // sunrise
	        if (sunrise >= moonrise_minor_1 && sunrise <= moonrise_minor_2) {
	            locsoldayscale+=1;
	        }
	        // sunset
	        if (sunset >= moonrise_minor_1 && sunset <= moonrise_minor_2) {
	            locsoldayscale+=1;
	        }
	        // sunrise
	        if (sunrise >= moonset_minor_1 && sunrise <= moonset_minor_2) {
	            locsoldayscale+=1;
	        }
	        // sunset
	        if (sunset >= moonset_minor_1 && sunset <= moonset_minor_2) {
	            locsoldayscale+=1;
	        }
	        // sunrise
	        if (sunrise >= moontransit_minor_1 && sunrise <= moontransit_minor_2) {
	            locsoldayscale+=1;
	        }
	        // sunset
	        if (sunset >= moontransit_minor_1 && sunset <= moontransit_minor_2) {
	            locsoldayscale+=1;
	        }
	        // sunrise
	        if (sunrise >= moonunder_minor_1 && sunrise <= moonunder_minor_2) {
	            locsoldayscale+=1;
	        }
	        // sunset
	        if (sunset >= moonunder_minor_1 && sunset <= moonunder_minor_2) {
	            locsoldayscale+=1;
	        }
	        // only two values can be added.
	        if (locsoldayscale > 2) {
	            locsoldayscale = 2;
	        }
	    return locsoldayscale;
    }
    
    /**
     * Minor window around moonrise, one hour each side: moonrise 5.5 gives 4:30 to 6:30. Its
     * fields are package-private and copied out by the constructor.
     */
    public static class sol_get_minor1 {
    	String mnst1;
		String mnsp1;
    	
		public sol_get_minor1(double moonrise) {
    		super();
    		double minorstart1, minorstop1;
			minorstart1 = moonrise - 1;
	        minorstop1 = moonrise + 1;
	        mnst1 = convert_time_to_string (minorstart1);
	        mnsp1 = convert_time_to_string (minorstop1);
		}
		
	}
    
    /**
     * Same one-hour window around moonset.
     */
    public static class sol_get_minor2 {
    	String mnst2;
		String mnsp2;
		
		public sol_get_minor2(double moonset) {
			super();
			double minorstart2, minorstop2;
			minorstart2 = moonset - 1;
	    	minorstop2 = moonset + 1;
	    	mnst2 = convert_time_to_string (minorstart2);
	    	mnsp2 = convert_time_to_string (minorstop2);
		}
    	
	}
    
    /**
     * Major window around transit, 1.5 hours each side: transit 12.25 gives 10:45 to 13:45.
     */
    public static class sol_get_major1 {
    	String mjst1;
		String mjsp1;
		
		public sol_get_major1(double moontransit) {
			super();
			double majorstart1, majorstop1;
			majorstart1 = moontransit - 1.5;
	    	majorstop1 = moontransit + 1.5;
	    	mjst1 = convert_time_to_string (majorstart1);
	    	mjsp1 = convert_time_to_string (majorstop1);
		}
    	
	}

    /**
     * Same 1.5-hour window around the underfoot time.
     */
    public static class sol_get_major2 {
    	String mjst2;
		String mjsp2;
		
		public sol_get_major2(double moonunder) {
			super();
			double majorstart2, majorstop2;
			majorstart2 = moonunder - 1.5;
			majorstop2 = moonunder + 1.5;
			mjst2 = convert_time_to_string (majorstart2);
			mjsp2 = convert_time_to_string (majorstop2);
		}
    	
	}

}
