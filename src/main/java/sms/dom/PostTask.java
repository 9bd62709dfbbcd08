package sms.dom;

import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;

/**
 * POSTs its pairs as a form to the URL and hands the body of the answer to the callback.
 */
public class PostTask extends AsyncTask<List<NameValuePair>, Void, String> {
	private final String url;
	private final RestTaskCallback callback;

	public PostTask(String url, RestTaskCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(List<NameValuePair>... params) {
		return post(url, params[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		deliver(result, callback);
	}

	/** Hands a post's answer to the callback; null means the request failed. */
	static void deliver(String result, RestTaskCallback callback) {
		if (result == null)
			callback.onTaskNotComplete();
		else
			callback.onTaskComplete(result);
	}

	/** The body of the answer, or null when the request fails. */
	static String post(String url, List<NameValuePair> pairs) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : pairs) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			return body.hasNext() ? body.next() : "";
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
