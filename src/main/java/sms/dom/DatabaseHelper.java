/*
 * Keeps the numbers chosen for the next send in one SQLite table keyed by number_id, so a number
 * picked twice is stored once. Writers add rows or delete them by contact id, number id or number
 * text. Every reader returns one column as a list through the column helper. The count and the
 * comma-joined string are both built from the full list of numbers.
 */
package sms.dom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The numbers picked from the phone's contacts for the next send, in the tempNumbers table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TABLE = "tempNumbers";

	public DatabaseHelper(Context context) {
		// Database version 1; onUpgrade does nothing, so raising the version leaves the table as
		// it is.
		super(context, "sms.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (number_id TEXT PRIMARY KEY, contact_id TEXT, number TEXT, type TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** contact: contact id, number id, number, type. */
	public void add_contact(String[] contact) {
		// The array order (contact id first) differs from the table's column order; callers pass
		// contact id, number id, number, type.
		ContentValues values = new ContentValues();
		values.put("contact_id", contact[0]);
		values.put("number_id", contact[1]);
		values.put("number", contact[2]);
		values.put("type", contact[3]);
		// Replaces on conflict, so adding an existing number_id again overwrites that row instead
		// of failing.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteContact(String contactId) {
		delete("contact_id = ?", contactId);
	}

	public void deleteContactNumber(String numberId) {
		delete("number_id = ?", numberId);
	}

	public void deleteContactByNumber(String number) {
		delete("number = ?", number);
	}

	public void emptyTemp() {
		// A null where clause deletes every row.
		delete(null);
	}

	public ArrayList<String> getContactsIds() {
		// DISTINCT, so a contact with two stored numbers is listed once.
		return column("SELECT DISTINCT contact_id FROM " + TABLE);
	}

	/** The ids of the stored numbers of one contact. */
	public ArrayList<String> getNumbersIds(String contactId) {
		return column("SELECT number_id FROM " + TABLE + " WHERE contact_id = ?", contactId);
	}

	public ArrayList<String> getSelectedNumbers() {
		return column("SELECT number FROM " + TABLE);
	}

	public int getCountNumbers() {
		// Counts by loading every number rather than with COUNT.
		return getSelectedNumbers().size();
	}

	/** Each stored number followed by a comma. */
	public String getNumbers() {
		StringBuilder numbers = new StringBuilder();
		for (String number : getSelectedNumbers())
			numbers.append(number).append(',');
		// Each number keeps its trailing comma; an empty table gives an empty string.
		return numbers.toString();
	}

	private void delete(String where, String... args) {
		getWritableDatabase().delete(TABLE, where, args);
	}

	private ArrayList<String> column(String sql, String... args) {
		ArrayList<String> values = new ArrayList<String>();
		// With no args the varargs array is empty, so queries without placeholders work through
		// the same helper.
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext())
			values.add(cursor.getString(0));
		cursor.close();
		return values;
	}
}
