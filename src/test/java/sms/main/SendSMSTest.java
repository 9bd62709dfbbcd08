/*
 * Drives the Authenticate and SendSMS activities under Robolectric against the local gateway
 * server, reading results from views, toasts, dialogs, shared settings and the gateway's record of
 * accepted sends. The expected values assume the account ali with password secret, credit 100 and
 * two senders, Shop first and News the default.
 */
package sms.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sms.api.R;
import sms.dom.DatabaseHelper;

public class SendSMSTest extends GatewayCase {

	@Test
	public void logInStoresTheUserAndOpensSendSMS() {
		// Removes any stored credentials so the values checked after the second click can only
		// come from this login.
		setting.edit().remove("username").remove("password").commit();
		Authenticate login = Robolectric.buildActivity(Authenticate.class).setup().get();
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		((EditText) login.findViewById(R.id.username)).setText("ali");
		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.login).performClick();
		assertEquals("ali", setting.getString("username", ""));
		assertEquals("secret", setting.getString("password", ""));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(SendSMS.class.getName(), next.getComponent().getClassName());
		// Building SendSMS from the started intent shows the stored login is accepted, since the
		// gateway lists senders only for a matching password.
		assertEquals(2, ((Spinner) sendSMS(next).findViewById(R.id.senderList)).getCount());
	}

	@Test
	public void sendersAndCreditLoadWithTheDefaultChosen() {
		SendSMS activity = sendSMS(new Intent());
		Spinner senders = (Spinner) activity.findViewById(R.id.senderList);
		assertEquals(2, senders.getCount());
		assertEquals("News", senders.getSelectedItem());
		assertEquals("100", text(activity, R.id.currcredit));
	}

	@Test
	public void aRefusedLoginOrNoGatewayLeadsBackToAuthenticate() {
		// A wrong password makes the gateway answer Code 102; SendSMS is then expected to start
		// Authenticate and finish itself.
		setting.edit().putString("password", "wrong").commit();
		SendSMS refused = sendSMS(new Intent());
		assertEquals(Authenticate.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
		assertTrue(refused.isFinishing());

		// Nothing is expected to listen on port 1 of the loopback address, so the connection
		// fails.
		setting.edit().putString("url", "http://127.0.0.1:1").commit();
		SendSMS unreachable = sendSMS(new Intent());
		assertEquals(Authenticate.class.getName(), shadowOf(unreachable).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theChosenSenderGoesWithTheSend() {
		SendSMS activity = sendSMS(new Intent());
		((Spinner) activity.findViewById(R.id.senderList)).setSelection(0);
		// A Spinner reports a selection change through a callback posted to the main looper, so
		// the stored sender is read only after idle().
		idle();
		assertEquals("Shop", setting.getString("sender", ""));
		send(activity, "0501111111", "Hello");
		// gateway.sent holds the form of each accepted send, so the first entry carries the chosen
		// sender.
		assertEquals("Shop", gateway.sent.get(0).get("sender"));
	}

	@Test
	public void sendShowsTheGatewaysCountsAndClearsTheFields() {
		SendSMS activity = sendSMS(new Intent());
		// Two numbers with a one-part message cost 1 × 2 = 2, which takes the credit from 100 to
		// 98.
		send(activity, "0501111111,0502222222", "Hello");
		Dialog result = ShadowDialog.getLatestDialog();
		// The dialog fields hold the gateway's figures for this send: one part, two numbers and a
		// cost of 2.
		assertEquals("1", ((android.widget.TextView) result.findViewById(R.id.textView2)).getText().toString());
		assertEquals("2", ((android.widget.TextView) result.findViewById(R.id.numbers_count)).getText().toString());
		assertEquals("2", ((android.widget.TextView) result.findViewById(R.id.textView1)).getText().toString());
		assertEquals("98", text(activity, R.id.currcredit));
		assertEquals(98, gateway.credit("ali"));
		assertEquals("", text(activity, R.id.message));
		assertEquals("", text(activity, R.id.numbers));
	}

	@Test
	public void sendIsRefusedWithItsReason() {
		SendSMS activity = sendSMS(new Intent());
		((EditText) activity.findViewById(R.id.numbers)).setText("0501111111");
		activity.findViewById(R.id.send).performClick();
		assertEquals(activity.getString(R.string.emptyMessage), ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.numbers)).setText("");
		((EditText) activity.findViewById(R.id.message)).setText("Hello");
		activity.findViewById(R.id.send).performClick();
		assertEquals(activity.getString(R.string.empty_numbers), ShadowToast.getTextOfLatestToast());

		// Replacing the account leaves ali with credit 1 and no senders; two numbers need 2, so
		// the gateway answers Code 105 and its MessageIs text becomes the toast.
		gateway.addAccount("ali", "secret", 1);
		send(activity, "0501111111,0502222222", "Hello");
		assertEquals("Not enough credit", ShadowToast.getTextOfLatestToast());

		setting.edit().putString("url", "http://127.0.0.1:1").commit();
		send(activity, "0501111111", "Hello");
		assertEquals(activity.getString(R.string.connectionFailed), ShadowToast.getTextOfLatestToast());
		assertEquals(0, gateway.sent.size());
	}

	@Test
	public void messageCounterShowsRemainingCharactersAndParts() {
		SendSMS activity = sendSMS(new Intent());
		EditText message = (EditText) activity.findViewById(R.id.message);
		// 161 Latin letters pass 160, so parts are (161 - 1) / 153 + 1 = 2, and 2 × 153 - 161 =
		// 145 characters remain.
		message.setText(new String(new char[161]).replace('\0', 'a'));
		assertEquals("145(2)", text(activity, R.id.textView2));
		// Arabic letters lower the limits to 70 and 67: 71 letters give (71 - 1) / 67 + 1 = 2
		// parts and 2 × 67 - 71 = 63 left.
		message.setText(new String(new char[71]).replace('\0', 'ب'));
		assertEquals("63(2)", text(activity, R.id.textView2));
		assertEquals(Gravity.RIGHT, message.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// The newline counts as 2, so three characters count 4 and 160 - 4 = 156 remain in one
		// part.
		message.setText("a\nb");
		assertEquals("156(1)", text(activity, R.id.textView2));
	}

	@Test
	public void sharedTextAndNumbersFillTheForm() {
		Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared");
		assertEquals("Shared", text(sendSMS(text), R.id.message));
		Intent number = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", "050-123 4567", null));
		assertEquals("0501234567", text(sendSMS(number), R.id.numbers));
		Intent body = new Intent(Intent.ACTION_VIEW).putExtra("sms_body", "Body");
		assertEquals("Body", text(sendSMS(body), R.id.message));
	}

	@Test
	public void leavingSendSMSEmptiesTheSelection() {
		ActivityController<SendSMS> controller = Robolectric.buildActivity(SendSMS.class, new Intent()).setup();
		idle();
		DatabaseHelper db = new DatabaseHelper(context);
		// The contact row and both settings are added after setup, so only the pause, stop and
		// destroy steps can remove them.
		db.add_contact(new String[] { "1", "1", "0501111111", "2" });
		setting.edit().putString("subGroups", "[\"1\"]").putString("credit", "98").commit();
		controller.pause().stop().destroy();
		assertEquals(0, db.getCountNumbers());
		assertTrue(!setting.contains("subGroups") && !setting.contains("credit"));
	}
}
