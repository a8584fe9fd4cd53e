/*
 * Thin wrappers over LocationManager provider states, plus one shared alert; the two public alert
 * methods differ only in which Settings screen the OK button opens.
 */
package zalnedex.solunar.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import zalnedex.solunar.frontend.ro.R;

/**
 * Checks of the GPS, data and location services, and the alerts that send the user to their
 * settings.
 */
public class Utils {

	/**
	 * True when the GPS provider is switched on, whether or not it has a fix.
	 */
	public static boolean checkGPSConnection(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean checkDataConnection(Context context) {
		// Delegates to Weather.checkDataConnection, so both classes give the same answer.
		return Weather.checkDataConnection(context);
	}

	public static boolean checkLocationServiceStatus(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Reports the network location provider's state, not the GPS provider's.
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static void showGPSDisabledAlertToUser(Activity activity, String message) {
		showSettingsAlert(activity, message, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}

	public static void showDataConnectionDisabledAlertToUser(Activity activity, String message) {
		showSettingsAlert(activity, message, Settings.ACTION_WIRELESS_SETTINGS);
	}

	/**
	 * The dialog cannot be dismissed with back or an outside touch, so the user must pick a
	 * button. OK starts the settings activity for settingsAction and Cancel only closes the
	 * dialog. Nothing is returned, so a caller learns the outcome only by checking the provider
	 * state again.
	 */
	private static void showSettingsAlert(final Activity activity, String message, final String settingsAction) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						activity.startActivity(new Intent(settingsAction));
					}
				})
				.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}
}
