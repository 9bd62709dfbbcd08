/*
 * Adapter for the selected-numbers dialog, in which each row shows a number and a button that
 * removes it. A removal deletes the number from the database and the static items list. It then
 * brings the rest in line with what remains: SendSMS's groups, groupsCount and selectedgroups
 * lists, SubGroupsListAdapter's counter and selected groups, and the stored "subGroups"
 * preference.
 */
package sms.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;

import sms.api.R;
import sms.dom.DatabaseHelper;

import tech.zenmeVel.SubGroupsListAdapter;

public class SelectedContctsListAdapter extends ArrayAdapter<String> {

	Context context;
	SharedPreferences setting;
	/**
	 * This is static, so it holds the list given to the most recently created adapter; the click
	 * handler edits that list directly.
	 */
	public static ArrayList<String> items;
	public SelectedContctsListAdapter(Context context, int textViewResourceId,
			ArrayList<String> items) {
		super(context, textViewResourceId, items);
		SelectedContctsListAdapter.items = items;
		this.context = context;
	}

	static int cons = 0;
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A row is inflated only when no recycled view is supplied; a recycled row reuses the
		// Holder stored in its tag.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.list_item_selected_contacts,
					null);
			holder = new Holder();
			holder.text = (TextView) convertView.findViewById(R.id.textView1);
			holder.btn = (ImageButton) convertView.findViewById(R.id.imageButton1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.text.setText(items.get(position));
		holder.btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatabaseHelper db = new DatabaseHelper(context);
                db.deleteContactByNumber(items.get(position));
                items.remove(position);
                // Removing the last number clears every group selection, resets both counters and
                // blanks the stored preference.
                if(items.isEmpty()){
                    SendSMS.groups.removeAll(SendSMS.groups);
                    SendSMS.numbers.removeAll(SendSMS.numbers);
                    SubGroupsListAdapter.counter = 0;
                    SelectedContctsListAdapter.cons = 0;
                    setting = context.getSharedPreferences("TECH", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = setting.edit();
                    editor.putString("subGroups", "");
                    editor.commit();
                    SendSMS.instance.setCountTv();
                }
                // groups, groupsCount and selectedgroups are kept index-aligned, so the same index
                // is removed from each, and i-- revisits the slot the next group moved into. With
                // groups [a, b] and counts [3, 2], dropping a subtracts 3, and the loop then
                // checks b at index 0.
                for(int i = 0 ; i < SendSMS.groups.size() ; i++){
                    if(!items.contains(SendSMS.groups.get(i))){
                        setting = context.getSharedPreferences("TECH", Context.MODE_PRIVATE);
                        SendSMS.groups.remove(i);
                        SubGroupsListAdapter.counter -= SendSMS.groupsCount.remove(i);
                        SubGroupsListAdapter.selectedGroups.remove(SendSMS.selectedgroups.remove(i));
                        i--;
                        SharedPreferences.Editor editor = setting.edit();
                        editor.putString("subGroups", new JSONArray(SubGroupsListAdapter.selectedGroups).toString());
                        editor.commit();
                    }
                }
                // Rebinding gives each row a listener with its current position after the removal.
                notifyDataSetChanged();
            }
        });
		return convertView;
	}
}
