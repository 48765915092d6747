/*
 * Loads one person's community service hours from the FamilyData web service, totals them, and
 * lists them. onCreate reads the session into fields, then starts ServiceHoursController, which
 * fetches the JSON off the UI thread. Its onPostExecute parses the records into personalhours,
 * binds them to ServiceHourAdapter, and writes the total. The "type" extra switches between Child
 * and parent mode, which decides the request name, the ID parameter, the fields parsed, and
 * whether the add button and row taps are shown or open ServiceHourEdit.
 */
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.project.ServiceDetails;
import com.lanvilio.project.ServiceHours;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceHourDetails extends BaseActivity {
	private TextView total, hours, name, header;
	private String totalhours, personname, type, version, request, dWide,studentID,locale, personID;
	private ProgressDialog pgdialog;
	private ListView list;
	private ArrayList<ServiceDetails> personalhours = new ArrayList<ServiceDetails>();
	/**
	 * sum collects every parsed Hours value and is what the header total shows; insertvalue only
	 * holds the most recent parent row's hours.
	 */
	private double insertvalue, sum = 0;
	private ServiceHourAdapter adapter;
	private Button add;
	private MyApp MyApplication;
	private ArrayList<ServiceHours> membersHours;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.servicehourdetails);
		ColorChange.viewColorChange((ViewGroup)findViewById(android.R.id.content));
		pgdialog = new ProgressDialog(this);
		pgdialog.setIndeterminate(true);
		pgdialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
		pgdialog.setMessage("Loading Please wait...");
		// The dialog is shown before the session check and is dismissed in onPostExecute, or on the
		// session timeout path.
		pgdialog.show();
		MyApplication = (MyApp) getApplication();
        if (MyApplication.getDcode() != null) {
			district = MyApplication.getDcode();
			userID = MyApplication.getPersonID();
			userType = MyApplication.getLoginType();
			schoolCode = MyApplication.getSelectedSchoolCode();
			uuID = MyApplication.getUUID();
			loginTime = MyApplication.getCurrenttime();
			studentID = MyApplication.getSelectedStudentID();
			dWide = MyApplication.getDistrictwide();
			version = MyApplication.getVersion();
			// type must be present, since later code calls equals on it to choose between Child
			// and parent behaviour.
			type = getIntent().getStringExtra("type");
			personname = getIntent().getStringExtra("personName");
			personID = getIntent().getStringExtra("personID");
			header = (TextView)findViewById(R.id.header);
			header.setText("Community Service");
			name = (TextView)findViewById(R.id.name);
			name.setText(personname);
			hours = (TextView)findViewById(R.id.hours);
			list = (ListView)findViewById(R.id.flist);
			list.setItemsCanFocus(true);
			list.setClickable(false);
			add = (Button)findViewById(R.id.add);
			// "1".equals tolerates a missing permission entry, which hides the button. The button
			// is also hidden for Child, so only parents with the edit permission can add hours.
			if (!"1".equals(MyApplication.getParentsWebPermissions().get("pw_rec_dash_parSrvHrsEdit")) || type.equals("Child")) {
				add.setVisibility(View.GONE);
			}

			add.setText("Add Service Hours");

			// The task starts only after every field it reads has been set above, because
			// doInBackground builds its URL from them.
			new ServiceHoursController(this).execute("");

			add.setOnClickListener(handler);


		} else{
			pgdialog.dismiss();
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setMessage("Session Timeout");
			builder.setInverseBackgroundForced(true);
			builder.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							//After clicking on the Dialog Box will be closed.
							dialog.dismiss();
							//After the session timeout the user is sent back to the Login page.
							Intent loginIntent = new Intent(ServiceHourDetails.this, Login.class);
							loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(loginIntent);

						}
					});
			builder.show();
		}


		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == android.R.id.home) {

			// Home goes back to FamilyServiceHours without CLEAR_TOP, while the other menu targets
			// clear the activities above them.
			Intent myIntent = new Intent(this, FamilyServiceHours.class);


			startActivity(myIntent);

		}
        if (id == R.id.school) {
            Intent menu = new Intent(this, SchoolMain.class);
            menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(menu);
        }

		if (id == R.id.settings) {
			Intent menu = new Intent(this, Settings.class);
			menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(menu);

		}

        if (id == R.id.student) {
            Intent menu = new Intent(this, StudentMain.class);
            menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(menu);
        }

        if (id == R.id.family) {
            Intent menu = new Intent(this, FamilyMain.class);
            menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(menu);
        }


		// True is returned for every item, so none falls through to BaseActivity's handling.
		return true;


	}

	//to get service hours from the family data web service
	public class ServiceHoursController extends AsyncTask<String, Void, String>{
		private String page = "";
		private Context mContext;

		public ServiceHoursController(Context context) {
			this.mContext = context;


		}    
		@Override
		protected String doInBackground (String... args) {
			// Spaces in the login time are percent-encoded so the query string stays a valid URL,
			// e.g. "a b" becomes "a%20b".
			String time = loginTime.replace(" ", "%20");
			// The request name, and below it the ID parameter name, switch on type: studentID for
			// Child, PersonID otherwise.
			if (type.equals("Child")){
				request = "GetStudentServiceHours";
			}else{
				request = "GetParentServiceHours";
			}
			//this is the link to send request to get service hours
			final String URL = "https://"+ district +".client.lanvilio.com/parentswebjsonwebservice/FamilyData.ashx?";
			String local = URL + "Request="+request + "&";
			local += "DistrictCode="+ district + "&";
			if (type.equals("Child")){
				local += "studentID="+ personID + "&";
			}else{
				local += "PersonID="+ personID + "&";
			}
			local += "UserID="+ userID + "&";
			local += "UserType="+ userType + "&";
			local += "DistrictWide="+ dWide + "&";
			local += "FamilyID="+ familyID + "&";
			local += "UUID="+ uuID + "&";
			local += "LoginTime="+ time + "&";
			local += "Version="+ version;
			try {
				//here we are getting response form the url in the iputstream
				final InputStream inputstream = ((HttpURLConnection) new URL(local).openConnection()).getInputStream();
				final BufferedReader br = new BufferedReader(new InputStreamReader(inputstream));
				String fileline = br.readLine();
				// readLine drops line breaks, so page holds the whole body joined into one line,
				// which is enough for the JSON parse later.
				while(null != fileline){
					page = page+fileline;
					
					fileline = br.readLine();

				}
				br.close();
			} catch (IOException e){
				e.printStackTrace();

			}


			// The return value is ignored; onPostExecute works from the page field, which this
			// method filled.
			return "";
		}    
		@Override  
		protected void onPostExecute(final String result) {
			// The spinner is dismissed before branching, so every outcome hides it.
			pgdialog.dismiss();

            // "Error" is tested before "Success", so a body containing both words is treated as an
            // error.
            if(page.contains("Error")){


                //the server reported an error, so its message is shown in a dialog
                final AlertDialog.Builder builder = new AlertDialog.Builder(ServiceHourDetails.this);
                builder.setCancelable(true);
                JSONObject value = new JSONObject();
                try {
                    value = new JSONObject(page);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // This default stays as the message when the body is not valid JSON or has no
                // "Error Message" key.
                String data = "Session Timeout";
                try {
                    data = value.getString("Error Message");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                builder.setMessage(data);
                builder.setInverseBackgroundForced(true);
                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();

            }else if(page.contains("Success")) {



				JSONObject json = new JSONObject();
				try {
					json = new JSONObject(page);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					json.getString("Success");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				JSONArray jsonarray = null;

				try {
					jsonarray = json.getJSONArray("Data1");
					
					len = jsonarray.length();
					
					// A fresh list sized to the record count replaces the previous one before rows
					// are added in order.
					personalhours = new ArrayList<ServiceDetails>(len);
					for (int i = 0; i < len; i++){
						// Child rows read five fields. Parent rows also read year, school year,
						// note and verifier. Both add to the total.
						if(type.equals("Child")) {
							String recordID = jsonarray.getJSONObject(i).getString("ServiceRecordID").toString();
							String personID = jsonarray.getJSONObject(i).getString("PersonID").toString();
							String desc = jsonarray.getJSONObject(i).getString("Description").toString();
							String hour = jsonarray.getJSONObject(i).getString("Hours").toString();
							String date = jsonarray.getJSONObject(i).getString("Date").toString();

							personalhours.add(i, new ServiceDetails(recordID, personID, desc,hour, date));
							// Hours arrives as a string and is parsed to add to the total; rows of
							// "2.5" and "1" make sum 3.5.
							sum = sum + Double.parseDouble(hour);

						}else{

							String recordID = jsonarray.getJSONObject(i).getString("ServiceRecordID").toString();
							String personID = jsonarray.getJSONObject(i).getString("PersonID").toString();
							String desc = jsonarray.getJSONObject(i).getString("Description").toString();
							String hour = jsonarray.getJSONObject(i).getString("Hours").toString();
							String date = jsonarray.getJSONObject(i).getString("Date").toString();

							String yearID = jsonarray.getJSONObject(i).getString("YearID").toString();
							String schoolyear = jsonarray.getJSONObject(i).getString("SchoolYear").toString();
							String note = jsonarray.getJSONObject(i).getString("Note").toString();
							String vType = jsonarray.getJSONObject(i).getString("VerifiedBy").toString();

							personalhours.add(i, new ServiceDetails(recordID, personID,desc,hour,date, yearID,schoolyear,note, vType));
							insertvalue = Double.parseDouble(hour);
							sum = sum + insertvalue;



						}
					}

				} catch (JSONException e) {
					// A missing key or bad row stops the loop here, but rows added before it stay
					// and are still bound below.
					e.printStackTrace();
				}
				
				
				
				//Bind data with Adapter
				list.setAdapter(new ServiceHourAdapter(ServiceHourDetails.this, R.layout.servicehouradapter, personalhours));
				
				//Format the total to one decimal place
				String sum1 = String.format("%.1f", sum);
				
				// String.format uses the default locale, so the decimal mark may be a comma; the
				// 3.5 example reads "3.5 Hours".
				hours.setText(sum1 + " Hours");
				
				
			} else{
				// When the body has neither word, the dialog's OK closes this screen rather than
				// opening Login.
				final AlertDialog.Builder builder = new AlertDialog.Builder(ServiceHourDetails.this);
				builder.setCancelable(true);
				builder.setMessage("Session Timeout");
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("OK", 
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						//After clicking on the Dialog Box will be closed.
						dialog.dismiss();
						ServiceHourDetails.this.finish();
					}
				});
				builder.show();
			}



		}      
	}


	//adapter to load or bind data with the list
	@SuppressLint ("SimpleDateFormat")
	public class ServiceHourAdapter extends ArrayAdapter<ServiceDetails>{
		private Context context;
		// values is the same list handed to the superclass, so positions in getView match the
		// adapter's items.
		private ArrayList<ServiceDetails> values;
		private String chngdate, newDate;
		private Date dt;

		public ServiceHourAdapter(Context context, int textViewResourceId, ArrayList<ServiceDetails> values) {
			super(context, textViewResourceId, values);
			this.context = context;
			this.values = values;
		}
		@Override
		public View getView (final int position, View convertView, ViewGroup parent){
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; convertView is not reused.
			final View rowView = inflater.inflate(R.layout.servicehouradapter, parent, false);
			ColorChange.viewChange(rowView);
			TextView textView = (TextView) rowView.findViewById(R.id.name);

			textView.setText(values.get(position).getDescription().toString());
			TextView dateview = (TextView) rowView.findViewById(R.id.date);

			//If date has not null then get date from Date Key and split the single entry and first part is store in obj variable.
			//The part before "T" is parsed as yyyy-MM-dd and shown as MM/dd/yyyy.
			if(values.get(position).getDate().toString() != null) {
				chngdate = values.get(position).getDate().toString();
				// Splitting on "T" keeps only the date part of a date-time value such as
				// yyyy-MM-ddThh:mm:ss.
				String[] obj = chngdate.split("T");

				chngdate = obj[0];
				final SimpleDateFormat inputparser = new SimpleDateFormat("yyyy-MM-dd");
				try {
					dt = inputparser.parse(chngdate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				final SimpleDateFormat outputdate = new SimpleDateFormat("MM/dd/yyyy");
				chngdate = outputdate.format(dt);


            }
			dateview.setText(chngdate);




            TextView hoursview = (TextView) rowView.findViewById(R.id.value);
			// Each row shows the server's hours string as is, not the one-decimal form used for
			// the total.
			hoursview.setText(values.get(position).getHours().toString());








			if (type.equals("Child")){
				// A disabled row does not pass taps to the click listener set below, so Child
				// records cannot be opened for editing.
				rowView.setEnabled(false);
			}

			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					Intent i = new Intent(rowView.getContext(), ServiceHourEdit.class);
					// The row's own record is passed with actiontype "update" so the editor works
					// on that entry, not a new one.
					i.putExtra("selectedObj", values.get(position));
					i.putExtra("personName", personname);
					i.putExtra("actiontype", "update");
					i.putExtra("type", type);
					i.putExtra("personID", personID);
					context.startActivity(i);
				}
			});





			return rowView;
		}
	}
	/**
	 * Created with the activity but reads type, personID and personname only when clicked, so it
	 * sees the values set in onCreate; it opens the editor with actiontype "new".
	 */
	View.OnClickListener handler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

				Intent i=new Intent(ServiceHourDetails.this, ServiceHourEdit.class);
				i.putExtra("actiontype", "new");
				i.putExtra("type", type);
				i.putExtra("personID", personID);
				i.putExtra("personName", personname);
				startActivity(i);

		}
	};


}
