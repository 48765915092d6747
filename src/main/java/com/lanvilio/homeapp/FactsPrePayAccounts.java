/*
 * Shows a family's prepaid account balances. onCreate checks the session, then starts a background
 * task that requests the balance data as JSON over HTTPS and keeps the raw reply in the task's
 * page field. When the task finishes on the UI thread, it either shows an error dialog or turns
 * deposit entries into FactsBilling rows, grouped under one header row per term, and hands them to
 * the list adapter. The adapter draws normal rows with account, student and amount, and styles
 * header rows as bold, colored, disabled bars. The progress dialog opened in onCreate is closed
 * once the reply has been handled or the session check fails.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.project.FactsBilling;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactsPrePayAccounts extends BaseActivity{
	/**
	 * Starts empty and is replaced by a fresh list in onPostExecute when the reply holds Data1;
	 * the adapter is built on whichever list this field holds at that moment.
	 */
	private ArrayList<FactsBilling> fbilling = new ArrayList<FactsBilling>();
	private ListView list;
	private FactsPPAccountsAdapter adapter;
	private String Block, paymentavailable, accountingsystemid, amount, fiscalyearname, fiscalyearid, accountingSystemname;
	private MyApp MyApplication;
	private TextView header;
	private Button paynow;
	private ProgressDialog pgdialog;
	private String flag1 = "", flag2 = "", flag3 = "", flag4 = "";

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.factsprepayaccounts);
		ViewGroup vg = (ViewGroup)findViewById(android.R.id.content);
		ColorChange.viewColorChange(vg);
		pgdialog = new ProgressDialog(this);
		pgdialog.setIndeterminate(true);
		pgdialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
		pgdialog.setMessage("Loading Please wait...");
		pgdialog.show();

		MyApplication = ((MyApp)this.getApplication());

		// A null district code means the session is gone, so no request is made, the progress
		// dialog shown above is closed and the user is sent back to Login.
		if (MyApplication.getDcode() != null){
			paynow = (Button) findViewById(R.id.pay);
			header = (TextView) findViewById(R.id.header);
			list = (ListView) findViewById(R.id.flist);
			list.setItemsCanFocus(true);
			list.setClickable(false);
			header.setText("PrePay Accounts");
			paynow.setText("Add Funds");
			paynow.setOnClickListener(handler);
			// The task starts only after list and pgdialog are set up, because onPostExecute
			// writes to list and dismisses pgdialog; the "" argument is never read by
			// doInBackground.
			new FactsPPViewController(this).execute("");
		} else {
			pgdialog.dismiss();
			AlertDialog.Builder alert = new AlertDialog.Builder(FactsPrePayAccounts.this);
			alert.setCancelable(true);
			alert.setMessage("Session Timeout");
			alert.setInverseBackgroundForced(true);
			alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {					
					dialog.dismiss();
					Intent intent = new Intent(FactsPrePayAccounts.this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);			
				}
			});
			alert.show();
		}
	}

	/**
	 * The Add Funds button only opens FactsAddFunds and passes no extras.
	 */
	View.OnClickListener handler = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(FactsPrePayAccounts.this, FactsAddFunds.class);
			startActivity(i);
		}
	};

	/**
	 * Network work happens in doInBackground and every view change happens in onPostExecute on the
	 * UI thread; the two steps share data only through the page field, which the background step
	 * fills and the UI step reads.
	 */
	public class FactsPPViewController extends AsyncTask<String, Void, String> { 

		private String actType, termName, accountName, studentId, studentFirstName, studentLastName, creditBalance;
		private String page = "";
		private Double cBalance = 0.0;
		/**
		 * Holds the term of the last header row emitted and persists across all Data1 entries, so
		 * a term that continues from one school's entries into the next gets only one header.
		 */
		private String prevYear = "";

		/**
		 * The activity argument is not stored; the task reaches the activity through its enclosing
		 * instance.
		 */
		public FactsPPViewController (FactsPrePayAccounts activity) {}

		protected String doInBackground(String... uri) {

			String loginTime_new = "";
			// Spaces in loginTime are replaced with %20 to keep the query string valid; the other
			// values are appended without any encoding.
			loginTime_new = loginTime.replace(" ", "%20");
			// When districtWide is "1" the schoolCode field itself is cleared, so the request
			// sends an empty SchoolCode and the field stays empty afterwards.
			if (districtWide.equals("1")) {
				schoolCode = ""; 
			}

			String requestString = "https://" + district +
					".client.schoolportal.example/parentswebjsonwebservice/FactsData.ashx?";
			requestString = requestString + "Request=GetFactsBalance&";
			requestString = requestString + "DistrictCode=" + district + "&";   //District Code
			requestString = requestString + "UserID=" + userID + "&";   //User ID
			requestString = requestString + "UserType=" + userType + "&"; //User Type
			requestString = requestString + "SchoolCode=" + schoolCode + "&"; //SchoolCode
			requestString = requestString + "FamilyID=" + familyID + "&";
			requestString = requestString + "UUID=" + uuID + "&";
			requestString = requestString + "LoginTime=" + loginTime_new; 

			InputStream inputStream;
			try {
				// The reply is read line by line and joined with no separators; on an IOException,
				// page keeps whatever was read before the failure, possibly nothing, and the
				// returned "" is never used.
				inputStream = ((HttpURLConnection) new URL(requestString).openConnection()).getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				String line = reader.readLine();
				while (line != null) {
					page = page + line;
					line = reader.readLine();
				}
				reader.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
			return "";
		}

		protected void onPostExecute(String result) {				


			// "Error" is tested before "Success", so a reply containing both substrings anywhere,
			// even inside the data, is shown as an error.
			if (page.contains("Error")) {
				AlertDialog.Builder alert = new AlertDialog.Builder(FactsPrePayAccounts.this);
				alert.setCancelable(true);
				JSONObject jObject = new JSONObject();
				String messageTitle = "Unknown Error";
				try {
					jObject = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}  
				// If the page failed to parse, jObject is empty here and getString throws a
				// JSONException, leaving "Unknown Error".
				if (page.contains("Error Message")){
					try {
						messageTitle = jObject.getString("Error Message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					messageTitle = "Unknown Error";
				}
				pgdialog.dismiss();
				alert.setMessage(messageTitle);
				alert.setInverseBackgroundForced(true);
				alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					// The Ok button only closes the dialog; no adapter is ever set, so the list
					// stays empty.
					public void onClick(DialogInterface dialog, int whichButton) {}
				});
				alert.show();
			} else if (page.contains("Success")) {

				JSONObject jObject = new JSONObject();
				try {
					jObject = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					jObject.getString("Success");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					JSONArray jArray = jObject.getJSONArray("Data1");
					len = jArray.length();
					JSONArray jValArray = new JSONArray();
					ArrayList<String> rowValues = new ArrayList<String>();
					// If Data1 is missing, the catch below leaves fbilling as it was (at first
					// empty), and the adapter is then built on that value.
					fbilling = new ArrayList<FactsBilling>(len);
					// cnt always equals fbilling.size(), so each add(cnt, ...) appends to the end
					// of the list.
					int cnt = 0;
					for (int p = 0; p < len; p++) {
						jValArray = jArray.getJSONObject(p).getJSONArray("Value");
						// A school whose Value array is empty adds no rows and no header.
						if (jValArray.length() == 0) {
							//skip school cause its empty
						} else {
							for (int q = 0; q < jValArray.length(); q++) {
								rowValues.add( jValArray.getJSONObject(q).getString("activityType"));			
								actType = jValArray.getJSONObject(q).getString("activityType").toString();
								rowValues.add( jValArray.getJSONObject(q).getString("termName"));	
								termName = jValArray.getJSONObject(q).getString("termName").toString();
								rowValues.add( jValArray.getJSONObject(q).getString("accountName"));	
								accountName = jValArray.getJSONObject(q).getString("accountName").toString();
								rowValues.add( jValArray.getJSONObject(q).getString("creditBalance"));	
								cBalance = Double.parseDouble(jValArray.getJSONObject(q).getString("creditBalance").toString());
								// The balance string is parsed and re-formatted to two decimals,
								// so "12.5" becomes "12.50".
								creditBalance = String.format ("%.2f", cBalance);
								rowValues.add( jValArray.getJSONObject(q).getString("studentId"));	
								studentId = jValArray.getJSONObject(q).getString("studentId").toString();
								rowValues.add( jValArray.getJSONObject(q).getString("studentLastName"));	
								studentLastName = jValArray.getJSONObject(q).getString("studentLastName").toString();
								rowValues.add( jValArray.getJSONObject(q).getString("studentFirstName"));	
								studentFirstName = jValArray.getJSONObject(q).getString("studentFirstName").toString(); 

								// Only entries whose activityType is exactly "Deposit" become
								// rows. For example, deposits in terms Fall, Fall, Spring yield:
								// Fall header, Fall account, Fall account, Spring header, Spring
								// account.
								if (actType.equals("Deposit")) {
									if (!prevYear.equals(termName)) {
										// The header row passes "-1" where a normal row passes the
										// term, and the term name where a normal row passes the
										// account name, so the adapter shows the term as the
										// header text and detects the row by "-1".
										fbilling.add(cnt, new FactsBilling(actType,"-1",termName,creditBalance,studentId,studentLastName,studentFirstName));
										cnt++;
										prevYear = termName;
									}
									fbilling.add(cnt, new FactsBilling(actType,termName,accountName,creditBalance,studentId,studentLastName,studentFirstName));
									cnt++;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				// This is also reached after a JSONException inside the loop, in which case the
				// rows added before the exception are kept and shown.
				adapter = new FactsPPAccountsAdapter(FactsPrePayAccounts.this, R.layout.factsppaccountsadapter, fbilling);
				list.setAdapter(adapter);
				pgdialog.dismiss();
			} else {
				// When the reply contains neither word, for example an empty page after a failed
				// connection, the dialog closes with no message and no adapter is set.
				pgdialog.dismiss();
			}
		}
	}

	/**
	 * Rows are read from values, the same list passed to super, so getView always indexes the list
	 * that ArrayAdapter counts.
	 */
	public class FactsPPAccountsAdapter extends ArrayAdapter<FactsBilling> {
		private Context context;
		private ArrayList<FactsBilling> values;
		private TextView event, std, amount;
		private int len, flag;

		public FactsPPAccountsAdapter(Context context, int textViewResourceId,ArrayList<FactsBilling> objects) {
			super(context, textViewResourceId, objects);
			flag = 0;
			len = 0;
			this.context = context;
			this.values = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call and convertView is ignored, so the styling
			// applied to header rows never carries over into a normal row.
			View rowView = inflater.inflate(R.layout.factsppaccountsadapter,parent, false);
			ColorChange.viewChange(rowView);
			len = values.size() - 1;

			event = (TextView) rowView.findViewById(R.id.event);
			std = (TextView) rowView.findViewById(R.id.std);
			amount = (TextView) rowView.findViewById(R.id.amount);

			if (values.get(position).getAccountName() != null) {
				event.setText(values.get(position).getAccountName().toString());
			} 

			if (values.get(position).getCreditBalance() != null) {
				amount.setText(values.get(position).getCreditBalance().toString());
			} 

			if (values.get(position).getStudentId() != null) {
				if (values.get(position).getStudentId().equals("")) {
					// An empty studentId removes the student line entirely with GONE, whereas
					// header rows use INVISIBLE and keep its space.
					std.setVisibility(View.GONE);
				} else {
					// A non-empty studentId requires both name fields to be non-null, since
					// toString is called on each.
					std.setText(values.get(position).getStudentFirstName().toString() + " " + values.get(position).getStudentLastName().toString());
				}
			}			
			
			// Term header row
			if (values.get(position).getTermName().toString().equals("-1")) {
				// Header rows hide the amount and student text; topText and topColor must be
				// strings Color.parseColor accepts, or it throws IllegalArgumentException.
				amount.setVisibility(View.INVISIBLE);
				std.setVisibility(View.INVISIBLE);
				event.setGravity(Gravity.RIGHT);
				event.setTextColor(Color.parseColor(topText));
				event.setBackgroundColor(Color.parseColor(topColor));
				rowView.setBackgroundColor(Color.parseColor(topColor));
				event.setTypeface(null, Typeface.BOLD);
				// Disabling the row makes a header row look and act as non-interactive.
				rowView.setEnabled(false);
			}

			
			return rowView;
		}
	}
}
