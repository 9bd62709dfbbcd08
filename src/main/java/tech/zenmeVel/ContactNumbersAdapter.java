/*
 * Binds one row per phone number from a contacts cursor, showing the number beside a checkbox, for
 * the ContactNumbersList activity. Row views are inflated once and then reused through a
 * contactItemHolder kept as the view's tag. Ticking a box stores the number in the activity's db,
 * adds its phone _ID to numbersIds and raises ContactsList.totalSelected; unticking undoes all
 * three. Each bind reads the box state back from numbersIds, so a recycled row still shows the
 * right selection.
 */
package tech.zenmeVel;

import android.content.Context;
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

public class ContactNumbersAdapter extends SimpleCursorAdapter {

	ContactNumbersList context;
	Cursor cursor;
	int layout;
	private   contactItemHolder viewHolder;
	public ContactNumbersAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		// The cast means the adapter only works with a ContactNumbersList; any other Context
		// throws ClassCastException here.
		this.context=(ContactNumbersList)context;
		this.cursor=c;
		this.layout=layout;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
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
		// The one cursor is shared by every row and by the listeners, so it must be positioned
		// before each read.
		cursor.moveToPosition(position);
		viewHolder.textView.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
		// Each bind installs a fresh listener that captures this row's position, replacing
		// whatever listener the recycled view carried.
		viewHolder.checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The listener runs later, after other binds may have moved the cursor, so it
				// re-positions first.
				cursor.moveToPosition(position);
				// The setChecked calls below also fire this listener; only a real touch may change
				// the stored selection.
				if(buttonView.isPressed())
				{
					if(isChecked)
					{
						// The stored row is contact id, phone row _ID, number, then number type.
						context.db.add_contact(new String[]{context.contact_id,cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)),cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)),cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))});
						context.numbersIds.add(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
						ContactsList.totalSelected++;
					}
					else
					{
						context.db.deleteContactNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
						context.numbersIds.remove(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
						ContactsList.totalSelected--;
					}
				}
			}});
		// The phone _ID is the key kept in numbersIds, so it decides the restored box state.
		if(context.numbersIds.contains(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID))))
		{
			viewHolder.checkbox.setChecked(true);
		}
		else
			viewHolder.checkbox.setChecked(false);
		return convertView;
	}
}
