/*
 * Drives the main send screen: it fills the sender spinner and credit from the gateway's sender
 * query, takes a message and recipients, counts SMS parts while typing, and posts the send request
 * after confirmation. Recipients come from three places joined at send time: numbers in the local
 * temp table via DatabaseHelper, the typed numbers field, and a JSON array of sub-groups kept in
 * the "TECH" preferences under "subGroups". The static lists and SubGroupsListAdapter.counter hold
 * selection state, and updateSelectedContacts recomputes the shown count from the database plus
 * that counter on creation, resume and list-dialog dismissal. A successful send resets that state,
 * and onDestroy clears the temp table and the session preference keys.
 */
package sms.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sms.api.R;
import sms.dom.AccessAPI;
import sms.dom.DatabaseHelper;
import sms.dom.GetResponseCallback;
import sms.dom.PostTask;
import sms.dom.RestTaskCallback;
import sms.utils.Utils;

import tech.zenmeVel.SubGroupsListAdapter;

/**
 * Every network call here reads the gateway base URL, API directory, username and password from
 * the same "TECH" preferences file, falling back to defaults when a key is absent.
 */
public class SendSMS extends Activity {
    /**
     * Points at the most recently created instance; assigned in onCreate and never cleared here.
     */
    public static SendSMS instance;
    /**
     * Static, so the contents of these four lists outlive any one instance of this activity;
     * setCountTv empties all of them and updateSelectedContacts empties groups when numbers is
     * empty.
     */
    public static ArrayList<String> groups = new ArrayList<>();
    public static ArrayList<Integer> groupsCount = new ArrayList<>();
    public static ArrayList<String> numbers = new ArrayList<>();
    public static ArrayList<String> selectedgroups = new ArrayList<>();
    TextView countNumbersTextView;
    TextView credit;
    DatabaseHelper db;
    SharedPreferences setting;
    private final String TAG = getClass().getSimpleName();
    /**
     * Index in the sender list of the entry flagged as default; stays 0 when the gateway flags
     * none, so the first sender is selected.
     */
    int defaultSender = 0;
    /**
     * Last computed total of selected recipients; the count label click opens the list dialog only
     * when it is non-zero.
     */
    int countNumber = 0;
    /**
     * Resets the label to zero and empties every shared selection list and the sub-group counter;
     * called after a successful send so the next message starts with no leftover recipients. It
     * does not touch the database temp table, which the send callback empties separately.
     */
    public void setCountTv() {
        countNumbersTextView.setText(getString(R.string.show_selected_numbers) + "(0) " + getString(R.string.number));
        numbers.removeAll(numbers);
        groups.removeAll(groups);
        groupsCount.clear();
        selectedgroups.clear();
        SubGroupsListAdapter.counter = 0;
        countNumber = 0;
    }
    public void increment(int num) {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.sendsms);
        // loading shared preferences which will contains all settings
        setting = getSharedPreferences("TECH", MODE_PRIVATE);
        // credit text view
        credit = (TextView) findViewById(R.id.currcredit);
        // Shows the last stored credit at once; a successful sender response overwrites it with
        // the live value.
        credit.setText(setting.getString("credit", "0"));
        // sender spinner
        final Spinner spinner = (Spinner) findViewById(R.id.senderList);
        // send button
        final Button send = (Button) findViewById(R.id.send);
        // numbers where we can paste numbers
        final EditText _numbers = (EditText) findViewById(R.id.numbers);
        // message box
        final EditText message = (EditText) findViewById(R.id.message);
        // message length
        final TextView msgCount = (TextView) findViewById(R.id.textView2);
        // count numbers
        countNumbersTextView = (TextView) findViewById(R.id.numbers_count);
        // handle Intent
        Intent intent = getIntent();
        // An incoming intent can prefill the screen: a shared plain-text body, an SMS-to address,
        // or an "sms_body" extra.
        String action = intent.getAction();
        String type = intent.getType();
        Bundle bundle = intent.getExtras();
        // Any exception in this block, such as a null data URI or a launch with an action but no
        // extras bundle, is caught and only printed, leaving the fields empty.
        if (action != null) {
            try {
                if (Intent.ACTION_SEND.equals(action) && type != null) {
                    if ("text/plain".equals(type)) {
                        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                        message.setText(sharedText);
                    }
                } else if (Intent.ACTION_SENDTO.equals(action)) {

                    // The encoded scheme-specific part is the address after the scheme; dashes,
                    // encoded spaces and '#' are stripped, so "smsto:050-12%2034" becomes
                    // "0501234".
                    Uri data = intent.getData();
                    if (data.getEncodedSchemeSpecificPart() != null) {
                        String number = data.getEncodedSchemeSpecificPart();
                        number = number.replace("-", "");
                        number = number.replace("%20", "");
                        number = number.replace("#", "");
                        _numbers.setText(number);
                    }

                } else if (bundle.containsKey("sms_body")) {
                    String sharedText = intent.getStringExtra("sms_body");
                    message.setText(sharedText);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // database helper
        db = new DatabaseHelper(this);
        // Alert Progress
        final ProgressDialog loader = new ProgressDialog(this);
        // Cancelable, so the user can dismiss the spinner with back while the sender request is
        // pending; both callbacks dismiss it when the response or failure arrives.
        loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loader.setMessage(getString(R.string.loading_senders));
        loader.setCancelable(true);
        AccessAPI api = AccessAPI.getInstance();
        // loading senders
        loader.show();
        // The sender query goes to base URL plus "/" plus the API directory; its callbacks decide
        // whether this screen stays open.
        api.getUserSenders(setting.getString("url", "http://www.sms-gateway.example") + "/" + setting.getString("apiDir", "")
                , setting.getString("username", ""), setting.getString("password", ""), new GetResponseCallback() {
                    @Override
                    public void onDataReceived(String response) {
                        try {
                            loader.dismiss();
                            // Only code 117 fills the spinner and credit; 101 to 103 send the user
                            // back to login, and any other code leaves the screen as it is with no
                            // message.
                            JSONObject resJson = new JSONObject(response);
                            int resCod = resJson.getInt("Code");
                            if (resCod == 117) {
                                JSONArray senders = resJson.getJSONArray("SenderArchive");
                                // Builds the spinner entries in response order from each
                                // SenderName; if several entries have ISDefult equal to 1, the
                                // last one wins because the loop keeps overwriting defaultSender.
                                int totalSenders = senders.length();
                                String[] senderList = new String[totalSenders];
                                for (int i = 0; i < totalSenders; i++) {
                                    JSONObject j = senders.getJSONObject(i);
                                    senderList[i] = j.getString("SenderName");
                                    if (j.getInt("ISDefult") == 1)
                                        defaultSender = i;
                                }

                                // Spinner
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(SendSMS.this, android.R.layout.simple_spinner_item, senderList);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
                                spinner.setAdapter(adapter);
                                // The item-selected listener set further down is what stores the
                                // chosen sender name under "sender" for the send request.
                                spinner.setSelection(defaultSender, true);
                                int creditVal = resJson.getInt("userCredit");
                                credit.setText(creditVal + "");
                            } else if (resCod >= 101 && resCod <= 103) {
                                // authentication failed, log in again
                                startActivity(new Intent(SendSMS.this, Authenticate.class));
                                finish();
                            }
                        } catch (Exception e) {
                            // A malformed body, missing field or JSON parse error lands here and
                            // shows a generic error instead of crashing; the loader was already
                            // dismissed at the top of the try.
                            Utils.showErrorMsg(SendSMS.this, " No response From sit !!");
                        }

                    }

                    @Override
                    public void onExceptionThrown() {
                        // A transport failure is handled like a failed login: the login screen
                        // opens and this one finishes.
                        loader.dismiss();
                        startActivity(new Intent(SendSMS.this,Authenticate.class));
                        finish();

                    }
                });


        /*********** Implements ListView Groups ***********/
        Button groupContacts = (Button) findViewById(R.id.groups);
        groupContacts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // this to view user groups
                Intent intent = new Intent(SendSMS.this, SubGroupsList.class);
                startActivity(intent);

            }
        });


        // Contacts Button Clicked
        Button contactList = (Button) findViewById(R.id.contactView);
        contactList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the contact picker only when the contacts permission is granted; otherwise
                // it requests that permission with request code 1 and does not open the picker on
                // this tap.
                if (Utils.hasPermissions(SendSMS.this, Manifest.permission.READ_CONTACTS))
                    startActivity(new Intent(SendSMS.this, ContactsList.class));
                else
                    Utils.requestPermissionsForActivity(SendSMS.this, 1, new String[]{Manifest.permission.READ_CONTACTS});
            }
        });


        /**
         * Upload Contacts Button Clicked.
         */

        Button uploadContacts = (Button) findViewById(R.id.uploadContacts);
        uploadContacts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(SendSMS.this, Contacts.class));
            }
        });

        // message TextWatcher
        message.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters as billed here: a newline counts as two and any other char as
                // one, and a single char in the Arabic block switches the whole message to the
                // shorter limits and right alignment.
                int textCount = 0;
                Boolean isArabic = false;
                String msg = s.toString();
                for (char currentChar : msg.toCharArray()) {
                    if (Pattern.matches("\n", currentChar + ""))
                        textCount += 2;
                    else
                        textCount++;
                    if (Pattern.matches("\\p{InArabic}", currentChar + ""))
                        isArabic = true;
                }

                // Single-message limit and per-part limit for segmented messages: 160 and 153
                // normally, 70 and 67 when Arabic is present.
                int msgLength = 160;
                int msgPartLength = 153;
                if (isArabic) {
                    msgLength = 70;
                    msgPartLength = 67;
                    message.setGravity(Gravity.RIGHT);
                } else
                    message.setGravity(Gravity.LEFT);

                // Up to the single-message limit one part is used and the remainder is the limit
                // minus the count, so 160 plain chars show "0(1)".
                int currMessagePart = 1;
                int remainingChar = msgLength - textCount;
                // Past one message, parts are the ceiling of textCount over the part size and the
                // remainder is what the last part can still take; 200 plain chars give (199/153)+1
                // = 2 parts and 306 - 200 = 106, shown as "106(2)", while 71 Arabic chars give 2
                // parts and 134 - 71 = 63.
                if (textCount > msgLength) {
                    currMessagePart = ((textCount - 1) / msgPartLength) + 1;
                    remainingChar = (currMessagePart * msgPartLength) - textCount;
                }

                msgCount.setText(remainingChar + "(" + currMessagePart + ")");
            }
        });

        // send Button Clicked
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Validation runs in order: empty message first, then empty recipients, and only
                // then the confirmation dialog.
                String msg = message.getText().toString();
                if (msg.equals(""))
                    Utils.showErrorMsg(SendSMS.this, getString(R.string.emptyMessage));
                else {


                    // Local builders that shadow the static numbers list; they are captured by the
                    // confirmation callback below and read only when Yes is tapped.
                    StringBuilder numbers = new StringBuilder();
                    StringBuilder subGroups = new StringBuilder();

                    DatabaseHelper db = new DatabaseHelper(SendSMS.this);


                    // get numbers from DB
                    numbers.append(db.getNumbers());
                    // append with List Numbers
                    numbers.append(_numbers.getText().toString());

                    // append Numbers of groups
                    try {
                        // The "subGroups" preference holds a JSON array; when it is absent the
                        // default empty string fails to parse, the JSONException is printed and
                        // subGroups stays empty.
                        JSONArray sessionNumbers = new JSONArray(setting.getString("subGroups", ""));

                        int numbLenth = sessionNumbers.length();

                        String num;
                        String num1;
                        for (int i = 0; i < numbLenth; i++) {

                            num = sessionNumbers.getString(i);
                            num1 = num.replaceAll(" ", "");
                            // Skips entries whose text is "null", strips spaces from the rest and
                            // appends each with a trailing comma, so ["1 2", "null", "3"] becomes
                            // "12,3,".
                            if (!num.equals("null")) {

                                subGroups.append(num1 + ",");
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Recipients are checked as text, so typed numbers alone, database numbers
                    // alone or groups alone are enough to proceed.
                    if (numbers.toString().equals("") && subGroups.toString().equals(""))
                        Utils.showErrorMsg(SendSMS.this, getString(R.string.empty_numbers));
                    else {
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(SendSMS.this);
                        builder2.setMessage(getString(R.string.confirmSend));
                        Log.d("numbers: =", numbers.toString());
                        // The confirm dialog cannot be dismissed by back or outside taps; only Yes
                        // or No closes it.
                        builder2.setCancelable(false);

                        builder2.setPositiveButton(
                                "Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Reuses the sender loader for the send; every path
                                        // through the callbacks below dismisses it.
                                        loader.show();
                                        // The task is created with its callbacks first and
                                        // executed only after the parameter list is complete at
                                        // the end of this handler.
                                        PostTask sendTask = new PostTask(Utils.constructSendApi(setting.getString("url", "") + "/" + setting.getString("apiDir", ""))
                                                , new RestTaskCallback() {
                                            @Override
                                            public void onTaskNotComplete() {
                                                Utils.showErrorMsg(SendSMS.this, getString(R.string.connectionFailed));
                                                loader.dismiss();
                                            }

                                            @Override
                                            public void onTaskComplete(String result) {
                                                try {
                                                    JSONObject response = new JSONObject(result);

                                                    int respondCode = response.getInt("Code");

                                                    // Only code 100 counts as success; any other code
                                                    // shows the gateway's MessageIs text and keeps the
                                                    // message and recipients for another try.
                                                    if (respondCode == 100) {
                                                        final Dialog success = new Dialog(SendSMS.this);
                                                        success.setContentView(R.layout.sendresult);
                                                        final TextView smsCount = (TextView) success.findViewById(R.id.textView2);
                                                        final TextView totalCount = (TextView) success.findViewById(R.id.numbers_count);
                                                        final TextView numberCount = (TextView) success.findViewById(R.id.textView1);
                                                        
                                                        Button close = (Button) success.findViewById(R.id.close);
                                                        close.setOnClickListener(new View.OnClickListener() {

                                                            @Override
                                                            public void onClick(View view) {
                                                                success.dismiss();

                                                            }
                                                        });
                                                        // The result dialog shows the SMS count, total and
                                                        // sent-number fields straight from the response; a
                                                        // missing field throws here and ends in the generic
                                                        // error and loader dismissal below.
                                                        smsCount.setText(response.getString("SMSNUmber"));
                                                        totalCount.setText(response.getString("totalcout"));
                                                        numberCount.setText(response.getString("totalsentnumbers"));
                                                        success.setTitle(getString(R.string.successSend));
                                                        success.show();
                                                        credit.setText(response.getString("currentuserpoints"));
                                                        // Persists the new credit and drops the session's
                                                        // sub-group selection so the next send does not
                                                        // include those groups again.
                                                        SharedPreferences.Editor editor = setting.edit();
                                                        editor.putString("credit", response.getString("currentuserpoints"));
                                                        editor.remove("subGroups");
                                                        editor.commit();
                                                        loader.dismiss();
                                                        // Clears shared selection state, then the temp
                                                        // number table and both inputs, so the count label
                                                        // and the next send both start from zero.
                                                        setCountTv();

                                                        // clear temp numbers
                                                        db.emptyTemp();

                                                        // reset Message and Number
                                                        message.setText("");
                                                        _numbers.setText("");


                                                    } else {
                                                        Utils.showErrorMsg(SendSMS.this, response.getString("MessageIs"));
                                                        loader.dismiss();
                                                    }
                                                } catch (Exception e) {

                                                    Utils.showErrorMsg(SendSMS.this, " No response From sit !!");
                                                    loader.dismiss();
                                                }
                                            }
                                        });
                                        // Request body fields for the send call; Rmduplicated is
                                        // always sent as 1 and the os value carries the Android
                                        // release string.
                                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                                        nameValuePairs.add(new BasicNameValuePair("return", "json"));
                                        nameValuePairs.add(new BasicNameValuePair("username", setting.getString("username", "")));
                                        nameValuePairs.add(new BasicNameValuePair("password", setting.getString("password", "")));
                                        nameValuePairs.add(new BasicNameValuePair("Rmduplicated", "1"));
                                        nameValuePairs.add(new BasicNameValuePair("message", msg));
                                        nameValuePairs.add(new BasicNameValuePair("numbers", numbers.toString()));
                                        nameValuePairs.add(new BasicNameValuePair("os", " android " + Build.VERSION.RELEASE));
                                        // The trailing comma added per group is removed here, so
                                        // "12,3," is sent as gid "12,3"; an empty string is sent
                                        // unchanged.
                                        String selectedSubGroups = subGroups.toString();

                                        // drop the trailing comma
                                        if (!selectedSubGroups.equals(""))
                                        selectedSubGroups = selectedSubGroups.substring(0, selectedSubGroups.length() - 1);

                                        nameValuePairs.add(new BasicNameValuePair("gid", selectedSubGroups));
                                        // Sender comes from preferences written by the spinner
                                        // listener, not from the spinner itself, so it is whatever
                                        // was last stored.
                                        nameValuePairs.add(new BasicNameValuePair("sender", setting.getString("sender", "")));
                                        sendTask.execute(nameValuePairs);
                                    }
                                });

                        builder2.setNegativeButton(
                                "No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog dialog = builder2.create();
                        dialog.show();

                    }
                }
            }
        });

        // Sender Spinner
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Each selection is committed to preferences at once so the send handler can read it
            // without a spinner reference.
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                SharedPreferences.Editor editor = setting.edit();
                editor.putString("sender", parent.getItemAtPosition(pos).toString());
                editor.commit();
            }

            // Falls back to the first adapter entry when nothing is selected.
            public void onNothingSelected(AdapterView<?> parent) {
                SharedPreferences.Editor editor = setting.edit();
                editor.putString("sender", parent.getItemAtPosition(0).toString());
                editor.commit();
            }

        });



        // sender Button
        Button sender = (Button) findViewById(R.id.sender);
        sender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendSMS.this, SenderNames.class);
                startActivity(intent);
            }
        });


        // exit button
        Button exit = (Button) findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ends the whole process at once instead of finishing the activity.
                System.exit(0);
            }
        });


/********** Selected Contacts **************/

        updateSelectedContacts();
        // Count
        countNumbersTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog list is rebuilt on each open from the database's selected numbers
                // followed by the static group names, and that list replaces the static numbers
                // list.
                if (countNumber != 0) {
                    final Dialog selectedListDialog = new Dialog(SendSMS.this);
                    selectedListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    selectedListDialog.setContentView(R.layout.dialog_selected_contacts_list);

                    ListView list = (ListView) selectedListDialog.findViewById(R.id.listView1);
                    // numbers list from DB
                    numbers = db.getSelectedNumbers();
                    numbers.addAll(groups);

                    if (numbers != null) {
                        ArrayAdapter<String> adapter = new SelectedContctsListAdapter(SendSMS.this, android.R.layout.simple_list_item_1, numbers);
                        list.setAdapter(adapter);
                    }
                    selectedListDialog.show();
                    // Dismissal recounts so the label matches the database and sub-group counter
                    // after the dialog closes.
                    selectedListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            updateSelectedContacts();
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // will empty tempNumbers table
        // when close application
        DatabaseHelper db = new DatabaseHelper(this);
        // Empties the temp number table and removes the session keys for phone contacts,
        // sub-groups and cached credit, leaving the URL, login and sender keys in place.
        db.emptyTemp();
        setting = getSharedPreferences("TECH", MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.remove("phone_contacts");
        editor.remove("subGroups");
        editor.remove("credit");
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refresh the count of selected numbers
        updateSelectedContacts();
    }

    /**
     * Recomputes the label from scratch as the database count plus the sub-group counter kept in
     * SubGroupsListAdapter; when the static numbers list is empty the group names are cleared too,
     * and the zero label set there is always overwritten by the last line.
     */
    private void updateSelectedContacts() {
        if (numbers.isEmpty()) {
            groups.removeAll(groups);
            countNumbersTextView.setText(getString(R.string.show_selected_numbers) + "(0) " + getString(R.string.number));

        }
        countNumber = db.getCountNumbers();
        countNumber = countNumber + SubGroupsListAdapter.counter;
        countNumbersTextView.setText(getString(R.string.show_selected_numbers) + "(" + countNumber + ") " + getString(R.string.number));
    }

    @Override
    public void onBackPressed() {
     super.onBackPressed();
    // Resets the shared sub-group counter after leaving, so a later recount on this screen does
    // not add groups from this session.
    SubGroupsListAdapter.counter=0;
    }
}
