/*
 * Lists the device contacts that have a phone number, sorted by display name, lets the user filter
 * them by name and shows a selected/total counter. Selection state lives in the local database.
 * The ids it returns set the static totalSelected, which onResume and the selected-list dialog
 * refresh. Typing in the search box replaces both the cursor and the adapter, while totalContacts
 * keeps the count from the first unfiltered query.
 */
package sms.main;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import sms.api.R;
import sms.dom.DatabaseHelper;

import tech.zenmeVel.ContactsListViewAdapter;

public class ContactsList extends ListActivity {
	private Cursor cursor;
	ContactsListViewAdapter mAdapter;
	private final String TAG = getClass().getSimpleName();
	/**
	 * This is static, so other classes can read it; it is recomputed from the database's id count,
	 * not kept as a running tally.
	 */
	public static int totalSelected = 0;
	public DatabaseHelper db;
	public int totalContacts = 0;
	public ArrayList<String> numbers_ids = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new DatabaseHelper(getApplicationContext());
		numbers_ids=db.getContactsIds();
		setContentView(R.layout.contactslist);
		final TextView countSelected = (TextView) findViewById(R.id.counter);
			// Create a cursor for all Contacts with phone numbers.
			cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
					ContactsContract.Contacts.HAS_PHONE_NUMBER + "= 1", null,
					ContactsContract.Contacts.DISPLAY_NAME);
			 // Only assigned here, so the counter's denominator keeps counting all contacts with a
			 // number even while a search filter is active.
			 totalContacts = cursor.getCount();
			// This starts at 0 even if the database already holds selections; onResume, which runs
			// after onCreate, overwrites it.
			countSelected.setText("0/" + totalContacts);
			// Set the columns to display.
			final String[] columns = new String[] { ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts._ID };

			// Set names and view id for each list item.
			final int[] to = new int[] { R.id.textView1 };

			// Create an adapter to contain the cursor results and
			// display them.
			mAdapter = new ContactsListViewAdapter(ContactsList.this,
					R.layout.contactslistitem, cursor, columns, to);

			// Set the ListAdapter that supplies data to fill in the ListView
			this.setListAdapter(mAdapter);
			final EditText search = (EditText) findViewById(R.id.search);
			search.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
					final String name = search.getText().toString();
					// The old cursor is closed because the field and adapter are both replaced on
					// every text change.
					cursor.close();
					cursor = getContentResolver().query(
							ContactsContract.Contacts.CONTENT_URI,
							new String[] { ContactsContract.Contacts._ID,
									ContactsContract.Contacts.DISPLAY_NAME },
							"  `" + ContactsContract.Contacts.DISPLAY_NAME + "` LIKE ? AND "
									+ ContactsContract.Contacts.HAS_PHONE_NUMBER
									+ "= 1", new String[] { "%" + name + "%" },
							ContactsContract.Contacts.DISPLAY_NAME);
					mAdapter = new ContactsListViewAdapter(ContactsList.this,
							R.layout.contactslistitem, cursor, columns, to);
					setListAdapter(mAdapter);
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				}
				
			});

			Button back = (Button) findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			
			countSelected.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With nothing selected, the click does nothing.
					if(totalSelected != 0){
					final Dialog selectedListDialog = new Dialog(ContactsList.this);
					selectedListDialog.setContentView(R.layout.dialog_selected_contacts_list);
					selectedListDialog.setTitle(getString(R.string.selected_contacts_list));
					ListView list = (ListView) selectedListDialog.findViewById(R.id.listView1);
					ArrayList<String> numbers = db.getSelectedNumbers();
					// If the database returns null, the dialog still opens with an empty list.
					if(numbers != null)
					list.setAdapter(new SelectedContctsListAdapter(ContactsList.this, android.R.layout.simple_list_item_1, numbers));
					selectedListDialog.show();
					// Row buttons in the dialog delete from the database, so on close the counter
					// is recomputed from what is stored.
					selectedListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							numbers_ids = db.getContactsIds();
							totalSelected = numbers_ids.size();
							updateCounter(totalSelected+"/"+totalContacts);							
						}
						
					});
				}
				}
			});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// db is set in onCreate, which runs before onResume.
		if(db !=null )
		{
			numbers_ids=db.getContactsIds();
			totalSelected = numbers_ids.size();
			updateCounter(totalSelected+"/"+totalContacts);
		}
	}
	public void updateCounter(String value)
	{
		TextView countSelected = (TextView) findViewById(R.id.counter);
		countSelected.setText(value);		
	}

}
