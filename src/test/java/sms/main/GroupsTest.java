/*
 * Robolectric tests of choosing gateway groups for a send. SendSMS opens SubGroupsList, which
 * saves the ticked group ids to "subGroups" as it pauses, and SendSMS then adds their member
 * counts to its number count. The tests check the count, the gid sent, removing groups or numbers
 * from the selection dialog, and the sender list.
 */
package sms.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sms.api.R;
import tech.zenmeVel.SubGroupsListAdapter;

public class GroupsTest extends GatewayCase {

	@Before
	public void addGroups() {
		// Friends is added first and is the group id "1" the tests expect; 0512222222 is a member
		// of both groups.
		gateway.addGroup("ali", "Friends", 0, "0511111111", "0512222222", "0513333333");
		gateway.addGroup("ali", "Work", 0, "0521111111", "0512222222");
	}

	/** Opens SubGroupsList from SendSMS, ticks the groups at the positions, presses Done. */
	private void chooseGroups(ActivityController<SendSMS> sendSMS, int... positions) {
		// The groups button starts SubGroupsList; the test captures that intent and builds the
		// screen itself.
		sendSMS.get().findViewById(R.id.groups).performClick();
		Intent intent = shadowOf(sendSMS.get()).getNextStartedActivity();
		// Pauses SendSMS as a real switch to another screen would, so the resume below runs its
		// resume path.
		sendSMS.pause();
		ActivityController<SubGroupsList> groups = Robolectric.buildActivity(SubGroupsList.class, intent).setup();
		// Lets the group list arrive before rows are read.
		idle();
		ListView list = groups.get().getListView();
		for (int position : positions) {
			CheckBox box = (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.checkBox1);
			box.setPressed(true);
			box.performClick();
		}
		groups.get().findViewById(R.id.done).performClick();
		assertTrue(groups.get().isFinishing());
		// Pausing SubGroupsList saves "subGroups" before SendSMS resumes and reads it.
		groups.pause().stop().destroy();
		sendSMS.resume();
	}

	@Test
	public void checkedGroupsAddTheirMembersToTheCountAndTheSend() {
		ActivityController<SendSMS> sendSMS = Robolectric.buildActivity(SendSMS.class, new Intent()).setup();
		idle();
		chooseGroups(sendSMS, 0);
		// Only Friends, id 1, was ticked.
		assertEquals("[\"1\"]", setting.getString("subGroups", ""));
		// Friends' three members make up the whole count.
		assertTrue(text(sendSMS.get(), R.id.numbers_count).contains("(3)"));
		send(sendSMS.get(), "0512222222", "Hello");
		assertEquals("1", gateway.sent.get(0).get("gid"));
		// The typed number is also a Friends member, and the result dialog reports 3.
		assertEquals("3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString());
		// After the send the selection is cleared and the count is (0).
		assertTrue(text(sendSMS.get(), R.id.numbers_count).contains("(0)"));
	}

	/** Removes the row at the position from the selection dialog. */
	private static void removeRow(Dialog dialog, int position) {
		ListView list = (ListView) dialog.findViewById(R.id.listView1);
		list.getAdapter().getView(position, null, list).findViewById(R.id.imageButton1).performClick();
		dialog.dismiss();
		idle();
	}

	@Test
	public void anUncheckedGroupLeavesNothingBehind() {
		new sms.dom.DatabaseHelper(context).add_contact(new String[] { "1", "1", "0501111111", "2" });
		ActivityController<SendSMS> sendSMS = Robolectric.buildActivity(SendSMS.class, new Intent()).setup();
		idle();
		// Friends is ticked and then unticked, leaving Work; the count is the one stored number
		// plus Work's two members.
		chooseGroups(sendSMS, 0, 1, 0);
		assertTrue(text(sendSMS.get(), R.id.numbers_count).contains("(3)"));
		sendSMS.get().findViewById(R.id.numbers_count).performClick();
		// Row 1, after the stored number at row 0, is the Work group.
		removeRow(ShadowDialog.getLatestDialog(), 1);
		assertTrue(text(sendSMS.get(), R.id.numbers_count).contains("(1)"));
		// The saved "subGroups" is emptied as well, so no group is left for a later send.
		assertEquals("[]", setting.getString("subGroups", ""));
	}

	@Test
	public void removingANumberOnTheContactsScreenDropsEveryGroup() {
		addContact("Ali", "0501111111", "0502222222");
		new sms.dom.DatabaseHelper(context).add_contact(new String[] { "1", "1", "0501111111", "2" });
		new sms.dom.DatabaseHelper(context).add_contact(new String[] { "1", "2", "0502222222", "2" });
		ActivityController<SendSMS> sendSMS = Robolectric.buildActivity(SendSMS.class, new Intent()).setup();
		idle();
		chooseGroups(sendSMS, 0, 1);
		ContactsList contacts = Robolectric.buildActivity(ContactsList.class).setup().get();
		// The counter opens ContactsList's selection dialog.
		contacts.findViewById(R.id.counter).performClick();
		removeRow(ShadowDialog.getLatestDialog(), 0);
		// Removing a number on ContactsList clears every chosen group and its counter, not only
		// the number.
		assertTrue(SendSMS.groups.isEmpty());
		assertEquals(0, SubGroupsListAdapter.counter);
		assertEquals("[]", setting.getString("subGroups", ""));
	}

	@Test
	public void removingAGroupTakesItOffTheCountAndTheSend() {
		new sms.dom.DatabaseHelper(context).add_contact(new String[] { "1", "1", "0501111111", "2" });
		ActivityController<SendSMS> sendSMS = Robolectric.buildActivity(SendSMS.class, new Intent()).setup();
		idle();
		chooseGroups(sendSMS, 0, 1);
		// 1 stored number + 3 Friends + 2 Work = 6.
		assertTrue(text(sendSMS.get(), R.id.numbers_count).contains("(6)"));
		// Row 1 is a group each time: removing Friends leaves 6 - 3 = 3, then removing Work leaves
		// 3 - 2 = 1.
		for (String left : new String[] { "(3)", "(1)" }) {
			sendSMS.get().findViewById(R.id.numbers_count).performClick();
			removeRow(ShadowDialog.getLatestDialog(), 1);
			assertTrue(text(sendSMS.get(), R.id.numbers_count).contains(left));
		}
		assertEquals("[]", setting.getString("subGroups", ""));
	}

	@Test
	public void senderNamesShowTheirConfirmation() {
		SenderNames activity = Robolectric.buildActivity(SenderNames.class).setup().get();
		idle();
		ListView list = activity.getListView();
		// The two senders added in GatewayCase, in the order they were added.
		assertEquals(2, list.getAdapter().getCount());
		View shop = list.getAdapter().getView(0, null, list);
		assertEquals("Shop", ((TextView) shop.findViewById(R.id.sname)).getText().toString());
		// Shop was added with status "Done" and shows as confirmed.
		assertEquals(activity.getString(R.string.confirmed), ((TextView) shop.findViewById(R.id.confirmtitle)).getText().toString());
		View news = list.getAdapter().getView(1, null, list);
		assertEquals("News", ((TextView) news.findViewById(R.id.sname)).getText().toString());
		// News was added with status "No" and shows as not confirmed.
		assertEquals(activity.getString(R.string.not_confirmed), ((TextView) news.findViewById(R.id.confirmtitle)).getText().toString());
	}
}
