/*
 * Launch screen that takes a username and password. If either field is empty it shows a toast;
 * otherwise it saves both to the "TECH" preferences and replaces itself with SendSMS. Nothing is
 * checked with the gateway here.
 */
package sms.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import sms.api.R;
import sms.utils.Utils;

/**
 * The launcher: stores the username and password in "TECH"; SendSMS checks them with the gateway.
 */
public class Authenticate extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate);
		final EditText username = (EditText) findViewById(R.id.username);
		final EditText password = (EditText) findViewById(R.id.password);
		Button login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String user = username.getText().toString();
				String pass = password.getText().toString();
				// Only exactly empty text is rejected; input made only of spaces passes.
				if (user.equals("") || pass.equals(""))
					Utils.showErrorMsg(Authenticate.this, getString(R.string.empty_fields));
				else {
					SharedPreferences.Editor editor = getSharedPreferences("TECH", MODE_PRIVATE).edit();
					editor.putString("username", user);
					editor.putString("password", pass);
					// commit writes before returning, so SendSMS reads the new credentials when it
					// starts.
					editor.commit();
					startActivity(new Intent(Authenticate.this, SendSMS.class));
					// Finishing takes the login screen off the back stack, so Back from SendSMS
					// does not return here.
					finish();
				}
			}
		});
	}
}
