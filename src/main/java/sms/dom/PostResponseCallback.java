package sms.dom;

/**
 * Receives the gateway's answer to a post, on the main thread; uploads also report their progress.
 */
public abstract class PostResponseCallback {
	public abstract void onDataPosted(String response);

	public abstract void onExceptionThrown();

	public void updateProgress(Integer... param) {
	}
}
