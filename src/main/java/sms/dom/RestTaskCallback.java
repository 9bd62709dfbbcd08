package sms.dom;

/**
 * Receives the body of a PostTask's answer, or word that the request failed, on the main thread.
 */
public interface RestTaskCallback {
	void onTaskComplete(String result);

	void onTaskNotComplete();
}
