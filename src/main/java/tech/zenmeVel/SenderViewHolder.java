/*
 * Holds the name, status text and status icon views of one sender row, filled by
 * SenderListAdapter.
 */
package tech.zenmeVel;

import android.widget.ImageView;
import android.widget.TextView;

class SenderViewHolder {
    TextView senderName=null;
    TextView confirmTitle=null;
    ImageView confirmImage=null;
}
