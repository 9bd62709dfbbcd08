/*
 * Lists contacts by display name with a checkbox per row for the ContactsList activity. Tapping a
 * row opens ContactNumbersList with the contact's name and _ID as extras, so single numbers can be
 * picked there. Ticking the box queries every phone number of that contact and stores each in the
 * activity's db, adds the contact _ID to numbers_ids, raises the shared ContactsList.totalSelected
 * and refreshes the counter label. Unticking deletes the contact's stored numbers and reverses the
 * count, and each bind restores the box from numbers_ids.
 */
package tech.zenmeVel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import sms.api.R;
import sms.main.ContactNumbersList;
import sms.main.ContactsList;

public class ContactsListViewAdapter extends SimpleCursorAdapter {

	private   contactItemHolder viewHolder;
	private   ContactsList context;
	private   Cursor cursor = null;
	private   int layout;
	private final String TAG=this.getClass().getSimpleName();
	private SharedPreferences temp;
	private  String [] from;
	public ContactsListViewAdapter(Context context, int layout, Cursor c,String[] from, int[] to) {
		super(context, layout, c, from, to);
		// The cast ties the adapter to a ContactsList; any other Context throws
		// ClassCastException.
		this.context=(ContactsList)context;
		this.layout=layout;
		cursor=c;
		this.from=from;
	}
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if(convertView==null)
		{
			LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(layout, null);
			CheckBox checker =(CheckBox) convertView.findViewById(R.id.checkBox1);
			TextView t =(TextView)convertView.findViewById(R.id.textView1);
			viewHolder = new contactItemHolder();
	        viewHolder.textView=t;
	        viewHolder.checkbox=checker;
		    convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (contactItemHolder) convertView.getTag();
		}
		// The cursor is shared with both listeners below, which move it themselves before reading.
		cursor.moveToPosition(position);
		viewHolder.textView.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
		// The click listener is replaced on every bind so the captured position matches the row
		// now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cursor.moveToPosition(position);
				Intent intent=new Intent(context, ContactNumbersList.class);
				intent.putExtra("contact_name",cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
				intent.putExtra("contact_id", cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
				context.startActivity(intent);	    
			}
		});
		viewHolder.checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				cursor.moveToPosition(position);
				// The setChecked calls at the end of getView also fire this listener; the pressed
				// check keeps them from writing to the db.
				if(buttonView.isPressed())
				{
					try{
						if(isChecked)
						{
							// Selects phone rows whose CONTACT_ID equals this row's _ID, with the
							// highest TYPE first; Contacts.Photo._ID names the same _id column
							// that the loop reads as Phone._ID.
							Cursor phones=context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
											new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.CommonDataKinds.Phone.CONTACT_ID,ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.Contacts.Photo._ID},
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = ?",new String[]{cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))}, ContactsContract.CommonDataKinds.Phone.TYPE+" DESC");
							// With no phone rows the cursor is already past the end, so the loop
							// is skipped but the contact is still counted below.
							phones.moveToFirst();
							while(!phones.isAfterLast())
							{
									context.db.add_contact(new String[]{phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)),//contact id
											phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)),//contact number id 
											phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)),//actual number
											phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))//type of number
									});
								phones.moveToNext();
							}
							phones.close();
							// ContactsList.totalSelected is static and ContactNumbersAdapter also
							// changes it, once per single number.
							ContactsList.totalSelected++;
							context.numbers_ids.add(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
							// The label reads selected over total, e.g. 3 ticked of 120 contacts
							// gives "3/120".
							context.updateCounter(ContactsList.totalSelected+"/"+context.totalContacts);
						}
					else
					{
						// Deletes by contact _ID, removing every number stored for that contact at
						// once.
						context.db.deleteContact(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
						context.numbers_ids.remove(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
						ContactsList.totalSelected--;
						context.updateCounter(ContactsList.totalSelected+"/"+context.totalContacts);
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				}});
		// The contact _ID is the key kept in numbers_ids, so it decides the restored box state.
		if(this.context.numbers_ids.contains(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))))
		{
			viewHolder.checkbox.setChecked(true);
		}
		else
			viewHolder.checkbox.setChecked(false);
		return convertView;
	}
}
