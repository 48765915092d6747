/*
 * Builds the family home screen: up to three menu rows derived from web permission flags held by
 * the application object, plus a background request for the family's accounting balance. "Family
 * Profile" always fills row 1; "Accounting" and "Service Hours" follow when their flag is "1", and
 * unfilled rows are hidden. A row tap maps its label back to an activity through checkActivity.
 * The len field counts filled rows during onCreate and is later overwritten by the balance task. A
 * missing session code shows a timeout dialog leading to Login, and missing or null-valued
 * permissions show a dialog back to Home.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyMain extends BaseActivity {

	Button ann, cal, Directory, res;

	private TextView btn1, btn2, btn3, desc2;
	private TableRow tableRow1, tableRow2, tableRow3;
	private ImageView imgview1;
	/**
	 * Set to "On" or "Off" by the balance task and null until that task finishes.
	 */
	public String accounting;
	final int id1 = 1, id2 = 2, id3 = 3, id4 = 4, id5 = 5, id6 = 6, id7 = 7;
	private MyApp MyApplication;
	/**
	 * Flag map keyed by permission name; a value of "1" enables a feature. onCreate, checkActivity
	 * and the options menu all read it.
	 */
	HashMap<String, String> permissions;
	private ArrayList<String> family_permissions;
	/**
	 * Serves as both the next insert index and the filled-row count in onCreate.
	 */
	private int len = 0;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication = (MyApp) getApplication();
		setContentView(R.layout.familymain);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ColorChange.viewColorChange((ViewGroup) this.findViewById(android.R.id.content));
		if(MyApplication.getDcode() != null){
			
			permissions = MyApplication.getParentsWebPermissions();
			// Initial capacity is zero because len is still 0; the list grows as labels are added.
			family_permissions = new ArrayList<String>(len);
			
			// The title is wrapped in a font tag so that topText sets its colour.
			actionBar.setTitle(Html.fromHtml("<font color='"+ topText +"'>Home</font>"));
			
			btn1 = (TextView) this.findViewById(R.id.button1);
			btn2 = (TextView) this.findViewById(R.id.button2);
			btn3 = (TextView) this.findViewById(R.id.button3);
			desc2 = (TextView) this.findViewById(R.id.desc2);

			tableRow1 = (TableRow) this.findViewById(R.id.tableRow1);
			tableRow2 = (TableRow) this.findViewById(R.id.tableRow2);
			tableRow3 = (TableRow) this.findViewById(R.id.tableRow3);

			// onPostExecute posts to the main thread, so it cannot run until onCreate returns; its
			// change to len cannot affect the row setup below.
			new FamilyBalanceViewController(this).execute("");

			// Requires a non-null, non-empty map with no null values; anything else takes the
			// "Please try Later" dialog.
			if (permissions != null && !permissions.containsValue(null) && !permissions.isEmpty()) {
				family_permissions.add(len, "Family Profile");// family profile is always on, not an option in webpermissions
				len++;
				
				// Example: billing "1" and parSrvHrs "0" give [Family Profile, Accounting] with
				// len 2, so row 3 is hidden.
				if (permissions != null && "1".equals(permissions.get("pw_rec_billing"))) {
					family_permissions.add(len, "Accounting");
					len++;
				}
				if (permissions != null && "1".equals(permissions.get("pw_rec_dash_parSrvHrs"))) {
					family_permissions.add(len, "Service Hours");
					len++;
				}

				// Always true on this path, because Family Profile was added first.
				if (len >= 1) {
					btn1.setText(family_permissions.get(0));
					tableRow1.setOnClickListener(handler);
				} else {
					tableRow1.setVisibility(View.GONE);
				}
				if (len >= 2) {
					btn2.setText(family_permissions.get(1));

					// Both flags "1" implies row 2 is Accounting; when row 2 is Service Hours,
					// billing is not "1" and the note stays hidden.
					if (permissions != null && "1".equals(permissions.get("pw_rec_billing")) && "1".equals(permissions.get("pw_facts_accounting"))) {
						desc2.setVisibility(View.VISIBLE);
						desc2.setText("Accounting has moved to the PayCenter area");
					} else {
						desc2.setVisibility(View.GONE);
					}

					tableRow2.setOnClickListener(handler);
				} else {
					tableRow2.setVisibility(View.GONE);
				}
				if (len >= 3) {
					btn3.setText(family_permissions.get(2));
					tableRow3.setOnClickListener(handler);
				} else {
					tableRow3.setVisibility(View.GONE);
				}

			} else {
				AlertDialog.Builder session = new AlertDialog.Builder(this);
				session.setCancelable(true);
				session.setMessage("Please try Later.");
				session.setInverseBackgroundForced(true);
				session.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent i2 = new Intent(FamilyMain.this, Home.class);
						i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i2);
					}
				});
				session.show();
			}
		}else{
			AlertDialog.Builder session = new AlertDialog.Builder(this);
			session.setCancelable(true);
			session.setMessage("Session Timeout");
			session.setInverseBackgroundForced(true);
			session.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent i2 = new Intent(FamilyMain.this, Login.class);
					i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i2);
				}
			});
			session.show();
		}
	}

	View.OnClickListener handler = new View.OnClickListener() {
		public void onClick(View v) {
			
			Intent intent;

			int id = v.getId();
			if (id == R.id.tableRow1) {
				// The row text set in onCreate is the lookup key, so the labels in checkActivity
				// must match these strings exactly.
				intent = checkActivity(btn1.getText().toString());
				startActivity(intent);
			} else if (id == R.id.tableRow2) {
				intent = checkActivity(btn2.getText().toString());
				startActivity(intent);
			} else if (id == R.id.tableRow3) {
				intent = checkActivity(btn3.getText().toString());
				startActivity(intent);
			}
		}
	};

	/**
	 * Maps a row label to its screen; "Accounting" opens PayCenter when pw_facts_accounting is "1"
	 * and FamilyAccounting for any other value. Returns null for an unknown label.
	 */
	public Intent checkActivity(String data){
		Intent intent = null;
		
		if(data.equals("Family Profile")){
			intent = new Intent(FamilyMain.this, FamilyProfile.class);
			// FamilyProfile receives the extra "Type" with the value "School".
			intent.putExtra("Type", "School");
		}else if(data.equals("Accounting")){
			// With a non-null map, these two branches together cover every flag value; with a null
			// map, the intent stays null.
			if (permissions != null && !"1".equals(permissions.get("pw_facts_accounting"))) {
				intent = new Intent(FamilyMain.this, FamilyAccounting.class);
			} else if (permissions != null && "1".equals(permissions.get("pw_facts_accounting"))) {
				intent = new Intent(FamilyMain.this, FactsAccounting.class);
			}
		}else if(data.equals("Service Hours")){
			intent = new Intent(FamilyMain.this, FamilyServiceHours.class);
		}
		
		return intent;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == android.R.id.home) {
			Intent i1 = new Intent(FamilyMain.this, Home.class);
			i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i1);
			return true;
		}

		// Every branch, including an unknown id, falls through to return true, so super is never
		// consulted for these items.
		if (itemId == R.id.school) {
			Intent i5 = new Intent(FamilyMain.this, SchoolMain.class);
			i5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i5);
		} else if (itemId == R.id.main) {
			Intent i2 = new Intent(FamilyMain.this, Home.class);
			i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i2);
		} else if (itemId == R.id.settings) {
			Intent i4 = new Intent(FamilyMain.this, Settings.class);
			i4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i4);
		} else if (itemId == R.id.student) {
			Intent i = new Intent(FamilyMain.this, StudentMain.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else if (itemId == R.id.facts) {
			// Uses the same flag test that sends the Accounting row to FactsAccounting.
			if (permissions != null && "1".equals(permissions.get("pw_facts_accounting"))) {
				Intent i = new Intent(FamilyMain.this, FactsAccounting.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				Toast.makeText(this, "PayCenter Accounting not accessible", Toast.LENGTH_LONG).show();
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens Home as a new task with the HOME category instead of finishing. Other keys
		// return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent i = new Intent(FamilyMain.this, Home.class);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);

			return true;
		}
		return false;
	}

	
	
	public class FamilyBalanceViewController extends AsyncTask<String, Void, String> {

		/**
		 * The response body is accumulated here on the worker thread and read in onPostExecute.
		 */
		private String page = "";

		/**
		 * The argument is ignored; the task reaches the activity through the enclosing FamilyMain
		 * instance.
		 */
		public FamilyBalanceViewController(FamilyMain familymain) {
		}

		@Override
		protected String doInBackground(String... arg0) {

			// Only spaces are escaped: "a b c" becomes "a%20b%20c". The other parameters are
			// concatenated as they are.
			String time = (loginTime).replace(" ", "%20");
			// The district code becomes the host's first label, and each parameter is joined with
			// "&" except the final LoginTime.
			String path = "https://" + district + ".client.schoolportal.example/familyjsonwebservice/FamilyData.ashx?";
			String request = path + "Request=GetFamilyAccountingBalance" + "&";
			String dcode = request + "DistrictCode=" + district + "&";
			String uid = dcode + "UserID=" + userID + "&";
			String utype = uid + "UserType=" + userType + "&";
			String school = utype + "SchoolCode=" + schoolCode + "&";
			String fid = school + "FamilyID=" + familyID + "&";
			String uuid = fid + "UUID=" + uuID + "&";
			String webAddress = uuid + "LoginTime=" + time;

			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(webAddress).openConnection();
				// An IOException leaves page holding whatever was read, possibly nothing, which
				// usually leads to the "Off" branch.
				InputStream in = conn.getInputStream();

				// now read the input data
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String line = reader.readLine();
				while (line != null) {
					// Lines are joined without separators, which is harmless for JSON.
					page += line;
					line = reader.readLine();
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			// This is a substring test on the raw body, with "Error" checked first, so a body
			// containing both words takes the error branch.
			if (page.contains("Error")) {
				AlertDialog.Builder session = new AlertDialog.Builder(FamilyMain.this);
				session.setCancelable(true);

				JSONObject jRootObject = new JSONObject();
				try {
					// A parse failure keeps the empty object created above.
					jRootObject = new JSONObject(page);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}

				String sErrorMessage = "Network Error";
				if (page.contains("Error Message")) {
					try {
						// If the body was not valid JSON, jRootObject is empty here and this call
						// throws a JSONException, leaving "Network Error".
						sErrorMessage = jRootObject.getString("Error Message");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					sErrorMessage = "Network Error";
				}

				session.setMessage(sErrorMessage);
				session.setInverseBackgroundForced(true);
				// The listener does nothing because a neutral button tap already dismisses the
				// dialog.
				session.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				session.show();
			} else if (page.contains("Success")) {

				JSONObject jRootObject = new JSONObject();
				try {
					jRootObject = new JSONObject(page);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}

				String error = null;
				try {
					// A missing "Success" key is only logged, and error stays null.
					error = jRootObject.getString("Success");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				try {
					JSONArray jMainNodes = jRootObject.getJSONArray("Data1");

					// len becomes the last index of Data1: three entries give 2, and an empty
					// array gives -1, which makes getJSONObject throw and is caught below.
					len = jMainNodes.length() - 1;

					// getString either returns a string or throws, so the first test passes
					// whenever the last entry has "amount". A missing key throws, and accounting
					// stays unchanged.
					if (jMainNodes.getJSONObject(len).getString("amount") != null || !jMainNodes.getJSONObject(len).getString("amount").isEmpty()
							|| !jMainNodes.getJSONObject(len).getString("amount").toString().equals(null)) {
						String data = jMainNodes.getJSONObject(len).getString("amount").toString();

						accounting = "On";
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Reached for a body with neither keyword, including an empty one after a failed
				// read.
				accounting = "Off";
			}
		}
	}
	
}
