/*
 * Caches the label and checkbox of one group row; SubGroupsListAdapter stores it as the row view's
 * tag.
 */
package tech.zenmeVel;

import android.widget.CheckBox;
import android.widget.TextView;

class ViewHolder {

	TextView textView;
	CheckBox checkBox;

}
