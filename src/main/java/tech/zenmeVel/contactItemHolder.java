/*
 * Caches the label and checkbox of one contact or number row, kept as the row view's tag by both
 * cursor adapters.
 */
package tech.zenmeVel;

import android.widget.CheckBox;
import android.widget.TextView;

class contactItemHolder{
	TextView textView;
	CheckBox checkbox;
}
