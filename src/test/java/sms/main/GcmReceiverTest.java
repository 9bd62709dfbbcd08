/*
 * Checks the app's push receiver. A receive broadcast with title, msg and url extras must produce
 * exactly one notification, carrying that title and text and a content intent whose data is the
 * url. A send_error message type without a url must still produce a notification, whose text
 * begins "Send error: ".
 */
package sms.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmReceiverTest {
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Sends the broadcast, idles so the receiver runs, then requires exactly one notification and
	 * returns it.
	 */
	private Notification push(Intent intent) {
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, all.size());
		return all.get(0);
	}

	@Test
	public void aPushBecomesANotificationThatOpensItsUrl() {
		Notification n = push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Offer")
				.putExtra("msg", "Half price today").putExtra("url", "https://example.com/offer"));
		assertEquals("Offer", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Half price today", n.extras.getString(Notification.EXTRA_TEXT));
		// The notification's content intent carries the url as its data.
		assertEquals(Uri.parse("https://example.com/offer"), shadowOf(n.contentIntent).getSavedIntent().getData());
	}

	@Test
	public void aSendErrorWithNoUrlBecomesANotificationToo() {
		Notification n = push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "send_error"));
		assertEquals(true, n.extras.getString(Notification.EXTRA_TEXT).startsWith("Send error: "));
	}
}
