/*
 * Uploads the device's contacts to a remote SMS service in three chained requests, and offers
 * buttons to two other screens. Once the contacts permission is confirmed, a horizontal progress
 * dialog opens. The code then creates a main group, then a sub group under it named by today's
 * date, then uploads contacts into that sub group. Each step starts only from the previous step's
 * success callback and takes the group id from that response's "lastid" field. Credentials and the
 * server address come from the "TECH" preferences, and each failure branch dismisses the dialog
 * and shows an error.
 */
package sms.main;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import sms.api.R;
import sms.dom.AccessAPI;
import sms.dom.PostResponseCallback;
import sms.utils.Utils;

public class Contacts extends Activity  {
	SharedPreferences setting;
	int uploadedNumbers = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadcontacts);
		// Only the preferences object is fetched here; the username, password, url and apiDir
		// values are read from it each time upload is clicked.
		setting = getSharedPreferences("TECH", MODE_PRIVATE);
		Button upload = (Button) findViewById(R.id.upload);
		
		upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without READ_CONTACTS no request is made and no dialog opens; the else branch
				// below handles that case.
				if(Utils.hasPermissions(Contacts.this, Manifest.permission.READ_CONTACTS))
				{
				//initialize Loader
				final ProgressDialog loader = new ProgressDialog(Contacts.this);
				loader.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				loader.setProgress(1);
				// The dialog is not cancelable, so it stays on screen until one of the callbacks
				// below dismisses it.
				loader.setCancelable(false);
				loader.setMessage("Uploading...");
				loader.show();
				final AccessAPI api = AccessAPI.getInstance();
				
				// This list is shared by the first two requests: the main-group call sends return,
				// username, password and name, and the sub-group step later appends to this same
				// list.
				final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("return", "json"));
				nameValuePairs.add(new BasicNameValuePair("username", setting
						.getString("username", "")));
				nameValuePairs.add(new BasicNameValuePair("password", setting
						.getString("password", "")));
				nameValuePairs.add(new BasicNameValuePair("name", getString(R.string.maingroup_name)));
				//create the main group
				
				api.createMainGroup(
						setting.getString("url", "http://www.api-host.example/") + "/"
								+ setting.getString("apiDir", ""),
						nameValuePairs, new PostResponseCallback() {

							@Override
							public void onExceptionThrown() {
								loader.dismiss();
								
								Utils.showErrorMsg(Contacts.this,
										getString(R.string.connectionFailed));
							}


							public void onDataPosted(String response) {
								try {
									final JSONObject results = new JSONObject(response);
									// ErrorNumber 110 and 112 are both treated as success and must
									// carry lastid; any other number ends the chain here.
									switch (results.getInt("ErrorNumber")) {
									case 110:
									case 112:
										final String mainGroupId = results.getString("lastid"); //the id of our main group
										
										//create sub group
										String subGroupName = (DateFormat.getDateFormat(Contacts.this).format(new Date()));
										// These are appended after the earlier name pair, so the
										// sub-group request carries both name values plus parent.
										nameValuePairs.add(new BasicNameValuePair("name", subGroupName));
										nameValuePairs.add(new BasicNameValuePair("parent", mainGroupId));
										
										api.createSubGroup(setting.getString("url", "")
												+ "/"
												+ setting.getString("apiDir",
														""), nameValuePairs,
												new PostResponseCallback() {

										@Override
										public void onExceptionThrown() {
											loader.dismiss();
											Utils.showErrorMsg(Contacts.this, "can't connect to server!!");
										}
										@Override
										public void onDataPosted(String response) {
											//advance the progress bar
											for(int i = 0; i <= 100 ; i++)
											{
												final int finalI = i;
												new Handler().postDelayed(new Runnable() {
													
												@Override
												public void run() {
													loader.setProgress(finalI);
												}
												}, 10);
												}
											try {
												JSONObject results = new JSONObject(response);
												switch (results.getInt("ErrorNumber")) {
												case 110:
												case 112:
													//upload contacts in selected group
													final String subGroupId = results
															.getString("lastid");

													// This new local list shadows the outer one, so the
													// upload request carries only return, username,
													// password and the sub group id as gId.
													final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
													nameValuePairs.add(new BasicNameValuePair("return", "json"));
													nameValuePairs.add(new BasicNameValuePair("username", setting
															.getString("username", "")));
													nameValuePairs.add(new BasicNameValuePair("password", setting
															.getString("password", "")));
													nameValuePairs.add(new BasicNameValuePair("gId", subGroupId));
													
													
													
													// Unlike the two group calls, this call also
													// receives the activity and reports progress through
													// updateProgress.
													api.uploadContacts(setting.getString("url", "")
															+ "/"
															+ setting.getString("apiDir",
																	""), nameValuePairs,Contacts.this, new PostResponseCallback() {
																		
																		@Override
																		public void onExceptionThrown() {
																			Utils.showErrorMsg(Contacts.this, "Connection Dropped");
																			loader.dismiss();
																		}
																		
																		@Override
																		public void onDataPosted(String response) {
																			try {
																				JSONObject results = new JSONObject(response);																				
																				switch (results.getInt("ErrorNumber"))
																				{
																				// 111 is treated as upload success and 101 gets a
																				// fixed message; any other number shows the server's
																				// ErrorMsg text, and in each of these cases the bar
																				// is set to 100 before the dialog closes.
																				case 111:
																					Utils.showErrorMsg(Contacts.this, getString(R.string.upload_sucessfully));
																					break;
																				case 101:Utils.showErrorMsg(Contacts.this, "اسم المجموعة موجود");
																					break;
																				default:
																					Utils.showErrorMsg(Contacts.this, results.getString("ErrorMsg"));
																				}
																				loader.setProgress(100);	
																				loader.dismiss();
																			}
																			catch (Exception e)
																			{
																				e.printStackTrace();
																				loader.dismiss();
																				Utils.showErrorMsg(Contacts.this, getString(R.string.connectionFailed));
																			}
																		}
																		
																		@Override
																		public void updateProgress(Integer... param) {
																			// Only the first value passed in is used as the new
																			// progress.
																			loader.setProgress(param[0]);
																			
																		}
																	});
													break;
												default:
													loader.dismiss();
													Utils.showErrorMsg(Contacts.this, getString(R.string.connectionFailed));
												}
											}
											
											catch(Exception e)
											{
												e.printStackTrace();
												loader.dismiss();
												Utils.showErrorMsg(Contacts.this, getString(R.string.connectionFailed));
											}
										}});
										break;
									default:
										loader.dismiss();
										Utils.showErrorMsg(
												Contacts.this,
												getString(R.string.connectionFailed));
									}
								} catch (Exception e) {
									// A response that is not JSON or lacks ErrorNumber or lastid
									// lands here and is reported as a connection failure.
									e.printStackTrace();
									loader.dismiss();
									Utils.showErrorMsg(Contacts.this,
											getString(R.string.connectionFailed));
								}
							}
						});}else{
							// The request uses code 1, and this click ends without uploading
							// anything.
							Utils.requestPermissionsForActivity(Contacts.this, 1, new String[] { Manifest.permission.READ_CONTACTS });
						}
			}
		});
		
		Button senderActivity = (Button) findViewById(R.id.senderbutton);
		senderActivity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The new screen is started without finishing this one, so back returns here.
				Intent intent = new Intent(Contacts.this , SenderNames.class);
				startActivity(intent);
			}
		});
		
		Button sendeSMS = (Button) findViewById(R.id.button2);
		sendeSMS .setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Contacts.this,SendSMS.class);
				startActivity(intent);
			}
		});
		}
}
