/*
 * Shows the family's outstanding billing balances grouped by term and offers a button that opens
 * FactsMakePayment. onCreate shows the progress dialog. Without a district code in MyApp it shows
 * only a 'Session Timeout' alert whose OK leads back to Login. Otherwise it copies session values
 * into inherited fields, wires the pay button and starts FactsPAViewController. That task requests
 * GetFactsBalance, and its onPostExecute flattens the Data1 array into FactsBilling rows: a term
 * header row built with '-1' as the second argument, followed by per-type totals. FactsPAAdapter
 * draws that list and styles the header rows with the theme colors.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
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

/************************************************************
 * 
 * Description 
 * --------------
 * This class handles the functions related to FACTs Billing
 * 
 ***********************************************************/
public class FactsPaymentActivity extends BaseActivity {

	private Button paynow;
	private TextView header;
	private ListView list; 
	private FactsPAAdapter adapter;
	private MyApp MyApplication;
	/**
	 * onPostExecute replaces fbilling with a new list each time it parses a Success response, and
	 * that list is what the adapter displays.
	 */
	private ArrayList<FactsBilling> fbilling = new ArrayList<FactsBilling>();


    /* Opens the payment page when the pay button is clicked */
	View.OnClickListener handler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Intent intent;
			// No extras are passed; FactsMakePayment reads its session values from MyApp itself.
			intent = new Intent(FactsPaymentActivity.this,FactsMakePayment.class);
			startActivity(intent);
		}	
	};
	
	/* (non-Javadoc)
	 * The onCreate method starts when the activity is created
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.factspaymentactivity);

		ColorChange.viewColorChange((ViewGroup) findViewById(android.R.id.content));
		// pgdialog is not created in this method, so it must already exist once super.onCreate
		// returns.
		pgdialog.show();

		MyApplication = (MyApp) getApplication();
		if (MyApplication.getDcode() == null) {
			pgdialog.dismiss();
			AlertDialog.Builder alert = new AlertDialog.Builder(
					FactsPaymentActivity.this);
			alert.setCancelable(true);
			alert.setMessage("Session Timeout");
			alert.setInverseBackgroundForced(true);
			// OK sends the user to Login with FLAG_ACTIVITY_CLEAR_TOP, finishing any activities
			// above an existing Login instance.
			alert.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
							Intent intent = new Intent(
									FactsPaymentActivity.this, Login.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});
			alert.show();
		} else {

			// familyID and districtWide are not assigned here; the task uses whatever values those
			// inherited fields already hold.
			district = MyApplication.getDcode();
			userID = MyApplication.getPersonID();
			userType = MyApplication.getLoginType();
			schoolCode = MyApplication.getSelectedSchoolCode();
			uuID = MyApplication.getUUID();
			loginTime = MyApplication.getCurrenttime();

			paynow = (Button) findViewById(R.id.pay);
			header = (TextView) findViewById(R.id.header);
			list = (ListView) findViewById(R.id.flist);
			list.setItemsCanFocus(true);
			list.setClickable(false);
			header.setText("Payment Activity");
			paynow.setText("Make a Payment");
			paynow.setOnClickListener(handler);
			// The task starts only after list is assigned, because onPostExecute sets the adapter
			// on it.
			new FactsPAViewController(this).execute("");
		}
	}


	/**
	 * termName, balance and prevYear are not reset between Data1 entries, so values from one entry
	 * carry into the header check of the next.
	 */
	public  class FactsPAViewController extends AsyncTask<String, Void, String> {
		private String page = "";
		private double IEamount = 0.0d;
		private double PPamount = 0.0d;
		private String IAmount = "";
		private String PAmount = "";
		private String IType;
		private String PType;
		private String termName;
		private String balance;
		private String ITermName;
		private String PTermName;
		private String prevYear = "";

		public FactsPAViewController(FactsPaymentActivity factsPaymentActivity) {
		}
		
		@Override
		protected String doInBackground(String... params) {

			String currentTime = loginTime.replace(" ", "%20");
	 
			// District-wide logins clear schoolCode on the activity field, so the query sends an
			// empty SchoolCode.
			if (districtWide.equals("1")) {
				schoolCode = "";
			}

			String UrlAddress = "https://"
					+ district
					+ ".client.portal.example/parentswebjsonwebservice/FactsData.ashx?";

			UrlAddress += "Request=GetFactsBalance&";
			UrlAddress += 	"DistrictCode=" + district + "&";
			UrlAddress += "UserID=" + userID + "&";
			UrlAddress += "UserType=" + userType + "&";
			UrlAddress += "SchoolCode=" + schoolCode + "&";
			UrlAddress += "FamilyID=" + familyID + "&";
			UrlAddress += "UUID=" + uuID + "&";
			UrlAddress += "LoginTime=" + currentTime;

			try {
				InputStream in;
				URL url = new URL(UrlAddress);

				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				in = urlConnection.getInputStream();
				BufferedReader rd = new BufferedReader(
						new InputStreamReader(in));
				String line = rd.readLine();
				if (line != null) {
					while (line != null) {
						page += line;
						line = rd.readLine();
					}
				}
				rd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The body reaches onPostExecute through page rather than this return value; after an
			// IOException page stays empty.
			return "";
		}

		protected void onPostExecute(String result) {

			// Same substring dispatch as the payment screen, but a body with neither "Error" nor
			// "Success" only closes the progress dialog.
			if (page.contains("Error")) {
				String msg = "Webservice Error";
				JSONObject jsonResponse = new JSONObject();

				AlertDialog.Builder alert = new AlertDialog.Builder(
						FactsPaymentActivity.this);
				alert.setCancelable(true);

				try {
					jsonResponse = new JSONObject(page);
				} catch (JSONException e) {

					e.printStackTrace();
				}

				if (page.contains("Error Message")) {
					try {
						msg = jsonResponse.getString("Error Message");
					} catch (JSONException e) {

						e.printStackTrace();
					}
				} else {
					msg = "Webservice Error";
				}

				pgdialog.dismiss();
				alert.setMessage(msg);
				alert.setInverseBackgroundForced(true);

				alert.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
				alert.show();

			} else if (page.contains("Success")) {
				JSONObject jsonResponse = new JSONObject();

				try {
					jsonResponse = new JSONObject(page);
				} catch (JSONException e) {

					e.printStackTrace();
				}

				try {
					  jsonResponse.getString("Success");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
/**********************
*--Data1 Begins--*
*********************/		
				try {
					// Each Data1 entry holds a Value array of activity records; an entry whose
					// Value array is empty adds no rows.
					JSONArray array = jsonResponse.getJSONArray("Data1"); // Array of DATA object
					len = array.length();
					JSONArray array2 = new JSONArray();
					fbilling = new ArrayList<FactsBilling>();
					// pos always equals the list size when add is called, so each add appends and
					// rows keep the order in which they are produced.
					int pos=0;

					for (int i = 0; i < len; i++) {
						JSONObject entry = array.getJSONObject(i);

						array2 = entry.getJSONArray("Value");

						if (array2.length() == 0){
						} else {
							// Sum the remaining amounts per activity type
							double icount=0.0d;
							double pcount=0.0d;
							String ICountString="";
							String PCountString="";
							// The type labels are reset for each entry, so a type row appears only
							// when that entry has at least one record of that type; icount and
							// pcount likewise start at zero per entry.
							IType = null;
							PType = null;
							
							for (int j = 0; j < array2.length(); j++) {

								// Only IncidentalExpenses and PaymentPlan records count; any other
								// activityType is skipped, and termName and balance end up holding
								// the last matching record's values.
								if (array2.getJSONObject(j).getString("activityType").equals("IncidentalExpenses")) {
									array2.getJSONObject(j).getString("activityType");
									IType = "Incidental Expenses";
									array2.getJSONObject(j).getString("termName");
									termName = array2.getJSONObject(j).getString("termName").toString();
									array2.getJSONObject(j).getString("remainingAmountDue");
									balance = array2.getJSONObject(j).getString("remainingAmountDue").toString();

								    // Amounts are summed as doubles and formatted to two decimals:
								    // records of 100.5 and 20 give a total of 120.5 and the string
								    // '120.50'.
								    icount = icount + Double.parseDouble(balance);  
								    ICountString=String.format("%.2f", icount);
								    
							} else if (array2.getJSONObject(j).getString("activityType").equals("PaymentPlan")) {
								array2.getJSONObject(j).getString("activityType");
								PType = "Payment Plan";
								array2.getJSONObject(j).getString("termName");
								termName = array2.getJSONObject(j).getString("termName").toString();
								array2.getJSONObject(j).getString("remainingAmountDue");
								balance = array2.getJSONObject(j).getString("remainingAmountDue").toString();
								pcount=pcount+Double.parseDouble(balance);
								PCountString=String.format("%.2f", pcount);
								    
							}
						 }
							
							
/******************************
*--compare yearly term begins--*
*****************************/	
							if (!(prevYear.equals(termName))  && termName != null) {
								fbilling.add(pos,new FactsBilling(termName, "-1",balance));
								pos++;
								prevYear = termName;
							} 
/******************************
*--compare yearly term ends--*
*****************************/
							if(PType!=null){
								// Within an entry the Payment Plan total always comes before the
								// Incidental Expenses total, whatever the record order in Value.
								fbilling.add(pos,new FactsBilling(PType, termName,PCountString));
								pos++;
								}
							if(IType!=null){
								fbilling.add(pos,new FactsBilling(IType, termName,ICountString));
								pos++;
								}
						
					  
						}

					}
				} catch (JSONException e) {
					// A JSONException stops parsing at that point; rows already added to the new
					// list remain and are still shown.
					e.printStackTrace();
				}
               
				// If Data1 parsing fails before fbilling is assigned, the adapter is built with an
				// empty list.
				adapter = new FactsPAAdapter(FactsPaymentActivity.this,R.layout.factspaymentactivitydapter, fbilling);
				list.setAdapter(adapter);

				pgdialog.dismiss();
			} else {
				pgdialog.dismiss();
			}
		}

	}

	/**
	 * Renders FactsBilling rows from the list passed to the constructor, which is the same list
	 * handed to ArrayAdapter.
	 */
	public class FactsPAAdapter extends ArrayAdapter<FactsBilling> {
		private int flag = 0;
		private int len = 0;
		private Context context;
		private TextView event;
		private TextView term;
		private TextView amount;
		private ArrayList<FactsBilling> values;
	
		public FactsPAAdapter(Context context, int resource,ArrayList<FactsBilling> values) {
			super(context, resource, values);
			this.context = context;
			this.values = values;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row
			// starts with default colors and visibility before any header styling is applied.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(
					R.layout.factspaymentactivitydapter, parent, false);
			ColorChange.viewChange(rowView);
			len = values.size()-1;
			
			event = (TextView) rowView.findViewById(R.id.event);
			term= (TextView) rowView.findViewById(R.id.term);
			amount = (TextView) rowView.findViewById(R.id.amount);
		
			// The term column never shows.
			term.setVisibility(View.GONE);
			if(values.get(position).getActivityType().toString()!=null){
                 event.setText(values.get(position).getActivityType().toString());
			}
			
			if(values.get(position).getRemainingAmountDue()!=null){
               amount.setText(values.get(position).getRemainingAmountDue().toString());
			}
			
			// Term header row
			if(values.get(position).getTermName().toString().equals("-1")){
				amount.setVisibility(View.INVISIBLE);
				event.setGravity(Gravity.RIGHT);
				event.setTextColor(Color.parseColor(topText));
				event.setBackgroundColor(Color.parseColor(topColor));
				rowView.setBackgroundColor(Color.parseColor(topColor));
				event.setTypeface(null, Typeface.BOLD);
				rowView.setEnabled(false);
			}

			
	    return rowView;
	  }
	}
}
