/*
 * Shows every phone number of one contact. It reads them from the device contacts by the id passed
 * in the intent extras. It also loads the ids of that contact's numbers already stored in
 * DatabaseHelper, so ContactNumbersAdapter can tick the ones already chosen.
 */
package sms.main;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;

import sms.api.R;
import sms.dom.DatabaseHelper;

import tech.zenmeVel.ContactNumbersAdapter;

/**
 * One contact's phone numbers, each ticked when it is stored in the database.
 */
public class ContactNumbersList extends ListActivity {
	public DatabaseHelper db;
	public String contact_id;
	public ArrayList<String> numbersIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("contact_name"));
		db = new DatabaseHelper(getApplicationContext());
		contact_id = getIntent().getStringExtra("contact_id");
		// A snapshot taken once at creation; it is not reloaded while the screen stays open.
		numbersIds = db.getNumbersIds(contact_id);
		// Phone._ID is selected because a cursor adapter needs an _id column; the query is limited
		// to the contact's id.
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone._ID, Phone.NUMBER, Phone.TYPE }, Phone.CONTACT_ID + " = ?",
				new String[] { contact_id }, null);
		setListAdapter(new ContactNumbersAdapter(this, R.layout.contactslistitem, cursor,
				new String[] { Phone.NUMBER }, new int[] { R.id.textView1 }));
	}
}
