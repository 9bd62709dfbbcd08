/*
 * Static helpers shared by the screens: the gateway's send URL, a long error toast, and checking
 * or requesting runtime permissions through the support library's compat classes.
 */
package sms.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class Utils {

	/** The gateway's send call under its base ("url" + "/" + "apiDir"). */
	public static String constructSendApi(String base) {
		// Example: base "X/api" gives "X/api/sendSMS.php".
		return base + "/sendSMS.php";
	}

	public static void showErrorMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static boolean hasPermissions(Context context, String... permissions) {
		// Stops at the first permission that is not granted; an empty list returns true.
		for (String permission : permissions)
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
				return false;
		return true;
	}

	public static void requestPermissionsForActivity(Activity activity, int requestCode, String[] permissions) {
		// The answer comes back to the activity's onRequestPermissionsResult with this
		// requestCode.
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}
}
