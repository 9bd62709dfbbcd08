/*
 * Turns each incoming Google Cloud Messaging broadcast into a system notification. onReceive
 * stores the context and extras in fields, then picks the text. Send errors and deleted-message
 * events show the raw extras, and any other message shows its "msg" extra. sendNotification reads
 * those same fields, so it depends on onReceive setting them first.
 */
package sms.main;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmReceiver extends BroadcastReceiver {
	Context ctx;
	Bundle bundle;
	
	/**
	 * Every notification uses this id, so a new message replaces the one still shown.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	static final String TAG = "feast";

	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		ctx = context;
		// The getMessageType() intent parameter must be the intent you received in your
		// BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		bundle = intent.getExtras();

		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			sendNotification("Send error: " + intent.getExtras().toString());
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			sendNotification("Deleted messages on server: " + intent.getExtras().toString());
			// If it's a regular GCM message, do some work.
		} else {

			// Post notification of received message.

			Log.d(TAG, intent.getExtras().toString());
			sendNotification(bundle.getString("msg"));

		}

		// Reports the broadcast as handled when it is delivered as an ordered broadcast.
		setResultCode(Activity.RESULT_OK);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg) {
		mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Tapping the notification fires an ACTION_VIEW intent, with the "url" extra as its data
		// when present. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's
		// context.
		Intent i = new Intent(android.content.Intent.ACTION_VIEW);
		if (bundle.getString("url") != null)
			i.setData(Uri.parse(bundle.getString("url")));//give the url to open
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				i, 0);
		
		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				ctx)
				.setSmallIcon(android.R.drawable.btn_star)
				.setSound(alarmSound)
				.setContentTitle(bundle.getString("title"))
				// Title of your push inside app
					.setStyle(
							new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		mBuilder.setContentIntent(contentIntent);

		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

}
