/*
 * Wraps a single CheckBox; setText and setChecked pass straight to it, so setChecker must be
 * called first.
 */
package tech.zenmeVel;

import android.widget.CheckBox;

public class ContactViewHolder {
	public CheckBox getChecker() {
		return checker;
	}
	public void setChecker(CheckBox checker) {
		this.checker = checker;
	}
	private CheckBox checker;
	public void setText(String titile)
	{
		checker.setText(titile);
	}
	public void setChecked(Boolean state)
	{
		checker.setChecked(state);
	}
}
