/*
 * Lists the user's groups from the gateway the same way SenderNames lists senders, with rows of
 * name, id and member count for SubGroupsListAdapter. The ticked groups live in
 * SubGroupsListAdapter.selectedGroups, a static collection. onPause saves them as the JSON array
 * "subGroups", so the choice is stored whenever the screen leaves the foreground, including after
 * Done.
 */
package sms.main;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sms.api.R;
import sms.dom.AccessAPI;
import sms.dom.GetResponseCallback;
import sms.utils.Utils;

import tech.zenmeVel.SubGroupsListAdapter;

/**
 * The user's groups on the gateway; the checked ones are kept as the "subGroups" JSON array that
 * SendSMS sends to.
 */
public class SubGroupsList extends ListActivity {
	/**
	 * Kept in a field because onPause writes to the same preferences.
	 */
	SharedPreferences setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subgroupslist);
		setting = getSharedPreferences("TECH", MODE_PRIVATE);
		AccessAPI.getInstance().getUserGroups(setting.getString("url", "") + "/" + setting.getString("apiDir", ""),
				setting.getString("username", ""), setting.getString("password", ""), new GetResponseCallback() {

					@Override
					public void onDataReceived(String response) {
						try {
							JSONObject resJson = new JSONObject(response);
							if (resJson.getInt("Code") == 117) {
								JSONArray groups = resJson.getJSONArray("Groups");
								ArrayList<String[]> groupList = new ArrayList<String[]>();
								for (int i = 0; i < groups.length(); i++) {
									JSONObject j = groups.getJSONObject(i);
									// Row order is name, id, count, which differs from
									// SenderNames' index, name, status.
									groupList.add(new String[] { j.getString("GroupName"), j.getString("GroupID"),
											j.getString("Count") });
								}
								setListAdapter(new SubGroupsListAdapter(SubGroupsList.this, R.layout.groupslist, groupList));
							} else
								Utils.showErrorMsg(SubGroupsList.this, resJson.getString("MessageIs"));
						} catch (JSONException e) {
							Utils.showErrorMsg(SubGroupsList.this, getString(R.string.connectionFailed));
						}
					}

					@Override
					public void onExceptionThrown() {
						Utils.showErrorMsg(SubGroupsList.this, getString(R.string.connectionFailed));
					}
				});

		Button done = (Button) findViewById(R.id.done);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Done only finishes; saving happens in onPause, which runs as the activity
				// finishes.
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// keep the checked groups for the send
		if (getListAdapter() != null) {
			SharedPreferences.Editor editor = setting.edit();
			// Example: ticking the group with id 1 saves ["1"], as GroupsTest expects.
			editor.putString("subGroups", new JSONArray(SubGroupsListAdapter.selectedGroups).toString());
			editor.commit();
		}
	}
}
