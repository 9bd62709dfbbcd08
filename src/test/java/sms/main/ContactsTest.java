/*
 * Robolectric tests of choosing numbers from the phone's contacts, run against the test gateway.
 * They cover ticking whole contacts or single numbers into DatabaseHelper, reviewing the selection
 * from SendSMS, sending, and uploading the phone's contacts into a dated subgroup. Each test
 * starts with Ali (two numbers), Nobody (none) and Sara (one), and a helper on the shared sms.db.
 */
package sms.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gateway.SmsGateway;
import sms.api.R;
import sms.dom.DatabaseHelper;

public class ContactsTest extends GatewayCase {
	DatabaseHelper db;

	@Before
	public void putContacts() {
		// Inserted first, so Ali's contact id is "1", which the intent check below relies on.
		addContact("Ali", "0501111111", "0502222222");
		addContact("Nobody");
		addContact("Sara", "0503333333");
		// Opened on the application context, so it shares sms.db with the screens under test.
		db = new DatabaseHelper(context);
	}

	/**
	 * getView with a null convertView builds a fresh row, so each call reads the adapter's current
	 * state.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** A user's tap: the adapters act only on a pressed checkbox. */
	private static void tick(View row) {
		CheckBox box = (CheckBox) row.findViewById(R.id.checkBox1);
		box.setPressed(true);
		box.performClick();
	}

	@Test
	public void pickContactsStoresAllTheirNumbers() {
		ContactsList activity = Robolectric.buildActivity(ContactsList.class).setup().get();
		// The total of 2 shows that Nobody, who has no numbers, is not counted.
		assertEquals("0/2", text(activity, R.id.counter));
		View ali = row(activity.getListView(), 0);
		assertEquals("Ali", ((TextView) ali.findViewById(R.id.textView1)).getText().toString());
		tick(ali);
		// Ticking a contact stores all of its numbers, in contact order.
		assertEquals(Arrays.asList("0501111111", "0502222222"), db.getSelectedNumbers());
		assertEquals("1/2", text(activity, R.id.counter));
		// Ticking the same row again removes every number and lowers the counter.
		tick(ali);
		assertEquals(0, db.getCountNumbers());
		assertEquals("0/2", text(activity, R.id.counter));

		// A click on the row itself, not the checkbox, opens ContactNumbersList for that contact.
		ali.performClick();
		Intent numbers = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactNumbersList.class.getName(), numbers.getComponent().getClassName());
		assertEquals("1", numbers.getStringExtra("contact_id"));

		((EditText) activity.findViewById(R.id.search)).setText("sa");
		assertEquals(1, activity.getListView().getAdapter().getCount());
		assertEquals("Sara", ((TextView) row(activity.getListView(), 0).findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void pickSingleNumbersFollowsTheDatabase() {
		db.add_contact(new String[] { "1", "1", "0501111111", "2" });
		Intent intent = new Intent().putExtra("contact_id", "1").putExtra("contact_name", "Ali");
		ContactNumbersList activity = Robolectric.buildActivity(ContactNumbersList.class, intent).setup().get();
		ListView list = activity.getListView();
		// Only Ali's two numbers are listed; the first has the same number id, "1", as the row
		// stored above, so it starts ticked.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.checkBox1)).isChecked());
		View second = row(list, 1);
		assertFalse(((CheckBox) second.findViewById(R.id.checkBox1)).isChecked());
		tick(second);
		tick(row(list, 0));
		// Ticking the second number adds it and ticking the first removes it, leaving only the
		// second.
		assertEquals(Arrays.asList("0502222222"), db.getSelectedNumbers());
		assertTrue(((CheckBox) row(list, 1).findViewById(R.id.checkBox1)).isChecked());
	}

	@Test
	public void reviewTheSelectionAndRemoveANumber() {
		db.add_contact(new String[] { "1", "1", "0501111111", "2" });
		db.add_contact(new String[] { "1", "2", "0502222222", "2" });
		SendSMS activity = sendSMS(new Intent());
		assertTrue(text(activity, R.id.numbers_count).contains("(2)"));
		activity.findViewById(R.id.numbers_count).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.listView1);
		// The row's image button deletes that number from the database straight away.
		row(list, 0).findViewById(R.id.imageButton1).performClick();
		assertEquals(Arrays.asList("0502222222"), db.getSelectedNumbers());
		dialog.dismiss();
		// Idling runs the work posted by the dismissal, after which the count reads (1).
		idle();
		assertTrue(text(activity, R.id.numbers_count).contains("(1)"));
	}

	@Test
	public void sendJoinsPickedAndTypedNumbers() {
		db.add_contact(new String[] { "3", "3", "0503333333", "2" });
		send(sendSMS(new Intent()), "0501111111", "Hello");
		// Picked numbers come first, then the typed ones, joined by single commas; the send then
		// empties the table.
		assertEquals("0503333333,0501111111", gateway.sent.get(0).get("numbers"));
		assertEquals(0, db.getCountNumbers());
	}

	@Test
	public void uploadPutsThePhonesNumbersInADatedSubGroup() {
		// Granting READ_CONTACTS lets the upload read the phone's contacts instead of asking.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		Contacts activity = Robolectric.buildActivity(Contacts.class).setup().get();
		activity.findViewById(R.id.upload).performClick();
		idle();
		assertEquals(activity.getString(R.string.upload_sucessfully), ShadowToast.getTextOfLatestToast());
		// The upload makes a main group named maingroup_name with parent 0, and under it a
		// subgroup named by today's date in the device's date format.
		SmsGateway.Group main = gateway.group("ali", activity.getString(R.string.maingroup_name), 0);
		SmsGateway.Group sub = gateway.group("ali", DateFormat.getDateFormat(activity).format(new Date()), main.id);
		assertEquals(Arrays.asList("0501111111", "0502222222", "0503333333"), Arrays.asList(sub.numbers.toArray()));
	}

	@Test
	public void uploadWithoutPermissionAsksForIt() {
		Contacts activity = Robolectric.buildActivity(Contacts.class).setup().get();
		activity.findViewById(R.id.upload).performClick();
		idle();
		assertEquals(Manifest.permission.READ_CONTACTS,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// Without the permission, not even the main group is created.
		assertNull(gateway.group("ali", activity.getString(R.string.maingroup_name), 0));
	}
}
