/*
 * Stand-in for Google Cloud Messaging's client (play-services-gcm is not served here): only the
 * members that GcmReceiver calls. A push intent carries its type in the "message_type" extra; a
 * plain message carries none.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String getMessageType(Intent intent) {
		return intent.getStringExtra("message_type");
	}
}
