/*
 * Stateless astronomy helpers. sun_longitude and moon_ecliptic give ecliptic coordinates,
 * equatorial turns them into right ascension and declination, and gmst plus the observer's east
 * longitude combines them into altitude (sin_altitude) or hour angle (hour_angle). get_rst scans
 * the altitude across the day for rise and set, then calls meridian for the transit. get_underfoot
 * reuses meridian with a half-turn offset, and the two phase methods work straight from the
 * ecliptic longitudes. Only get_rst keeps results, in public fields that its constructor fills
 * once.
 */
package zalnedex.solunar.data;

/**
 * Low-precision positions of the Sun and the Moon, their rise, set and meridian transit times
 * and the Moon's phase.
 *
 * These are textbook algorithms: the truncated analytic series for the Sun and the Moon of
 * Montenbruck and Pfleger, "Astronomy on the Personal Computer" (accurate to about 1' for the
 * Sun and a few arcminutes for the Moon), with Meeus, "Astronomical Algorithms", for the Julian
 * Date and sidereal time. Rise and set are found by sampling the altitude every hour of the
 * day and fitting a parabola through three samples at a time; transits are found by bisection
 * on the hour angle.
 *
 * Every JDate argument is the Modified Julian Date (JD - 2400000.5) of local midnight, as
 * Solunar2 builds it, so hour t of the local day is the instant JDate + t / 24. All returned
 * times are decimal local hours, 0 to 24, with 0 meaning the event does not happen that day.
 */
public class Astro {
	
	private static final double RAD = Math.PI / 180.0;
	private static final double PI2 = 2.0 * Math.PI;
	private static final double ARCS = 3600.0 * 180.0 / Math.PI;	// arcseconds per radian
	private static final double MJD_J2000 = 51544.5;	// 2000-01-01 12h UT
	
	/**
	 * Object codes for get_rst and the private helpers; any value other than SUN is treated as the
	 * Moon.
	 */
	private static final int MOON = 0;
	private static final int SUN = 1;
	
	/**
	 * Julian Date of a Gregorian calendar date (month 1 to 12) at UT hours (Meeus, chapter 7).
	 * For example, 2000-01-01 at 12 h gives 2451545.0.
	 */
	public static double get_julian_date(int year, int month, int day, double UT) {
		// January and February count as months 13 and 14 of the year before, so the leap day falls
		// at the end of the counted year: January of year Y becomes year Y-1, month 13.
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		// Gregorian correction: a is the century and b = 2 - a + a/4, so for year 1999 a = 19 and
		// b = -13.
		int a = year / 100;
		int b = 2 - a + a / 4;
		// The floors count the whole days in the years and months before; for year 1999, month 13,
		// day 1 at 12 h the terms are 2452653 + 428 + 1 - 13 - 1524.5 + 0.5.
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5 + UT / 24.0;
	}
	
	/**
	 * Rise, set and upper meridian transit of the Sun (object 1) or the Moon (object 0) on the
	 * local day starting at JDate. ourlong is positive west of Greenwich, ourlat positive north.
	 * The standard altitudes are -0 deg 50' for the Sun (refraction and semi-diameter) and +8'
	 * for the Moon (horizontal parallax less refraction and semi-diameter, geocentric position).
	 */
	public static class get_rst {
		/**
		 * Local hour of the first upward crossing of the standard altitude; stays 0 when none is
		 * found.
		 */
		public double Rise;
		/**
		 * Local hour of the first downward crossing; stays 0 when none is found.
		 */
		public double Set;
		/**
		 * Local hour from meridian; 0 when there is no upper transit that day.
		 */
		public double Transit;
		
		public get_rst(int object, double JDate, double ourlong, double ourlat) {
			// Negated because the caller's longitude is positive west, while the hour angle
			// formulas add an east longitude.
			double eastlong = -ourlong * RAD;
			double lat = ourlat * RAD;
			// Every sample has sin h0 subtracted, so a root of the fitted parabola is the moment
			// the object reaches its standard altitude.
			double sinh0 = Math.sin(((object == SUN) ? -50.0 / 60.0 : 8.0 / 60.0) * RAD);
			// Each flag is set once the first event of its kind is stored, so later crossings that
			// day are ignored and the scan can stop early.
			boolean rise = false;
			boolean set = false;
			
			// Montenbruck-Pfleger search: parabola through hours h-1, h, h+1 for h = 1, 3, ..., 23.
			double ym = sin_altitude(object, JDate, lat, eastlong) - sinh0;
			// Each pass reuses the previous end sample as ym and computes two new ones, so the
			// window slides by two hours and 25 altitudes cover the day.
			for (int hour = 1; hour <= 23 && !(rise && set); hour += 2) {
				double y0 = sin_altitude(object, JDate + hour / 24.0, lat, eastlong) - sinh0;
				double yp = sin_altitude(object, JDate + (hour + 1) / 24.0, lat, eastlong) - sinh0;
				
				// Coefficients of y = a x^2 + b x + c through (-1, ym), (0, y0), (1, yp), with x
				// in hours from the window's centre. For example ym = -0.2, y0 = 0, yp = 0.1 give
				// a = -0.05, b = 0.15, c = 0.
				double a = 0.5 * (yp + ym) - y0;
				double b = 0.5 * (yp - ym);
				double c = y0;
				double dis = b * b - 4.0 * a * c;
				// a = 0 would divide by zero below, and a negative discriminant means the curve
				// never reaches zero.
				if (a != 0 && dis >= 0) {
					double xe = -b / (2.0 * a);		// abscissa of the vertex
					double ye = (a * xe + b) * xe + c;
					// Half the distance between the roots, sqrt(dis) / (2 |a|), so z1 is never
					// larger than z2; in the example xe = 1.5 and dx = 1.5, so z1 = 0 and z2 = 3.
					double dx = 0.5 * Math.sqrt(dis) / Math.abs(a);
					double z1 = xe - dx;
					double z2 = xe + dx;
					int nz = 0;
					// Only roots with |z| <= 1 lie inside the two-hour window.
					if (Math.abs(z1) <= 1.0) {
						nz++;
					}
					if (Math.abs(z2) <= 1.0) {
						nz++;
					}
					// With one root inside, this makes z1 that root whichever end it came from.
					if (z1 < -1.0) {
						z1 = z2;
					}
					double up = 0;
					double down = 0;
					if (nz == 1) {
						// One crossing: if the object began the window below the standard altitude
						// it is a rise, otherwise a set. In the example only z1 = 0 is inside and
						// ym < 0, so the rise is at hour + 0.
						if (ym < 0) {
							up = hour + z1;
						} else {
							down = hour + z1;
						}
					} else if (nz == 2) {
						// Two crossings: a vertex below zero means the curve dips and comes back,
						// so the earlier root z1 is the set and z2 the rise; otherwise the order
						// is reversed.
						if (ye < 0) {
							up = hour + z2;
							down = hour + z1;
						} else {
							up = hour + z1;
							down = hour + z2;
						}
					}
					// keep the first rise and the first set of the day
					if (up > 0 && up < 24 && !rise) {
						Rise = up;
						rise = true;
					}
					if (down > 0 && down < 24 && !set) {
						Set = down;
						set = true;
					}
				}
				// The window's end sample becomes the next window's start.
				ym = yp;
			}
			
			// Upper transit at the same east longitude, found independently of the rise and set
			// scan.
			Transit = meridian(object, JDate, eastlong, 0.0);
		}
	}
	
	/**
	 * The Moon's lower meridian transit (the Moon over the opposite meridian) on the local day
	 * starting at JDate, in decimal local hours; 0 when there is none that day. underlong is
	 * positive east of Greenwich.
	 */
	public static double get_underfoot(double JDate, double underlong) {
		// Not negated, because this argument is already east-positive; the PI offset makes
		// meridian search for an hour angle of 180 deg.
		return meridian(MOON, JDate, underlong * RAD, Math.PI);
	}
	
	/**
	 * Percentage of the Moon's disc that is lit at local noon, 0 to 100. The phase angle is
	 * taken as 180 deg less the Moon-Sun elongation (the Sun's distance is taken as infinite).
	 */
	public static double get_moon_phase(double JDate) {
		// Half a day after local midnight is local noon.
		double mjd = JDate + 0.5;
		double[] moon = moon_ecliptic(mjd);
		// Cosine of the Moon-Sun elongation from the Moon's latitude and the longitude difference.
		// The lit fraction (1 + cos i) / 2 with i = 180 deg - elongation equals 50 (1 - cospsi) in
		// percent: a full Moon (cospsi = -1) gives 100 and a quarter (cospsi = 0) gives 50.
		double cospsi = Math.cos(moon[1]) * Math.cos(moon[0] - sun_longitude(mjd));
		return 50.0 * (1.0 - cospsi);
	}
	
	/**
	 * "NEW", "First Quarter", "FULL" or "Last Quarter" when the Moon-Sun elongation in longitude
	 * passes 0, 90, 180 or 270 deg during the local day; otherwise the phase at local noon.
	 */
	public static String get_moon_phase_name(double JDate) {
		String[] principal = { "NEW", "First Quarter", "FULL", "Last Quarter" };
		String[] between = { "waxing crescent", "waxing gibbous", "waning gibbous", "waning crescent" };
		double e0 = elongation(JDate);
		// mod2pi keeps the daily step positive across the wrap: 355 deg today and 7 deg tomorrow
		// give 12 deg, not -348.
		double step = mod2pi(elongation(JDate + 1.0) - e0);	// about 12 deg a day
		// q * 90 deg less e0, taken as 0..360, is how far ahead the quarter lies. For e0 = 85 deg
		// and a step of 12 deg, the first quarter is 5 deg ahead and is reported; e0 = 355 deg
		// puts the new Moon 5 deg ahead in the same way.
		for (int q = 0; q < 4; q++) {
			// the moment falls in [midnight, next midnight)
			if (mod2pi(q * Math.PI / 2.0 - e0) < step) {
				return principal[q];
			}
		}
		// Otherwise the noon elongation picks the quadrant, so 100 deg gives 1, "waxing gibbous";
		// the clamp keeps the index within the array.
		int q = (int) Math.floor(elongation(JDate + 0.5) / (Math.PI / 2.0));
		return between[Math.min(Math.max(q, 0), 3)];
	}
	
	/**
	 * Time in local hours when the hour angle of the object at the east longitude (radians)
	 * equals offset (0 upper transit, PI lower transit); 0 when it does not happen that day.
	 * Hourly samples bracket the crossing, bisection refines it.
	 */
	private static double meridian(int object, double JDate, double eastlong, double offset) {
		// Hour angle at midnight; each pass compares it with the next hour's value.
		double g0 = hour_angle(object, JDate, eastlong, offset);
		for (int hour = 0; hour < 24; hour++) {
			double g1 = hour_angle(object, JDate + (hour + 1) / 24.0, eastlong, offset);
			// a crossing from below through zero, not the jump at +-PI
			if (g0 < 0 && g1 >= 0 && g1 - g0 < Math.PI) {
				double lo = hour;
				double hi = hour + 1;
				// Thirty halvings shrink the one-hour bracket to 2^-30 h, a few microseconds.
				for (int i = 0; i < 30; i++) {
					double mid = 0.5 * (lo + hi);
					// lo stays where the hour angle is still negative, so the crossing always lies
					// inside [lo, hi].
					if (hour_angle(object, JDate + mid / 24.0, eastlong, offset) < 0) {
						lo = mid;
					} else {
						hi = mid;
					}
				}
				// Midpoint of the final bracket; only the first crossing of the day is returned.
				return 0.5 * (lo + hi);
			}
			g0 = g1;
		}
		return 0;
	}
	
	/** Local hour angle less offset, reduced to -PI..PI. */
	private static double hour_angle(int object, double mjd, double eastlong, double offset) {
		double[] radec = equatorial(object, mjd);
		// Sidereal time plus east longitude less right ascension is the local hour angle.
		double h = mod2pi(gmst(mjd) + eastlong - radec[0] - offset);
		// Maps 0..2 PI onto -PI..PI, so 3 PI / 2 becomes -PI / 2; the value is negative just
		// before the crossing and positive just after it.
		return (h > Math.PI) ? h - PI2 : h;
	}
	
	/** Sine of the geocentric altitude of the object. */
	private static double sin_altitude(int object, double mjd, double lat, double eastlong) {
		double[] radec = equatorial(object, mjd);
		double tau = gmst(mjd) + eastlong - radec[0];
		// At latitude 0, with declination 0 and hour angle 0, this gives 1, the zenith.
		return Math.sin(lat) * Math.sin(radec[1]) + Math.cos(lat) * Math.cos(radec[1]) * Math.cos(tau);
	}
	
	/** Greenwich mean sidereal time in radians (Meeus 12.4). */
	private static double gmst(double mjd) {
		// d counts days from MJD_J2000, and t counts the same span in Julian centuries of 36525
		// days.
		double d = mjd - MJD_J2000;
		double t = d / 36525.0;
		// The degree value grows by about 361 deg a day, so it is reduced to 0..2 PI after
		// conversion to radians.
		return mod2pi((280.46061837 + 360.98564736629 * d + 0.000387933 * t * t) * RAD);
	}
	
	/** Geocentric right ascension and declination {ra, dec} in radians, equinox of date. */
	private static double[] equatorial(int object, double mjd) {
		double lon;
		double lat;
		if (object == SUN) {
			lon = sun_longitude(mjd);
			// The Sun's ecliptic latitude is taken as zero.
			lat = 0;
		} else {
			double[] moon = moon_ecliptic(mjd);
			lon = moon[0];
			lat = moon[1];
		}
		double t = (mjd - MJD_J2000) / 36525.0;
		double eps = (23.43929111 - 0.0130042 * t) * RAD;	// obliquity of the ecliptic
		// Unit vector on the ecliptic, rotated about the x axis by the obliquity into equatorial
		// coordinates.
		double x = Math.cos(lat) * Math.cos(lon);
		double y = Math.cos(eps) * Math.cos(lat) * Math.sin(lon) - Math.sin(eps) * Math.sin(lat);
		double z = Math.sin(eps) * Math.cos(lat) * Math.sin(lon) + Math.cos(eps) * Math.sin(lat);
		// Right ascension is reduced to 0..2 PI; atan2 with a non-negative second argument keeps
		// the declination within -PI/2..PI/2.
		return new double[] { mod2pi(Math.atan2(y, x)), Math.atan2(z, Math.sqrt(x * x + y * y)) };
	}
	
	/** Moon-Sun elongation in ecliptic longitude, 0..2 PI: 0 new, PI/2 first quarter, PI full. */
	private static double elongation(double mjd) {
		// mod2pi handles the Moon behind the Sun in raw longitude: 10 deg less 350 deg gives 20
		// deg.
		return mod2pi(moon_ecliptic(mjd)[0] - sun_longitude(mjd));
	}
	
	/** Sun's ecliptic longitude in radians, equinox of date (Montenbruck-Pfleger MiniSun). */
	private static double sun_longitude(double mjd) {
		double t = (mjd - MJD_J2000) / 36525.0;
		// Mean anomaly as the fraction of a revolution times 2 PI.
		double m = PI2 * frac(0.993133 + 99.997361 * t);	// mean anomaly
		// The bracket is in arcseconds and becomes revolutions through 1296000 arcseconds per
		// turn; it is added to the mean longitude and the anomaly, both in revolutions.
		return PI2 * frac(0.7859453 + m / PI2 + (6893.0 * Math.sin(m) + 72.0 * Math.sin(2 * m) + 6191.2 * t) / 1296.0e3);
	}
	
	/** Moon's ecliptic longitude and latitude {lon, lat} in radians (Montenbruck-Pfleger MiniMoon). */
	private static double[] moon_ecliptic(double mjd) {
		// t is in Julian centuries from MJD_J2000; each mean element below is a fraction of a
		// revolution that grows linearly with t.
		double t = (mjd - MJD_J2000) / 36525.0;
		double l0 = frac(0.606433 + 1336.855225 * t);		// mean longitude (revolutions)
		double l = PI2 * frac(0.374897 + 1325.552410 * t);	// Moon's mean anomaly
		double ls = PI2 * frac(0.993133 + 99.997361 * t);	// Sun's mean anomaly
		double d = PI2 * frac(0.827361 + 1236.853086 * t);	// mean elongation
		double f = PI2 * frac(0.259086 + 1342.227825 * t);	// mean argument of latitude
		// perturbations in longitude, arcseconds
		double dl = 22640 * Math.sin(l) - 4586 * Math.sin(l - 2 * d) + 2370 * Math.sin(2 * d)
				+ 769 * Math.sin(2 * l) - 668 * Math.sin(ls) - 412 * Math.sin(2 * f)
				- 212 * Math.sin(2 * l - 2 * d) - 206 * Math.sin(l + ls - 2 * d) + 192 * Math.sin(l + 2 * d)
				- 165 * Math.sin(ls - 2 * d) - 125 * Math.sin(d) - 110 * Math.sin(l + ls)
				+ 148 * Math.sin(l - ls) - 55 * Math.sin(2 * f - 2 * d);
		// s is the argument of latitude plus longitude terms, with arcseconds turned into radians
		// through ARCS.
		double s = f + (dl + 412 * Math.sin(2 * f) + 541 * Math.sin(ls)) / ARCS;
		double h = f - 2 * d;
		// Further latitude terms in arcseconds, mostly in h = F - 2D.
		double n = -526 * Math.sin(h) + 44 * Math.sin(l + h) - 31 * Math.sin(-l + h) - 23 * Math.sin(ls + h)
				+ 11 * Math.sin(-ls + h) - 25 * Math.sin(-2 * l + f) + 21 * Math.sin(-l + f);
		// Longitude adds dl, as revolutions, to l0; latitude turns arcseconds into radians with
		// ARCS.
		return new double[] { PI2 * frac(l0 + dl / 1296.0e3), (18520.0 * Math.sin(s) + n) / ARCS };
	}
	
	/**
	 * Fractional part in [0, 1), also for negative input: -0.25 gives 0.75.
	 */
	private static double frac(double x) {
		return x - Math.floor(x);
	}
	
	/**
	 * Angle reduced to [0, 2 PI): -PI/2 gives 3 PI/2.
	 */
	private static double mod2pi(double x) {
		return x - PI2 * Math.floor(x / PI2);
	}
	
}
