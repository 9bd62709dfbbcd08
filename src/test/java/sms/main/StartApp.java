/*
 * Starts the activity the manifest marks as launcher, fills in the login and prints each screen as
 * an indented view tree, one line per view with its id name, text, hint and spinner state.
 */
package sms.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import sms.api.R;

/**
 * Starts the app for a person (mvn -q test -Dtest=StartApp): the gateway stand-in on 127.0.0.1
 * with user "ali", password "secret"; prints the launcher screen, then logs in and prints SendSMS.
 */
public class StartApp extends GatewayCase {

	@Test
	public void start() throws Exception {
		setting.edit().remove("username").remove("password").commit();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// Asks the package manager which activity answers MAIN with the LAUNCHER category in this
		// package and takes the first match.
		String launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
		Activity login = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
		print(login);
		((EditText) login.findViewById(R.id.username)).setText("ali");
		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.login).performClick();
		print(sendSMS(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity()));
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.findViewById(android.R.id.content), "");
	}

	private static void print(View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		// A view without an id has NO_ID, which is negative, and the content frame is left out, so
		// only the app's own ids are named.
		if (view.getId() > 0 && view.getId() != android.R.id.content)
			line += " " + view.getResources().getResourceEntryName(view.getId());
		// EditText and Button extend TextView, so fields and buttons print their text and hint
		// too.
		if (view instanceof TextView)
			line += " \"" + ((TextView) view).getText() + "\"" + (((TextView) view).getHint() == null ? ""
					: " hint \"" + ((TextView) view).getHint() + "\"");
		if (view instanceof android.widget.Spinner)
			line += " " + ((android.widget.Spinner) view).getSelectedItem() + " of " + ((android.widget.Spinner) view).getCount();
		System.out.println(line);
		// Children print depth first, each level two spaces deeper.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
