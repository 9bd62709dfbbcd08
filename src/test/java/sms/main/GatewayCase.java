/*
 * Base class for the Robolectric tests of the gateway screens. Before each test it starts
 * SmsGateway with user "ali" and two senders, and writes matching url, apiDir and credentials to
 * "TECH". It also clears the static selection state. Helpers idle the main looper, start SendSMS
 * and wait for its fetches, read a view's text, send a message, and add contacts through
 * PhoneContactsProvider.
 */
package sms.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import contacts.PhoneContactsProvider;
import gateway.SmsGateway;
import sms.api.R;
import tech.zenmeVel.SubGroupsListAdapter;

/**
 * The app against the gateway stand-in on 127.0.0.1: user "ali" with credit 100 and two senders,
 * "url" pointed at the gateway; AsyncTasks run in line, their callbacks on idle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GatewayCase {
	/**
	 * A new gateway per test, stopped in stopGateway; subclasses inspect its groups and sent
	 * messages.
	 */
	protected SmsGateway gateway;
	/**
	 * The same "TECH" preferences the screens read.
	 */
	protected SharedPreferences setting;
	protected Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startGateway() throws Exception {
		// Runs each doInBackground on the calling thread, so a request has finished before the
		// test goes on and only its main-thread callback waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		gateway = new SmsGateway().start();
		// The same name and password are written to the preferences below, so the screens'
		// requests pass.
		gateway.addAccount("ali", "secret", 100);
		gateway.addSender("ali", "Shop", false, "Done");
		gateway.addSender("ali", "News", true, "No");
		setting = context.getSharedPreferences("TECH", Context.MODE_PRIVATE);
		// apiDir "api" makes every call go to gateway.url() + "/api/...".
		setting.edit().putString("url", gateway.url()).putString("apiDir", "api").putString("username", "ali")
				.putString("password", "secret").commit();
		// the selection lives in static fields, which outlive a test
		SendSMS.groups.clear();
		// These statics are the selection that tests count and send from, so each must start
		// empty.
		SendSMS.numbers.clear();
		SendSMS.groupsCount.clear();
		SendSMS.selectedgroups.clear();
		SubGroupsListAdapter.counter = 0;
		// Counters kept beside the lists; a count left over from an earlier test would change the
		// "(n)" and "n/m" texts.
		ContactsList.totalSelected = 0;
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	protected static void idle() {
		// Runs everything queued on the main looper, including AsyncTask results and posted UI
		// work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static SendSMS sendSMS(Intent intent) {
		SendSMS activity = Robolectric.buildActivity(SendSMS.class, intent).setup().get();
		// Lets the gateway answers that SendSMS requested during setup reach their callbacks
		// before the test inspects the screen.
		idle();
		return activity;
	}

	protected static String text(android.app.Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	/** Types numbers and message, presses Send and answers "Yes". */
	protected static void send(SendSMS activity, String numbers, String message) {
		((EditText) activity.findViewById(R.id.numbers)).setText(numbers);
		((EditText) activity.findViewById(R.id.message)).setText(message);
		activity.findViewById(R.id.send).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * JUnit makes a new instance per test, so the provider is registered once in each test.
	 */
	private boolean contactsRegistered;

	/** Puts a contact in the phone's contacts stand-in, registered at the first call. */
	protected void addContact(String name, String... numbers) {
		if (!contactsRegistered)
			Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
		contactsRegistered = true;
		ContentValues person = new ContentValues();
		person.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		Uri uri = context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, person);
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			// Each number is linked to its contact through the id at the end of the inserted
			// contact's uri.
			phone.put(Phone.CONTACT_ID, uri.getLastPathSegment());
			phone.put(Phone.NUMBER, number);
			phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
			context.getContentResolver().insert(Phone.CONTENT_URI, phone);
		}
	}
}
