/*
 * Vibrates the device once for the given number of milliseconds, through the vibrator service
 * fetched from the activity passed in.
 */
package com.norvavel.happy_song.util;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class VibratorUtil {

	public static void Vibrate(final Activity activity, long milliseconds) {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}
}
