/*
 * Shows a family's account balances and decides whether to offer a payment button. onCreate reads
 * the session values from the application object, then starts two background requests.
 * FamilyBillingViewController fetches the balance rows, fills the list through FBillingAdapter and
 * sets flag1 and flag3. checkConfiguration fetches the pay-now setting into flag2, then sets the
 * button's visibility from all three flags. Both tasks keep the raw response in their own page
 * field and branch on substrings of it in onPostExecute on the main thread.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.project.FamilyBillingMain;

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

public class FamilyAccounting extends BaseActivity
{

	private TextView header;
	private ListView list;
	private String paymentavailable;
	/**
	 * Replaced by a new list on each successful parse; an adapter keeps whichever list it was
	 * built with.
	 */
	private ArrayList<FamilyBillingMain> fbilling = new ArrayList<FamilyBillingMain>();
	private FBillingAdapter adapter;
	private Button paynow;
	/**
	 * Set to "0" by the balance task when any non-Total row has Block "0"; nothing resets it, so
	 * once "0" it stays "0" for this screen.
	 */
	private String flag1="";
	/**
	 * Pay-now setting from checkConfiguration: "1" when the last Data1 value is "no", "0"
	 * otherwise, and left "" when Data1 is empty or missing.
	 */
	private String flag2="";
	/**
	 * Becomes "true" when any non-Total row reports paymentavailable as "true" or "1"; it is never
	 * set back.
	 */
	private String flag3="";
	private String flag4="";
	private String accountingSystemname;
	private String accountingsystemid;
	private String fiscalyearname;
	private String fiscalyearid;
	private String amount;
	private String Block;
	private MyApp MyApplication;
	private String personID;
	private ProgressDialog pgdialog;
	/**
	 * Action for the pay button: opens the FamilyBilling screen.
	 */
	View.OnClickListener handler = new View.OnClickListener() {
		public void onClick(View v) {

			Intent mainMenu =new Intent(FamilyAccounting.this ,FamilyBilling.class);
			startActivity(mainMenu);
		}
	};
	/**
	 * Asks the portal for the AndroidPayNowEnable configuration, then shows or hides the pay
	 * button from it and from the balance flags.
	 */
	public class checkConfiguration extends
	AsyncTask<String, Void, String> {
		Context mContext;

		checkConfiguration(Context context) {

			mContext = context;

		}

		/**
		 * Holds the whole response body, with lines joined and no separator; onPostExecute reads
		 * this field rather than the returned result.
		 */
		String page = "";

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... urls) {

			String ConfigurationName="AndroidPayNowEnable";
			// Only spaces in the login time are escaped, so "10:00 AM" becomes "10:00%20AM"; the
			// other query values are appended as they are.
			String replace_loginTime = loginTime.replace(" ", "%20");

			StringBuilder url = new StringBuilder();
			url.append("https://");
			url.append(district);
			url.append(".client.schoolportal.example/parentswebjsonwebservice/OnlineOrdering.ashx?");
			url.append("Request=checkConfiguration&");
			url.append("DistrictCode=");
			url.append(district);
			url.append("&");
			url.append("UserID=");
			url.append(userID);
			url.append("&");
			url.append("UserType=");
			url.append(userType);
			url.append("&");
			url.append("SchoolCode=&");
			url.append("DistrictWide=");
			url.append(districtWide);
			url.append("&");
			url.append("ConfigurationName=");
			url.append(ConfigurationName);
			url.append("&");
			url.append("FamilyID=");
			url.append(familyID);
			url.append("&");
			url.append("UUID=");
			url.append(uuID);
			url.append("&");
			url.append("LoginTime=");
			url.append(replace_loginTime);
			url.append("&");
			url.append("ModifiedBy=");
			// personID is filled in onCreate from the same getter as userID.
			url.append(personID);


			try {
				URL urlObj = new URL(url.toString());
				HttpURLConnection urlConnection = (HttpURLConnection) urlObj
						.openConnection();

				// Get the InputStream
				InputStream in = urlConnection.getInputStream();

				BufferedReader reader = new BufferedReader(

						new InputStreamReader(in));
				String line = reader.readLine();

				while (line != null) {

					page += line;
					line = reader.readLine();

				}

				reader.close();

			} catch (IOException e) {
				// An exception leaves page empty or only partly read. An empty page matches
				// neither "Error" nor "Success", so it ends in the Session Timeout dialog.
				e.printStackTrace();
			}

			// The returned value is unused; the data reaches onPostExecute through page.
			return "";

		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before any branching, so every outcome of this task closes the progress
			// dialog.
			pgdialog.dismiss();

			// These are plain substring checks, tested in this order, so a body containing both
			// "Error" and "Success" takes the error branch.
			if (page.contains("Error")) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						FamilyAccounting.this);
				builder.setCancelable(true);

				String errorMessage = "Network Error";
				JSONObject object_data;
				try {

					object_data = new JSONObject(page);

				} catch (JSONException e) {
					// An unparsable body leaves an empty object, so getString below throws and the
					// message stays "Network Error".
					object_data = new JSONObject();
					e.printStackTrace();
				}
				if (page.contains("Error Message")) {
					try {
						errorMessage = object_data
								.getString("Error Message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else
					errorMessage = "Network Error";
				builder.setMessage(errorMessage);

				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
				builder.show();

			} else if (page.contains("Success")) {
				JSONObject json1 = new JSONObject();
				try {
					json1 = new JSONObject(page);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					json1.getString("Success");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				JSONArray array1;
				try {
					array1 = json1.getJSONArray("Data1");
					len=array1.length();
					// Each element overwrites flag2, so only the last Value counts. Values "no"
					// then "yes" give flag2 "0", while a lone "no" gives "1".
					for (int i = 0; i < len; i++)
					{
						switch(array1.getJSONObject(i).getString("Value").toString())
						{
						case "no":
							flag2="1";
							break;

						default:
							flag2="0";
						}

					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Pay button only when payment is available, enabled in configuration and not blocked
				if(flag3.toString().equals("true"))
				{
					// With flag3 "true", flag2 "0" and flag1 "0", the button shows; an empty Data1
					// leaves flag2 as "" and hides it. flag1 and flag3 come from
					// FamilyBillingViewController, which onCreate starts alongside this task, so
					// the result uses whatever values they hold when this callback runs.
					if(flag2.toString().equals("0") && flag1.toString().equals("0"))
					{
						paynow.setVisibility(View.VISIBLE);
					}
					else{
						paynow.setVisibility(View.INVISIBLE);
					}
				}
				else{
					paynow.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				// Reached when the body has neither marker, including an empty body after a failed
				// request; unlike the dialog in onCreate, this one does not go to Login.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FamilyAccounting.this);
				builder.setCancelable(true);
				builder.setMessage("Session Timeout");
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}}}


	/**
	 * Loads the family's balance rows, records the payment flags and fills the list.
	 */
	public class FamilyBillingViewController extends   AsyncTask<String, Void, String> {
		private String page = "";

		/**
		 * The argument is ignored; the task reaches the activity's fields through the inner-class
		 * reference.
		 */
		public FamilyBillingViewController(FamilyAccounting familyAccounting) {

		}


		@Override
		protected String doInBackground(String... arg0) {

			String replace_loginTime = loginTime.replace(" ", "%20");
			StringBuilder url = new StringBuilder();
			url.append("https://");
			url.append(district);
			url.append(".client.schoolportal.example/parentswebjsonwebservice/FamilyData.ashx?");
			url.append("Request=GetFamilyAccountingBalance&");
			url.append("DistrictCode=");
			url.append(district);
			url.append("&");
			url.append("UserID=");
			url.append(userID);
			url.append("&");
			url.append("UserType=");
			url.append(userType);
			url.append("&");
			url.append("SchoolCode=");
			url.append(schoolCode);
			url.append("&");
			url.append("FamilyID=");
			url.append(familyID);
			url.append("&");
			url.append("UUID=");
			url.append(uuID);
			url.append("&");
			url.append("LoginTime=");
			url.append(replace_loginTime);


			try {
				URL urlObj = new URL(url.toString());
				HttpURLConnection urlConnection = (HttpURLConnection) urlObj
						.openConnection();

				// Get the InputStream
				InputStream in = urlConnection.getInputStream();

				BufferedReader reader = new BufferedReader(

						new InputStreamReader(in));
				String line = reader.readLine();

				while (line != null) {

					page += line;
					line = reader.readLine();

				}

				reader.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

			return "";
		}

		/**
		 * Uses the same Error, Success and timeout branching as checkConfiguration, but leaves the
		 * progress dialog alone.
		 */
		protected void onPostExecute(String result) {

			if (page.contains("Error")) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						FamilyAccounting.this);
				builder.setCancelable(true);

				String errorMessage = "Network Error";
				JSONObject object_data;
				try {

					object_data = new JSONObject(page);

				} catch (JSONException e) {
					object_data = new JSONObject();
					e.printStackTrace();
				}
				if (page.contains("Error Message")) {
					try {
						errorMessage = object_data
								.getString("Error Message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else
					errorMessage = "Network Error";
				builder.setMessage(errorMessage);

				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
				builder.show();

			} else if (page.contains("Success")) {
				JSONObject json1 = new JSONObject();
				try {
					json1 = new JSONObject(page);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					json1.getString("Success");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				JSONArray array1;
				try {
					array1 = json1.getJSONArray("Data1");
					len=array1.length();
					// A fresh list sized to the row count. Rows keep response order, so the last
					// response row is the last list row, which the adapter shows as the total.
					fbilling = new ArrayList<FamilyBillingMain>(len);
					for (int i = 0; i < len; i++)
					{
						accountingSystemname=array1.getJSONObject(i).getString("accountingsystemname");
						accountingSystemname=array1.getJSONObject(i).getString("accountingsystemname").toString();
						accountingsystemid=array1.getJSONObject(i).getString("accountingsystemid");
						accountingsystemid=array1.getJSONObject(i).getString("accountingsystemid").toString();
						fiscalyearname=array1.getJSONObject(i).getString("fiscalyearname");
						fiscalyearname=array1.getJSONObject(i).getString("fiscalyearname").toString();
						fiscalyearid=array1.getJSONObject(i).getString("fiscalyearid");
						fiscalyearid=array1.getJSONObject(i).getString("fiscalyearid").toString();
						amount=array1.getJSONObject(i).getString("amount");
						amount=array1.getJSONObject(i).getString("amount").toString();
						Block=array1.getJSONObject(i).getString("Block");
						Block=array1.getJSONObject(i).getString("Block").toString();
						// Rows named "Total" are skipped for both flags, so the summary row never
						// sets flag1 or flag3.
						if(!accountingSystemname.toString().equals("Total") && Block.toString().equals("0")){
							flag1="0";}
						paymentavailable=array1.getJSONObject(i).getString("paymentavailable");
						paymentavailable=array1.getJSONObject(i).getString("paymentavailable").toString();
						if(!accountingSystemname.equals("Total"))
						{
							if(paymentavailable.equals("true") || paymentavailable.equals("1"))
							{
								flag3="true";
							}}
						// Inserting at index i while the list holds exactly i items appends, which
						// keeps response order.
						fbilling.add(i, new FamilyBillingMain(accountingSystemname,
								accountingsystemid, fiscalyearname, fiscalyearid,
								amount, Block, paymentavailable));


					}
				} catch (JSONException e1) {
					// A missing key in any row stops the loop early; rows already added stay in
					// the new list and are still shown.
					e1.printStackTrace();
				}

				// If parsing failed before the list was built, fbilling keeps its previous value,
				// at first an empty list.
				adapter = new FBillingAdapter(FamilyAccounting.this,
						R.layout.familybilling, fbilling);

				list.setAdapter(adapter);

			}

			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FamilyAccounting.this);
				builder.setCancelable(true);
				builder.setMessage("Session Timeout");
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
				builder.show();

			}
		}

	}

	/**
	 * Without a district code the session is treated as expired: the progress dialog closes and
	 * the dialog's button leads to Login. Otherwise it copies the session values, wires the views
	 * and starts both tasks.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.familyaccounting);
		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
		ColorChange.viewColorChange(root);
		pgdialog = new ProgressDialog(this);
		pgdialog.setIndeterminate(true);
		pgdialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
		pgdialog.setMessage("Loading Please wait...");
		// Dismissed by checkConfiguration when it finishes, or on the session timeout path.
		pgdialog.show();

		MyApplication = ((MyApp)this.getApplication());
		if(MyApplication.getDcode() != null)
		{
			district=MyApplication.getDcode();
			userID=MyApplication.getPersonID();
			userType = MyApplication.getLoginType();
			schoolCode=MyApplication.getSelectedSchoolCode();
			uuID=MyApplication.getUUID();
			loginTime=MyApplication.getCurrenttime();
			personID = MyApplication.getPersonID();


			paynow=(Button)findViewById(R.id.pay);
			header=(TextView)findViewById(R.id.header);
			list=(ListView)findViewById(R.id.flist);
			list.setItemsCanFocus(true);
			// Rows are for display only, though items inside them can still take focus.
			list.setClickable(false);
			header.setText("Family Balance");
			paynow.setText("Make Payment");
			paynow.setOnClickListener(handler);
			new FamilyBillingViewController(FamilyAccounting.this).execute("");
			// Started right after the billing task without waiting for it.
			new checkConfiguration(FamilyAccounting.this).execute("");

		}
		else{
			pgdialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					FamilyAccounting.this);
			builder.setCancelable(true);
			builder.setMessage("Session Timeout");
			builder.setInverseBackgroundForced(true);
			builder.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
					Intent i=new Intent(FamilyAccounting.this, Login.class);
					// CLEAR_TOP removes activities above an existing Login instance in the back
					// stack, so Back does not return here.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);

				}
			});
			builder.show();
		}};

		/**
		 * Renders each FamilyBillingMain as a row of name, amount and fiscal year, treating the
		 * last row as the total.
		 */
		public class FBillingAdapter extends ArrayAdapter<FamilyBillingMain> {
			private Context context;
			private ArrayList<FamilyBillingMain> values;
			private TextView event;
			private TextView amount;
			private TextView fyear;


			private int flag = 0;

			/**
			 * Index of the last row, recomputed on every getView call from the current list size.
			 */
			private int len = 0;

			public FBillingAdapter(Context context, int textViewResourceId,
					ArrayList<FamilyBillingMain> values) {
				super(context, textViewResourceId, values);
				this.context = context;
				this.values = values;

			}

			@SuppressWarnings("deprecation")
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A new row is inflated on every call; convertView is not reused.
				View rowView = inflater.inflate(R.layout.fbillingadapter, parent,
						false);
				ColorChange.viewChange(rowView);

				// With 3 rows, len is 2, so only position 2 hides its fiscal year.
				len = values.size() - 1;

				event = (TextView) rowView.findViewById(R.id.event);
				amount = (TextView) rowView.findViewById(R.id.amount);
				fyear = (TextView) rowView.findViewById(R.id.fyear);


				// A null field leaves the layout's default text in that view.
				if (values.get(position).getAccountingsystemname() != null) {
					event.setText(values.get(position)
							.getAccountingsystemname().toString());
				}
				if (values.get(position).getAmount() != null) {
					amount.setText(values.get(position).getAmount()
							.toString());
				}

				// The last row is the total and has no fiscal year
				if (position == len) {
					fyear.setVisibility(View.GONE);

				}

				else {
					if (values.get(position).getFiscalyearname() != null) {
						fyear.setText(values.get(position).getFiscalyearname()
								.toString());
					}

				}

				return rowView;
			}

		}
	}
