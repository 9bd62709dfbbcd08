/*
 * Asks the gateway for the user's senders, using the base and credentials saved in "TECH", and
 * lists them. On code 117 each sender becomes a row of index, name and status for
 * SenderListAdapter. Any other code shows the gateway's MessageIs. A body that is not the expected
 * JSON, or a failed request, shows the connectionFailed toast.
 */
package sms.main;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sms.api.R;
import sms.dom.AccessAPI;
import sms.dom.GetResponseCallback;
import sms.utils.Utils;

import tech.zenmeVel.SenderListAdapter;

/**
 * The user's sender names on the gateway, each confirmed or not.
 */
public class SenderNames extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendernames);
		SharedPreferences setting = getSharedPreferences("TECH", MODE_PRIVATE);
		// The base is url + "/" + apiDir; when nothing is saved the call still goes out, with "/"
		// as its base and empty credentials.
		AccessAPI.getInstance().getUserSenders(setting.getString("url", "") + "/" + setting.getString("apiDir", ""),
				setting.getString("username", ""), setting.getString("password", ""), new GetResponseCallback() {

					@Override
					public void onDataReceived(String response) {
						try {
							JSONObject resJson = new JSONObject(response);
							// Only code 117 counts as success; a missing "Code" throws
							// JSONException and ends in the connectionFailed toast.
							if (resJson.getInt("Code") == 117) {
								JSONArray senders = resJson.getJSONArray("SenderArchive");
								ArrayList<String[]> senderList = new ArrayList<String[]>();
								for (int i = 0; i < senders.length(); i++) {
									JSONObject j = senders.getJSONObject(i);
									// Rows are index, name, status; GroupsTest shows that status
									// "Done" is displayed as confirmed and "No" as not confirmed.
									senderList.add(new String[] { String.valueOf(i), j.getString("SenderName"),
											j.getString("Status") });
								}
								setListAdapter(new SenderListAdapter(SenderNames.this, R.layout.senderlistitem, senderList));
							} else
								Utils.showErrorMsg(SenderNames.this, resJson.getString("MessageIs"));
						} catch (JSONException e) {
							// Also catches a missing SenderArchive or missing sender fields, not
							// only a body that is not JSON.
							Utils.showErrorMsg(SenderNames.this, getString(R.string.connectionFailed));
						}
					}

					@Override
					public void onExceptionThrown() {
						Utils.showErrorMsg(SenderNames.this, getString(R.string.connectionFailed));
					}
				});
	}
}
