/*
 * Caches one selected-contact row's text view and delete button for reuse.
 */
package sms.main;

import android.widget.ImageButton;
import android.widget.TextView;

class Holder 
{
	TextView text;
	ImageButton btn;
}
