package sms.dom;

/**
 * Receives the gateway's answer to a read request, on the main thread.
 */
public interface GetResponseCallback {
	void onDataReceived(String response);

	void onExceptionThrown();
}
