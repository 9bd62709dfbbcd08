/*
 * Wraps each gateway script as a background form POST whose answer comes back on the main thread.
 * Read calls (senders, groups) build the username and password pairs themselves, while group and
 * upload calls post pairs that the caller built. The caller passes the gateway base url, and each
 * method appends its script name. Every answer goes through PostTask.deliver to a
 * RestTaskCallback, which is adapted to the screen's GetResponseCallback or PostResponseCallback.
 * A null body becomes onExceptionThrown.
 */
package sms.dom;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The gateway's calls. Each url is the gateway base ("url" + "/" + "apiDir"); callbacks run on
 * the main thread.
 */
public class AccessAPI {
	/**
	 * Created lazily by getInstance and shared by every screen; the class keeps no other state, so
	 * one instance serves all calls.
	 */
	private static AccessAPI instance;

	public static AccessAPI getInstance() {
		if (instance == null)
			instance = new AccessAPI();
		return instance;
	}

	/** The user's senders (SenderArchive) and credit (userCredit). */
	public void getUserSenders(String url, String username, String password, GetResponseCallback callback) {
		read(url + "/getSenders.php", username, password, callback);
	}

	/** The user's groups (Groups) with their member counts. */
	public void getUserGroups(String url, String username, String password, GetResponseCallback callback) {
		read(url + "/getGroups.php", username, password, callback);
	}

	public void createMainGroup(String url, List<NameValuePair> nameValuePairs, PostResponseCallback callback) {
		new PostTask(url + "/addGroup.php", forward(callback)).execute(nameValuePairs);
	}

	public void createSubGroup(String url, List<NameValuePair> nameValuePairs, PostResponseCallback callback) {
		new PostTask(url + "/addSubGroup.php", forward(callback)).execute(nameValuePairs);
	}

	/** Posts the phone's numbers with the pairs (gId is the group that takes them). */
	public void uploadContacts(final String url, final List<NameValuePair> nameValuePairs, final Context context,
			final PostResponseCallback callback) {
		new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {
				Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
				StringBuilder numbers = new StringBuilder();
				// Used only as the divisor for progress; with no numbers the loop body never runs,
				// so it is never divided by zero. Example: 3 numbers report 33, 66 and 100.
				int total = phones.getCount();
				while (phones.moveToNext()) {
					// Every number is followed by a comma, so the posted value ends with one, e.g.
					// "0501,0502,".
					numbers.append(phones.getString(0)).append(',');
					publishProgress((phones.getPosition() + 1) * 100 / total);
				}
				phones.close();
				// Copies the caller's list so that adding "numbers" leaves the caller's pairs
				// unchanged.
				List<NameValuePair> pairs = new ArrayList<NameValuePair>(nameValuePairs);
				pairs.add(new BasicNameValuePair("numbers", numbers.toString()));
				// Already on the background thread, so this calls the synchronous PostTask.post
				// rather than starting another task.
				return PostTask.post(url + "/uploadContacts.php", pairs);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// Runs on the main thread; PostResponseCallback's default updateProgress ignores
				// the values.
				callback.updateProgress(values);
			}

			@Override
			protected void onPostExecute(String result) {
				// Reuses PostTask's null check, so a failed upload reaches onExceptionThrown like
				// any other post.
				PostTask.deliver(result, forward(callback));
			}
		}.execute();
	}

	/**
	 * Read calls send three pairs (return=json, username, password); their callers parse the body
	 * as JSON.
	 */
	private void read(String url, String username, String password, final GetResponseCallback callback) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("return", "json"));
		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		new PostTask(url, new RestTaskCallback() {
			@Override
			public void onTaskComplete(String result) {
				callback.onDataReceived(result);
			}

			@Override
			public void onTaskNotComplete() {
				callback.onExceptionThrown();
			}
		}).execute(nameValuePairs);
	}

	/**
	 * Adapts a screen's PostResponseCallback to the RestTaskCallback that PostTask delivers to.
	 */
	private RestTaskCallback forward(final PostResponseCallback callback) {
		return new RestTaskCallback() {
			@Override
			public void onTaskComplete(String result) {
				callback.onDataPosted(result);
			}

			@Override
			public void onTaskNotComplete() {
				callback.onExceptionThrown();
			}
		};
	}
}
