/*
 * Lists groups as checkable rows labelled "name( count  )", each item a String[] of name, id and
 * member count. The constructor rebuilds the static selectedGroups from the "subGroups" JSON array
 * in the "TECH" preferences, and getView ticks rows whose id is in it. A user tick adds the group
 * id to selectedGroups, adds its member count to the static counter and appends id, count and
 * label to SendSMS's lists. An untick finds the label in SendSMS.groups and removes that index
 * from the three aligned lists, subtracting the stored count.
 */
package tech.zenmeVel;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import sms.api.R;
import sms.main.SendSMS;

public class SubGroupsListAdapter extends ArrayAdapter<String[]> {

    private final String TAG=this.getClass().getSimpleName();
    private ArrayList<String[]> groups;
    private Context context;
    /**
     * Running total of members in groups ticked by the user; it is static, so it outlives any one
     * adapter.
     */
    public static int counter=0;
    public static ArrayList<String> selectedGroups;

    public SubGroupsListAdapter(Context context, int textViewResourceId, ArrayList<String[]> objects) {
        super(context, textViewResourceId, objects);
        this.context=context;
        groups=objects;
        int countGroups=groups.size();
        // A new adapter replaces the static list, dropping selections held by any earlier
        // instance.
        selectedGroups=new ArrayList<String>();
        SharedPreferences setting=context.getSharedPreferences("TECH", Context.MODE_PRIVATE);
        try{
            // The stored array holds group ids as strings; a malformed value ends in the catch
            // below with only the ids added so far.
            JSONArray sessionNumbers= new JSONArray(setting.getString("subGroups", ""));
            int numbLenth=sessionNumbers.length();
            for(int i=0;i<numbLenth;i++){
                // JSON null entries read back as the text "null" and are skipped.
                if(!sessionNumbers.getString(i).equals("null"))
                {
                    if(i<=countGroups)
                        selectedGroups.add(sessionNumbers.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        ViewHolder viewHolder;
        if(convertView==null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.groupslist, null);
            CheckBox checker =(CheckBox) convertView.findViewById(R.id.checkBox1);
            TextView t =(TextView)convertView.findViewById(R.id.textView1);
            viewHolder = new ViewHolder();
            viewHolder.checkBox=checker;
            viewHolder.textView=t;
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();
        // Index 0 is the name and index 2 the member count, so a group "Team" with 12 members
        // shows "Team( 12  )".
        viewHolder.textView.setText(groups.get(position)[0]+"( "+groups.get(position)[2]+"  )");
        // These setChecked calls can fire the previous listener still attached to a recycled view;
        // the pressed check below ignores them.
        if(selectedGroups.contains(groups.get(position)[1]))
            viewHolder.checkBox.setChecked(true);
        else viewHolder.checkBox.setChecked(false);
        viewHolder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(buttonView.isPressed())
                {
                    if(isChecked)
                    {
                        // The count must be numeric, or Integer.valueOf throws
                        // NumberFormatException; ticking a 25-member group with counter at 10
                        // gives 35.
                        counter=counter+Integer.valueOf(groups.get(position)[2]);
                        selectedGroups.add(groups.get(position)[1]);
                        // SendSMS.selectedgroups, groupsCount and groups receive one entry each
                        // per tick, keeping the same index, which the removal below relies on.
                        SendSMS.selectedgroups.add(groups.get(position)[1]);
                        SendSMS.groupsCount.add(Integer.valueOf(groups.get(position)[2]));
                        SendSMS.groups.add(viewHolder.textView.getText().toString());
                        SendSMS.numbers.add(viewHolder.textView.getText().toString());

                    }
                    else
                    {
                        // Subtract only if the group was counted, so the counter never drops for
                        // a group restored from the preferences.
                        if(selectedGroups.contains(groups.get(position)[1])){
                          // The group is located by its label text, so the first matching label
                          // sets the index removed from all three lists.
                          int k = SendSMS.groups.indexOf(viewHolder.textView.getText().toString());
                          if (k >= 0) {
                              SendSMS.groups.remove(k);
                              // The count removed at index k is the one added with this label,
                              // e.g. unticking the second of counts [5, 3] lowers counter by 3.
                              counter=counter-SendSMS.groupsCount.remove(k);
                              SendSMS.selectedgroups.remove(k);
                          }
                           selectedGroups.remove(groups.get(position)[1]);
                        }

                    }
                }
            }
        });
        return convertView;}

}
