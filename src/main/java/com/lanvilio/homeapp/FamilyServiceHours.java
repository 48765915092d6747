package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

/**
 * This is sub-class of BaseActivity . This class displays the service hours summary of the family
 *
 */
public class FamilyServiceHours extends BaseActivity {


	/**
	 * Spinner shown in onCreate. It is dismissed in the session-timeout branch or in
	 * onPostExecute, so every path hides it before an alert appears.
	 */
	private ProgressDialog pgdialog;
	private ArrayList<com.lanvilio.project.ServiceHours> membersHours = new ArrayList<com.lanvilio.project.ServiceHours>();
	private MyApp  MyApplication;
	private ListView list;
	private TextView header;
	private TextView total;
	private TextView hours;
	private String locale;
	/**
	 * Running total of every member's hours, shown in the total view with one decimal.
	 */
	private double sum = 0;
	private double insertvalue;
	private String personID;
	

	// when the activity gets created
	/**
	  * This is a callback method called when FamilyServiceHours activity is created
	*/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.familyservicehours);
		ColorChange.viewColorChange((ViewGroup) findViewById(android.R.id.content));
		// ProgressDialog as a loading symbol
		pgdialog = new ProgressDialog(this);
		pgdialog.setIndeterminate(true);
		pgdialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
		pgdialog.setMessage("Loading Please wait...");
		pgdialog.show();
		MyApplication = (MyApp) getApplication();
		// A null district code means the session data is gone. The user gets a timeout alert that
		// leads back to Login, and no request is sent.
		if (MyApplication.getDcode() != null) {
			//accessing the MyApp variables
			district = MyApplication.getDcode();
			userID = MyApplication.getPersonID();
			userType = MyApplication.getLoginType();
			schoolCode= MyApplication.getSelectedSchoolCode();
			uuID = MyApplication.getUUID();
			loginTime = MyApplication.getCurrenttime();
			personID = MyApplication.getPersonID();
			// Setting the header title for the layout
			header = (TextView) findViewById(R.id.header);
			header.setText("Service Hours");
			// setting the list view for the layout
			list = (ListView) findViewById(R.id.flist);
			list.setItemsCanFocus(true);
			list.setClickable(false);
			// Fetching data views
			total = (TextView) findViewById(R.id.total);
			hours = (TextView) findViewById(R.id.hours);	
			// calling asynchronous task to load the service hours
			new ServiceHoursController(this).execute("");
		} else {
			pgdialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setCancelable(true);
			builder.setMessage("Session Timeout");
			builder.setInverseBackgroundForced(true);
			builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent i = new Intent(FamilyServiceHours.this, Login.class);
					// If Login is already in the back stack, the activities above it are finished
					// instead of stacking a second Login.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);

				}
			});
			builder.show();

		}
	}

	
	/**
	   * This is the callback method which gets executed when the user selects the menu option  
	  */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button returns to FamilyMain and clears whatever sits above it in the stack.
			Intent i = new Intent(FamilyServiceHours.this, FamilyMain.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	  * <p>
	  * This is an AsyncTask class which is helpful to start a separate thread for the main activity thread
	 * </p>
	  */

	public class ServiceHoursController extends AsyncTask<String, Void, String> 
	{
		/**
		 * Holds the whole response body. It stays "" when the request fails, and onPostExecute
		 * then falls through to the session-timeout alert.
		 */
		private String page = "";
		private Context mContext;
		
		public ServiceHoursController(Context context) {
			mContext = context;
		}

		
		/**
		  * Fetches the family service hours summary from the server in the background
		  */
		@Override
		protected String doInBackground(String... data) {
	
		//replacing spaces in Date with %20 so that Http will accept the url
		String time = loginTime.replace(" ", "%20");
		
		// url to hit the server 
		String url = "https://" + district + ".client.schoolweb.example/parentswebjsonwebservice/FamilyData.ashx?";
		// Only the login time has its spaces encoded. Every other value is appended as it stands.
		url = url + "Request=getfamilyservicehours_summary&";
		url = url + "DistrictCode="	+ district + "&";
		url = url + "UserID=" + userID + "&";
		url = url + "UserType=" + userType + "&";
		url = url + "SchoolCode=" + schoolCode + "&";
		url = url + "FamilyID=" + familyID + "&";
		url = url + "UUID=" + uuID + "&";
		url = url + "LoginTime=" + time;

		try {
			//setting the url connection for loading data
			URL urlrequest = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) urlrequest
					.openConnection();
			InputStream in = connection.getInputStream(); // taken input stream
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			// Reading the response line by line
			String line = reader.readLine();
			while (line != null) {
				// Lines are joined without separators, which is harmless for a single JSON body.
				page += line;
				line = reader.readLine();
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		// The body reaches onPostExecute through the page field, so this return value is never
		// read.
		return "";
	}

		/**
	      * This is a callback method it is called when Asynctask is finished its works in this method can set result in UI parameters.
		  */
	
	@SuppressLint("DefaultLocale")
	@Override
	protected void onPostExecute(String result) {

		// Dismissed before branching so that none of the alerts below opens over the spinner.
		pgdialog.dismiss();
		// Checking the response for an error message
		if (page.contains("Error")) {

			// This is tested before "Success", so a body that contains both words is treated as an
			// error.
			AlertDialog.Builder builder = new AlertDialog.Builder(FamilyServiceHours.this);
			builder.setCancelable(true);
			JSONObject jsonObject = new JSONObject();
			// Kept as the message when the body is not JSON or has no "Error Message" key.
			String value = "Session Timeout";
			try {
				// On a parse failure jsonObject stays empty, so the lookup below throws and the
				// default message is kept.
				jsonObject = new JSONObject(page);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				value = jsonObject.getString("Error Message");

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			builder.setMessage(value);

			builder.setInverseBackgroundForced(true);
			// The button only closes the alert, and the user stays on this screen.
			builder.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.show();

		} else if (page.contains("Success"))
		{
			// Parsing the data to json object
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject = new JSONObject(page);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				// The value is discarded. A missing key is only logged, and parsing continues.
				jsonObject.getString("Success");

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			
			JSONArray jsonarray = null;
			try {
				// A missing "Data1" skips the loop, and the list keeps its earlier contents. A row
				// missing a key stops the loop at that row, so earlier rows stay listed and
				// counted.
				jsonarray = jsonObject.getJSONArray("Data1");
				len = jsonarray.length();
				membersHours = new ArrayList<com.lanvilio.project.ServiceHours>(len);
				for (int i = 0; i < len; i++) {
					String name = jsonarray.getJSONObject(i).getString("Name").toString();
					String servicehours = jsonarray.getJSONObject(i).getString("servicehours").toString();
					String type = jsonarray.getJSONObject(i).getString("Type").toString();
					String id = jsonarray.getJSONObject(i).getString("ID").toString();
					String sortorder = jsonarray.getJSONObject(i).getString("SortOrder").toString();
					String sortorder2 = jsonarray.getJSONObject(i).getString("SortOrder2").toString();
					// Index i always equals the current size, so this appends.
					membersHours.add(i,new com.lanvilio.project.ServiceHours(name, servicehours, type,id,sortorder,sortorder2));
					// A member with no hours, or hours that are not a number, adds nothing.
					try {
						insertvalue = Double.parseDouble(servicehours);
					} catch (NumberFormatException e) {
						insertvalue = 0;
					}
					// For example, rows with "2.5", "", and "3" add 2.5 + 0 + 3 = 5.5.
					sum = sum + insertvalue;
				}

			} catch (JSONException e) {

				e.printStackTrace();
			}
			list.setAdapter(new FamilyHoursArrayAdapter(FamilyServiceHours.this, R.layout.familyhoursarrayadapter, membersHours));
			
			
			// Rounds to one decimal using the default locale, so 7.75 shows as "7.8", or "7,8"
			// where a comma is the decimal separator.
			String totalhours = String.format("%.1f", sum);
            total.setText(totalhours);
			
		} else 
		{

			// Any body with neither word lands here, including the empty body left by a failed
			// request. OK closes this screen.
			AlertDialog.Builder builder = new AlertDialog.Builder(FamilyServiceHours.this);

			builder.setCancelable(true);
			builder.setMessage("Session Timeout");

			builder.setInverseBackgroundForced(true);
			builder.setNeutralButton("OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							FamilyServiceHours.this.finish();

						}
					});
			builder.show();
		}
		
	}
	
	}
		// Family Hours Array Adapter class for populating the listview
		/**
	      * This is an ArrayAdapter class which supports to show multiple items in the view
		  */

	public class FamilyHoursArrayAdapter extends ArrayAdapter<com.lanvilio.project.ServiceHours> {
		private final Context context;
		private final ArrayList<com.lanvilio.project.ServiceHours> values;

		public FamilyHoursArrayAdapter(Context context, int resource,ArrayList<com.lanvilio.project.ServiceHours> objects) {
			super(context, resource, objects);
			this.context = context;
			this.values = objects;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call, so convertView is never reused.
			final View rowView = inflater.inflate(R.layout.familyhoursarrayadapter, parent, false);
			
			ColorChange.viewChange(rowView);
			
			TextView name = (TextView) rowView.findViewById(R.id.name);
			name.setText(values.get(position).getName().toString());

			TextView type = (TextView) rowView.findViewById(R.id.type);
			type.setText(values.get(position).getType().toString());
			
			TextView servicehours = (TextView) rowView.findViewById(R.id.value);
			servicehours.setText(values.get(position).getServicehours().toString());
			
			TextView details = (TextView) rowView.findViewById(R.id.hours);
			rowView.setOnClickListener(new View.OnClickListener() {			
			

				public void onClick(View v) {
				// Opens the detail screen for the tapped member. The "personID" extra carries that
				// row's ID, not the signed-in user's.
				Intent service = new Intent(rowView.getContext(),ServiceHourDetails.class);
				service.putExtra("type", values.get(position).getType().toString());
				service.putExtra("personName", values.get(position).getName().toString());
				service.putExtra("servicehours", values.get(position).getServicehours().toString());
				service.putExtra("personID", values.get(position).getId().toString());
				context.startActivity(service);
				}
			});
			return rowView;
		}

	}
}
