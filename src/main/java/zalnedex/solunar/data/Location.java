/*
 * Reads the device's position and names places. getData uses only cached fixes from
 * LocationManager, with no new request, and reports them together with the GPS provider's state.
 * Name.getData passes a latitude and longitude to Geocoder and copies four text fields of the
 * first address. Both return null rather than a partly filled Output when nothing is found.
 */
package zalnedex.solunar.data;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * The device's last known position and, through the platform geocoder, the name of a place.
 */
public class Location {
	/*PUBLIC INPUT/OUTPUT*/
	public static class Input {
		public Context context;
	}

	public static class Output {
		public double latitude;
		public double longitude;
		public String error;
	}

	/*PUBLIC METHODS*/
	/**
	 * The last fix of the GPS provider, else of the network provider, else null. error is
	 * "gps_error" when the GPS provider is off, otherwise empty.
	 */
	public static Output getData(Input input) {
		LocationManager locationManager = (LocationManager) input.context.getSystemService(Context.LOCATION_SERVICE);
		android.location.Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null) {
			// The network fix is used only when GPS has none cached.
			fix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (fix == null) {
			return null;
		}

		Output output = new Output();
		output.latitude = fix.getLatitude();
		output.longitude = fix.getLongitude();
		// Describes the GPS provider's state even when the fix came from the network provider.
		output.error = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "" : "gps_error";
		return output;
	}

	public static class Name {
		public static class Input {
			public Context context;
			public double latitude;
			public double longitude;
		}

		public static class Output {
			public String featureName;
			public String adminArea;
			public String locality;
			public String countryName;
		}

		/**
		 * The first address the geocoder knows at that point; null when it knows none or fails.
		 */
		public static Output getData(Input input) {
			try {
				Geocoder geocoder = new Geocoder(input.context, Locale.getDefault());
				// At most one result is asked for; any exception from the geocoder is caught below
				// and becomes null.
				List<Address> addresses = geocoder.getFromLocation(input.latitude, input.longitude, 1);
				if (addresses == null || addresses.isEmpty()) {
					return null;
				}
				Address address = addresses.get(0);
				Output output = new Output();
				output.featureName = address.getFeatureName();
				output.adminArea = address.getAdminArea();
				output.locality = address.getLocality();
				output.countryName = address.getCountryName();
				return output;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
