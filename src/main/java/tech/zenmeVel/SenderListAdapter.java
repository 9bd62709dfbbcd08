/*
 * Shows each sender as a row with its name, a confirmation label and a status icon. Each item is a
 * String[] whose index 1 holds the name and index 2 the confirmation status. Rows are inflated
 * from senderlistitem once and reused through a SenderViewHolder kept as the view's tag.
 */
package tech.zenmeVel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import sms.api.R;

public class SenderListAdapter extends ArrayAdapter<String[]> {

    private final String TAG=this.getClass().getSimpleName();
    /**
     * Holds the same list given to the superclass, read here by position.
     */
    private ArrayList<String[]> senders;
    private Context context;

    public SenderListAdapter(Context context, int textViewResourceId, ArrayList<String[]> objects) {
        super(context, textViewResourceId, objects);
        this.context=context;
        senders=objects;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        SenderViewHolder viewHolder;
        if(convertView==null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is fixed to senderlistitem; the resource id passed to the constructor
            // only goes to the superclass.
            convertView = inflater.inflate(R.layout.senderlistitem, null);
            TextView t = (TextView) convertView.findViewById(R.id.sname);
            TextView t2 = (TextView) convertView.findViewById(R.id.confirmtitle);
            ImageView i=(ImageView) convertView.findViewById(R.id.confirmstate);
            viewHolder = new SenderViewHolder();
            viewHolder.senderName=t;
            viewHolder.confirmTitle=t2;
            viewHolder.confirmImage=i;
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (SenderViewHolder) convertView.getTag();

        // Each item needs at least three entries, or indexing 1 and 2 throws
        // ArrayIndexOutOfBoundsException.
        viewHolder.senderName.setText(senders.get(position)[1]);
        String conf=senders.get(position)[2];
        // "No" gives the not-confirmed text with the invisible icon, "Done" gives the confirmed
        // text with the online icon.
        if(conf.equals("No"))
        {
            viewHolder.confirmTitle.setText(context.getString(R.string.not_confirmed));
            viewHolder.confirmImage.setImageResource(android.R.drawable.presence_invisible);
        }else if(conf.equals("Done"))
        {
            viewHolder.confirmTitle.setText(context.getString(R.string.confirmed));
            viewHolder.confirmImage.setImageResource(android.R.drawable.presence_online);
        }
        else  {
            viewHolder.confirmTitle.setText(context.getString(R.string.not_confirmed));
            viewHolder.confirmImage.setImageResource(android.R.drawable.presence_busy);
        }

        return convertView;}
}
