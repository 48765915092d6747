/*
 * Shows a four-row menu of billing screens, and fills two text fields with deposit account names
 * and an outstanding balance fetched over HTTPS. onCreate first checks the session code on the
 * application object, then builds the rows from fixed labels, shows the progress dialog and starts
 * two background tasks. Each task reads the whole response body into its own page field in
 * doInBackground and parses it in onPostExecute on the main thread. Row taps route through handler
 * and checkActivity using the row's label text. The len field is shared: onCreate counts labels
 * with it, and both tasks later overwrite it with array sizes.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanvilio.project.FactsBilling;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactsAccounting extends BaseActivity {
	final int id1 = 1, id2 = 2, id3 = 3, id4 = 4, id5 = 5, id6 = 6, id7 = 7;
	private ArrayList<String> facts_permissions;
	private int len = 0;
	private MyApp MyApplication;
	private TextView btn1, btn2, btn3, btn4;
	private TextView desc1, desc2;
	/**
	 * Flattened billing rows, rebuilt by FactsBalanceController on each successful response.
	 */
	private ArrayList<FactsBilling> fbilling;
	/**
	 * Set to "On" by FactsViewController when the accounting response has a Data1 array with a
	 * last entry, or to "Off" when the body holds neither "Error" nor "Success".
	 */
	public String accounting;
	Button ann, res, cal, Directory;
	private TableRow tableRow1, tableRow2, tableRow3, tableRow4;
	private ImageView imgview1;
	HashMap<String, String> permissions;
	TextView newTitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication = (MyApp) getApplication();
		setContentView(R.layout.factsaccounting);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ColorChange.viewColorChange((ViewGroup) findViewById(android.R.id.content));	
		// A null session code leads to the else branch, whose only action is a return to Login
		// with the back stack cleared.
		if (MyApplication.getDcode() != null) {
			permissions = MyApplication.getParentsWebPermissions();
			facts_permissions = new ArrayList<String>(len);
			actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>Home</font>"));
			btn1 = (TextView) findViewById(R.id.button1);
			btn2 = (TextView) findViewById(R.id.button2);
			btn3 = (TextView) findViewById(R.id.button3);
			btn4 = (TextView) findViewById(R.id.button4);			
			desc1 = (TextView) findViewById(R.id.desc1);
			desc2 = (TextView) findViewById(R.id.desc2);	
			tableRow1 = (TableRow) findViewById(R.id.tableRow1);
			tableRow2 = (TableRow) findViewById(R.id.tableRow2);
			tableRow3 = (TableRow) findViewById(R.id.tableRow3);
			tableRow4 = (TableRow) findViewById(R.id.tableRow4);			
			pgdialog.show();
			// Only the next statement is guarded by the billing permission; FactsBalanceController
			// on the following line starts regardless, and that task is the one that dismisses the
			// progress dialog shown above.
			if(permissions != null && "1".equals(permissions.get("pw_rec_billing")))
			new FactsViewController(this).execute("");
			new FactsBalanceController(this).execute("");			
			// A null map, a map holding any null value or an empty map all lead to the "Please try
			// Later." dialog, whose Ok returns to Home.
			if (permissions != null && !permissions.containsValue(null) && !permissions.isEmpty()) {
				facts_permissions.add(len, "Prepay Accounts");
				len++;
				facts_permissions.add(len, "Payment Activity");
				len++;
				facts_permissions.add(len, "Accounting");
				len++;
				facts_permissions.add(len, "FACTS Home");
				len++;			
				// With the four labels just added, len is 4 here, so each check below takes its
				// first branch; the third row is still hidden when the billing permission is not
				// "1".
				if (len >= 1) {
					btn1.setText(facts_permissions.get(0));
					tableRow1.setOnClickListener(handler);
				} else {
					tableRow1.setVisibility(View.GONE);
				}
				
				if (len >= 2) {
					btn2.setText(facts_permissions.get(1));
					tableRow2.setOnClickListener(handler);

				} else {
					tableRow2.setVisibility(View.GONE);
				}
				if (len >= 3) {
					// The same permission test that starts FactsViewController decides whether
					// this row is clickable or hidden.
					btn3.setText(facts_permissions.get(2));					
					if(permissions != null && "1".equals(permissions.get("pw_rec_billing")))
					tableRow3.setOnClickListener(handler);
					else
					tableRow3.setVisibility(View.GONE);
				} else {
					tableRow3.setVisibility(View.GONE);
				}
				if (len >= 4) {
					btn4.setText(facts_permissions.get(3));
					tableRow4.setOnClickListener(handler);

				} else {
					tableRow4.setVisibility(View.GONE);
				}
			}
			else{
				AlertDialog.Builder alert = new AlertDialog.Builder(FactsAccounting.this);
				alert.setCancelable(true);
				alert.setMessage("Please try Later.");
				alert.setInverseBackgroundForced(true);
				alert.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {											
							dialog.dismiss();
							Intent h = new Intent(FactsAccounting.this, Home.class);
							h.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							startActivity(h);
						}
						});
				alert.show();
			}
		
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setCancelable(true);
			alert.setMessage("Session Timeout");
			alert.setInverseBackgroundForced(true);
			alert.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent l = new Intent(FactsAccounting.this, Login.class);
						l.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(l);

						}});
			alert.show();
		}
	}

	/**
	 * The tapped row's id picks which label TextView to read, and the label text, not the row
	 * position, decides the destination, so labels must match the strings in checkActivity
	 * exactly.
	 */
	OnClickListener handler = new OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.tableRow1) {
				Intent home = checkActivity(btn1.getText().toString());
				startActivity(home);
			} else if (id == R.id.tableRow2) {
				Intent ann = checkActivity(btn2.getText().toString());
				startActivity(ann);
			} else if (id == R.id.tableRow3) {
				Intent res = checkActivity(btn3.getText().toString());
				startActivity(res);
			} else if (id == R.id.tableRow4) {
				Intent cal = checkActivity(btn4.getText().toString());
				startActivity(cal);
			}
		}
	};
	
	/**
	 * Maps a row label to its screen by exact, case-sensitive comparison; any other label yields
	 * null.
	 */
	public Intent checkActivity(String Activity) {
		if (Activity.equals("Prepay Accounts")) {
			return new Intent(this, FactsPrePayAccounts.class);
		} else if (Activity.equals("Payment Activity")) {
			return new Intent(this, FactsPaymentActivity.class);
		} else if (Activity.equals("Accounting")) {
			return new Intent(this, FamilyAccounting.class);
		} else if (Activity.equals("FACTS Home")) {
			return new Intent(this, FactsHome.class);
		} else {
			return null;
		}
	}

	/**
	 * Every branch except android.R.id.home falls through to the final return, so the method
	 * reports any item, recognised or not, as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == android.R.id.home) {
			Intent h = new Intent(this, Home.class);
			h.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(h);
			return true;

		} else if (id == R.id.school) {
			Intent s = new Intent(this, SchoolMain.class);
			s.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(s);

		} else if (id == R.id.main) {
			Intent f = new Intent(this, Home.class);
			f.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(f);

		} else if (id == R.id.settings) {
			Intent s = new Intent(this, Settings.class);
			s.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(s);

		} else if (id == R.id.student) {
			Intent b = new Intent(this, StudentMain.class);
			b.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(b);

		} else if (id == R.id.family) {
			Intent f = new Intent(this, FamilyMain.class);
			f.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(f);

		}
		return true;
	}

	/**
	 * Back is consumed and opens Home as a new task with the home category instead of popping this
	 * activity; other keys return false so they are not consumed here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent a = new Intent(this, Home.class);
			a.addCategory(Intent.CATEGORY_HOME);
			a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(a);
			return true;
		}
		return false;

	}

		
	/**
	 * Fetches the family accounting balance; the constructor argument is ignored, and results pass
	 * through the page field rather than the return value.
	 */
	public class FactsViewController extends AsyncTask<String, Void, String> {

		
		private String page = "";

		public FactsViewController(FactsAccounting factsAccounting) {

		}

		protected String doInBackground(String... urls) {

			// Only spaces in the login time are percent-encoded; the other query values are
			// appended as they are.
			String currentTime = loginTime.replace(" ","%20");
			
			String link = "https://" + district
					+ ".client.portal.example/jsonwebservice/FamilyData.ashx?";					
			link += "Request=GetFamilyAccountingBalance&";
			link += "DistrictCode=" + district + "&";
			link += "UserID=" + userID + "&";
			link += "UserType=" + userType + "&";
			link += "SchoolCode=" + schoolCode + "&";
			link += "FamilyID=" + familyID + "&";
			link += "UUID=" + uuID + "&";
			link += "LoginTime=" + currentTime;
			try {
				URL url = new URL(link);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				// getInputStream throws an IOException for HTTP error statuses, so those land in
				// the catch below.
				InputStream in = urlConnection.getInputStream();
				BufferedReader r = new BufferedReader(new InputStreamReader(
						in));
				// Lines are concatenated without separators, which does not change the JSON, since
				// line breaks are only whitespace there.
				String line = r.readLine();

				while (line != null) {
					page += line;
					line = r.readLine();
				}

				r.close();
			} catch (IOException i) {
				i.printStackTrace();
			}

			return "";
		}

		@SuppressWarnings("deprecation")
		protected void onPostExecute(String res) {

			// The checks are plain substring tests, so any body containing the word Error anywhere
			// takes this branch.
			if (page.contains("Error")) {

				AlertDialog.Builder alert = new AlertDialog.Builder(
						FactsAccounting.this);
				alert.setCancelable(true);
				JSONObject json = new JSONObject();
				try {
					json = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String msg = "Network Error";

				if (page.contains("Error Message")) {
					try {
						// The default "Network Error" is kept if the body is not valid JSON,
						// because json then stays the empty object and getString throws.
						msg = json.getString("Error Message");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					msg = "Network Error";
				}

				alert.setMessage(msg);
				alert.setInverseBackgroundForced(true);
				alert.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									@SuppressWarnings("unused") int whichButton) {
							}
						});
				alert.show();
			} else if (page.contains("Success")) {

				JSONObject json = new JSONObject();
				try {
					json = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					json.getString("Success");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				JSONArray data1;
				
				try {
					data1 = json.getJSONArray("Data1");
					// len becomes the index of the last Data1 entry; with three entries it is 2
					// and entry 2 is read, while an empty array gives -1, getJSONObject throws,
					// and accounting keeps its previous value.
					len = data1.length();
					len = len - 1;
					
					if (data1.getJSONObject(len).getString("amount") != null || !data1.getJSONObject(len).getString("amount").isEmpty() || !data1.getJSONObject(len).getString("amount").toString().equals(null)) {						
						accounting = data1.getJSONObject(len).getString("amount").toString();
						// The amount read just above is replaced at once, so accounting ends as
						// the flag "On" rather than as an amount.
						accounting = "On";
					}					
															
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else{
			accounting= "Off";
			}			
		}
	}
	
	
	/**
	 * Fetches the FACTS balance rows, then on the main thread fills fbilling, desc1 and desc2, and
	 * dismisses the progress dialog on each branch it takes.
	 */
	public class FactsBalanceController extends
	AsyncTask<String, Void, String> {

		/**
		 * Per-row values are kept in these fields and overwritten on each row before being copied
		 * into a FactsBilling.
		 */
		private String page = "", actType, termName, accountName, creditBalance, remainingAmountDue;
		/**
		 * Running total of remainingAmountDue over IncidentalExpenses and PaymentPlan rows;
		 * IAmount holds it as text with two decimals.
		 */
		private double IEamount = 0.00;
		private String IAmount = "";
		private HashMap<String, Integer> depositAccounts = new HashMap<String, Integer>();
		StringBuilder builder = new StringBuilder();
	public FactsBalanceController(FactsAccounting factsAccounting) {
		
	}
	
	protected String doInBackground(String... urls) {
		
		String currentTime = loginTime.replace(" ", "%20");
		// This clears the schoolCode field itself, so the empty value remains for any later
		// request that reads it.
		if(districtWide.equals("1")){
			schoolCode = "";
		}		
		String link = "https://" + district
				+ ".client.portal.example/jsonwebservice/FactsData.ashx?";
		link += "Request=GetFactsBalance&";
		link += "DistrictCode=" + district + "&";
		link += "UserID=" + userID + "&";
		link += "UserType=" + userType + "&";
		link += "SchoolCode=" + schoolCode + "&";
		link += "FamilyID=" + familyID + "&";
		link += "UUID=" + uuID + "&";
		link += "LoginTime=" + currentTime;

		try {
			URL url = new URL(link);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			InputStream in = urlConnection.getInputStream();
			BufferedReader r = new BufferedReader(new InputStreamReader(in));
			String line = r.readLine();

			while (line != null) {
				page += line;
				line = r.readLine();

			}

			r.close();

		} catch (IOException i) {
			i.printStackTrace();
		}

		return "";

	}

	@SuppressWarnings("null")
	protected void onPostExecute(String res) {
		if (page.contains("Error")) {

			AlertDialog.Builder alert = new AlertDialog.Builder(
					FactsAccounting.this);
			alert.setCancelable(true);
			JSONObject json = new JSONObject();
			try {
				json = new JSONObject(page);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String msg = "Network Error";

			// Only an error carrying an "Error Message" gets a dialog, and its Ok closes this
			// screen; any other error body just dismisses the progress dialog.
			if (page.contains("Error Message")) {
				try {
					msg = json.getString("Error Message");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				pgdialog.dismiss();
				alert.setMessage(msg);
				alert.setInverseBackgroundForced(true);
				alert.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									@SuppressWarnings("unused") int whichButton) {
								finish();
							}
						});
				alert.show();
			} else {
				pgdialog.dismiss();
			}
		} else if (page.contains("Success")) {

			JSONObject json = new JSONObject();
			try {
				json = new JSONObject(page);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				json.getString("Success");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONArray data1;
			JSONArray data1a = new JSONArray();
			try {
				// Data1 is an array of groups, each holding its rows in a "Value" array; rows from
				// all groups are appended in order to one flat list, with k as the next index.
				data1 = json.getJSONArray("Data1");
				len = data1.length();
				
				fbilling = new ArrayList<FactsBilling>(len);
				
				int k = 0;
				
				for (int i = 0; i < len; i++) {
					data1a = data1.getJSONObject(i).getJSONArray("Value");
					if (data1a.length() != 0) {
						for (int j = 0; j < data1a.length(); j++) {
							data1a.getJSONObject(j).getString("activityType");
							actType = data1a.getJSONObject(j).getString("activityType").toString();
							data1a.getJSONObject(j).getString("termName");
							termName = data1a.getJSONObject(j).getString("termName").toString();
							data1a.getJSONObject(j).getString("accountName");
							accountName = data1a.getJSONObject(j).getString("accountName").toString();
							data1a.getJSONObject(j).getString("creditBalance");
							creditBalance = data1a.getJSONObject(j).getString("creditBalance").toString();
							data1a.getJSONObject(j).getString("remainingAmountDue");
							remainingAmountDue = data1a.getJSONObject(j).getString("remainingAmountDue").toString();
							
							// depositAccounts is used as a set of account names that have a Deposit row.
							// The value 1 is never read.
							if(data1a.getJSONObject(j).getString("activityType").equals("Deposit")){
								if(!depositAccounts.containsKey(accountName)){
								depositAccounts.put(accountName, 1);
								}
							}							
							if(data1a.getJSONObject(j).getString("activityType").equals("IncidentalExpenses")||
							   data1a.getJSONObject(j).getString("activityType").equals("PaymentPlan")){
								// Amounts accumulate across groups; rows of 12.5 and 7.25 give
								// 19.75, shown as "19.75", and with no matching rows IAmount stays
								// empty so desc2 reads "Balance: $".
								IEamount += Double.parseDouble(remainingAmountDue);
								IAmount = String.format("%.2f", IEamount);
							}
							fbilling.add(k, new FactsBilling(actType, termName, accountName, creditBalance, remainingAmountDue));
							k++;
						}
					}
				}			
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
						 
				int i = 0;
				// HashMap iteration order is unspecified, so the names can appear in any order;
				// Arrays.toString gives "[A, B]" and the regex strips the brackets to leave "A,
				// B".
				String[] S = new String[depositAccounts.size()];
				for (@SuppressWarnings("rawtypes") Map.Entry entry : depositAccounts.entrySet()) {
				S[i] = (String) entry.getKey();  
				    i++;
				}
				desc1.setText(Arrays.toString(S).replaceAll("\\[|\\]", ""));
				desc2.setText("Balance: " + "$" + IAmount);
				pgdialog.dismiss();
		} else {
			// An empty body, such as one left by a failed read, only closes the progress dialog.
			pgdialog.dismiss();
		}
		
}
	}

}
