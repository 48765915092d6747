/*
 * Shows per-class absence and tardy counts for one student over one school term, and opens a
 * detailed report when a class row is tapped. onCreate checks the session, takes the student from
 * the app-wide selection and starts getTerms, which fetches the term list, marks the default term
 * and then starts studentAttendanceController. That task looks up the chosen term's first and last
 * day in the terms array, requests the attendance summary and binds the rows to
 * StudentAttendanceArrayAdapter. Picking another term or student from the dialogs reruns only the
 * summary request, with the shared fields selectedTermID, selectedStudentID and terms carrying the
 * choice between steps.
 */
package com.lanvilio.homeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.project.SchoolTerm;
import com.lanvilio.project.student;
import com.lanvilio.project.studentClassAttendance;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentAttendance extends BaseActivity {
	/**
	 * The term button's label shows the name of the term whose attendance is listed.
	 */
	Button selectedStudent, term;
	ListView list;
	/**
	 * defaultTermID and selectedYearID are overwritten for every term row parsed, so after loading
	 * they hold the last row's values.
	 */
	private String selectedTermID, selectedYearID, selectedStudentName, selectedStudentID, defaultTermID, yearID;
	private ArrayList<student> studentObjects;
	/**
	 * Starts empty so a date lookup before the terms load finds no match instead of failing on
	 * null.
	 */
	private SchoolTerm[] terms = new SchoolTerm[0];
	private ArrayList <studentClassAttendance> attendance;
	/**
	 * studentNames, studentIDs and schools are used as parallel arrays, and so are termNames and
	 * termIDs: the same index refers to the same student or term.
	 */
	String[]  schools, termNames, studentNames, studentIDs, termIDs;
	StudentAttendanceArrayAdapter adapter;
	/**
	 * Shown at the start of onCreate and dismissed on the timeout path, on a term-list error, or
	 * when the summary request finishes.
	 */
	ProgressDialog pgdialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studentattendance);
		ColorChange.viewColorChange((ViewGroup) this.findViewById(android.R.id.content));
		// The spinner is shown before the session check, so every branch below must lead to a
		// dismiss.
		pgdialog= new ProgressDialog(StudentAttendance.this);
		pgdialog.setIndeterminate(true);
		pgdialog.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.custom_progressbar));
		pgdialog.setMessage("Loading Please wait...");
		  pgdialog.show();

		// A null district code is handled as an expired session and sends the user back to Login.
		if (MyApplication.getDcode()!=null){
			selectedStudentID = MyApplication.getSelectedStudentID();
			selectedStudent=(Button)this.findViewById(R.id.selectstu);
			term = (Button)findViewById(R.id.term);

			if (MyApplication.getLoginType()==null){
				AlertDialog.Builder builder = new AlertDialog.Builder(StudentAttendance.this);
				builder.setCancelable(true);
				builder.setTitle("Login");
				builder.setMessage("No enrolled student found. Please contact your school for assistance.");
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}});
				builder.show();
			}else if(!MyApplication.getLoginType().equals("Student")){
				selectedStudentName = MyApplication.getSelectedStudentname();

				studentIDs = MyApplication.getStudentID();
				studentNames = MyApplication.getStudentname();
				// School codes are stored as "Status_0" up to "Status_" + (size - 1), with the
				// count under "Status_size"; a missing count gives an empty array.
				SharedPreferences sp = this.getSharedPreferences("SCHOOL_CODE",  Context.MODE_PRIVATE);
				int size = sp.getInt("Status_size", 0); 
				schools = new String[size];

				for(int i=0;i<size;i++) {
					schools[i] = sp.getString("Status_" + i, "");
				}

				// The student picker is offered only when more than one student is listed.
				if (studentNames.length >1){
					selectedStudent.setOnClickListener(handler);
				}else{
					selectedStudent.setVisibility(View.GONE);
				}

			}else{
				// A student login sees only its own data, so the title is the logged-in person's
				// name.
				selectedStudent.setVisibility(View.GONE);
				selectedStudentName = MyApplication.getLoginPersonName();
			}
			actionBar = getSupportActionBar();// The ActionBar object acts as
												// primary navigation for the
												// current activity.
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			// The title is rendered as HTML so the name takes the colour held in topText.
			actionBar.setTitle(Html.fromHtml("<font color='" + topText
					+ "'>" + selectedStudentName + "</font>"));

			// The summary request needs the term dates, so loading always starts with the term
			// list and getTerms starts the summary when it succeeds.
			new getTerms(StudentAttendance.this).execute("");

			term.setOnClickListener(handler);
			selectedStudent.setOnClickListener(handler);
			list = (ListView)this.findViewById(R.id.listView1);  

		}else{
			pgdialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(StudentAttendance.this);
			builder.setCancelable(true);
			builder.setMessage("Session Timeout");
			builder.setInverseBackgroundForced(true);
			builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// CLEAR_TOP returns to an existing Login activity and removes the activities
					// stacked above it.
					Intent i = new Intent(StudentAttendance.this,Login.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			});
			builder.show();

		}
	}

	/**
	 * One listener serves both buttons and dispatches on the clicked view's id.
	 */
	View.OnClickListener handler = new View.OnClickListener() {
		public void onClick(View v){
			switch(v.getId()){
			case R.id.selectstu:
				showStudents();
				break;
			case R.id.term:
				showTerms();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * The dialog lists termNames; the tapped index selects the matching termIDs entry, and the
	 * summary is reloaded for that term with dates taken from terms.
	 */
	public void showTerms(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Term");

		builder.setCancelable(true);
		builder.setItems(termNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item

				selectedTermID = termIDs[which];
				if (selectedTermID != null){
					term.setText(termNames[which]);
					new studentAttendanceController(StudentAttendance.this).execute("");
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();	


	}

	/**
	 * Choosing a student stores the name and id in MyApplication, switches schoolCode to the same
	 * index of schools, retitles the bar and reloads the summary for the current term.
	 */
	public void showStudents(){

		int len = MyApplication.getStudentID().length;
		// Creating and Building the Dialog 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Student");

		builder.setCancelable(true);
		builder.setItems(studentNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item

				selectedStudentName = studentNames[which];
				selectedStudentID = studentIDs[which];
				if (selectedStudentID != null){
					MyApplication.setSelectedStudentname(selectedStudentName);
					MyApplication.setSelectedStudentID(selectedStudentID);
					// schools must have an entry for every index of studentNames, or this line
					// throws ArrayIndexOutOfBoundsException.
					schoolCode = schools[which];
					actionBar.setTitle(Html.fromHtml("<font color='" + topText
							+ "'>" + selectedStudentName + "</font>"));
					new studentAttendanceController(StudentAttendance.this).execute("");
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();	


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:

			// Up returns to StudentMain, clearing the activities above it.
			Intent i = new Intent(StudentAttendance.this, StudentMain.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fetches the term list for selectedStudentID; the response body is kept in the page field,
	 * which onPostExecute reads instead of the returned value.
	 */
	private class getTerms extends AsyncTask<String, Void, String> {
		private Context mContext;
		String page ="";

		public getTerms(Context context) {
			mContext = context;
		}

		@Override
		protected String doInBackground(final String... args) {
			// get Json from server
			String url = "https://"+district+".client.lanvilio.com/parentswebjsonwebservice/StudentData.ashx?";
			String reqString = url + "Request=GetTermList&";
			reqString += "DistrictCode=" + district + "&";
			reqString += "StudentID=" + selectedStudentID ;
			

			URL jsonURL;

			try {
				jsonURL = new URL(reqString);

				// Lines are appended without separators; after an IOException page keeps only what
				// was read, and an empty body falls through to the "Please try later" branch.
				HttpURLConnection urlConnection = (HttpURLConnection) jsonURL
						.openConnection();
				InputStream in = urlConnection.getInputStream();
				InputStreamReader isw = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(isw);
				String line = br.readLine();
				while (line != null) {
					page += line;
					line = br.readLine();
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(final String content) {
			// The body is classified by substring, with "Error" tested before "Success", so a body
			// containing both words is handled as an error.
			if (page.contains("Error")){
				pgdialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(StudentAttendance.this);
				builder.setCancelable(true);
				JSONObject json = new JSONObject();
				try{
					json = new JSONObject(page);
				}catch(JSONException e1){
					e1.printStackTrace();
				}
				String msg = "Network Error";

				try{
					// If the body did not parse, json is empty, this lookup throws and the message
					// stays "Network Error".
					msg = json.getString("Error Message");
				}catch(JSONException e){
					e.printStackTrace();
				}
				builder.setMessage(msg);
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}});
				builder.show();
			}else if (page.contains("Success")){

				JSONObject json = new JSONObject();
				try{
					json = new JSONObject(page);
				}catch(JSONException e1){
					e1.printStackTrace();
				}
				JSONArray jArray = null;

				try {
					json.getString("Success");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				try {
					// Each object in Data1 describes one term with its name, first and last day
					// and ids.
					jArray = json.getJSONArray("Data1");
					len = jArray.length();
					termNames = new String[len]; 
					termIDs= new String[len];
					terms = new SchoolTerm[len];
					for(int i=0;i<len;i++){

						String term = jArray.getJSONObject(i).getString("Name").toString();
						String startDate = jArray.getJSONObject(i).getString("FirstDay").toString();
						String endDate = jArray.getJSONObject(i).getString("LastDay").toString();
						// Every row carries DefaultTermID and YearID; with three rows, the values
						// kept are those of the third row.
						defaultTermID =jArray.getJSONObject(i).getString("DefaultTermID").toString();
						selectedYearID= jArray.getJSONObject(i).getString("YearID").toString();
						String termID =jArray.getJSONObject(i).getString("TermID").toString();
						// The button label is set to the name of the row whose TermID equals the
						// default term id.
						if (termID.equals(defaultTermID))
							StudentAttendance.this.term.setText(term);
						termNames[i] = term;
						termIDs[i] = termID;
						terms[i] = new SchoolTerm(termID, term, startDate, endDate);
					}
					MyApplication.setDefaultTermID(defaultTermID);
					MyApplication.setDefaultYearID(selectedYearID);
					// The default term becomes the selection, and the summary task starts only now
					// that terms holds the dates it looks up.
					selectedTermID = defaultTermID;
					new studentAttendanceController(StudentAttendance.this).execute("");

				} catch (JSONException e1) {
					// A term list that fails to parse ends loading without requesting any
					// attendance.
					e1.printStackTrace();
					pgdialog.dismiss();
				}

			}else{
				// A body with neither marker closes the screen when OK is pressed.
				pgdialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(StudentAttendance.this);
				builder.setCancelable(true);
				builder.setMessage("Please try later");
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}});
				builder.show();
			}

		}
	}

	/**
	 * Requests and shows the attendance summary for the selected student and term, keeping the
	 * response body in page like getTerms.
	 */
	public class studentAttendanceController  extends AsyncTask<String, Void, String>{
		private Context mContext;
		String page = "";

		public studentAttendanceController(Context context){
			mContext =context;

		}

		@Override
		protected String doInBackground(String... params) {

			String firstDay = "";
			String lastDay = "";

			// Linear search for the selected term; if none matches, FromDate and ToDate are sent
			// empty.
			for (int i=0 ; i<terms.length ; i++ ){
				if (selectedTermID != null && selectedTermID.equals(terms[i].getTermId())){
					firstDay = terms[i].getFirstDay();
					lastDay = terms[i].getLastDay();
					break;}
			}

			// Only spaces are escaped, so "a b" is sent as "a%20b".
			String localLoginTime = loginTime.replace(" ","%20");
			String url = "https://"+district+".client.lanvilio.com/parentswebjsonwebservice/StudentData.ashx?";
			String reqString = url + "Request=GetStudentAttendanceSummary&";
			reqString += "DistrictCode=" + district + "&";
			reqString += "StudentID=" + selectedStudentID + "&";
			reqString += "FromDate=" + firstDay + "&";
			reqString += "ToDate=" + lastDay + "&";
			reqString +="TermID="+selectedTermID+"&";
			reqString +="UserID="+userID+"&";
			reqString +="UserType="+userType+"&";
			// schoolCode is whatever was last set, for example by showStudents for the chosen
			// student.
			reqString +="SchoolCode="+schoolCode+"&";
			reqString +="UUID="+uuID+"&";        
			reqString +="LoginTime="+localLoginTime;	


			URL jsonURL;

			try {
				jsonURL = new URL(reqString);

				HttpURLConnection urlConnection = (HttpURLConnection) jsonURL
						.openConnection();
				InputStream in = urlConnection.getInputStream();
				InputStreamReader isw = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(isw);
				String line = br.readLine();
				while (line != null) {
					page += line;
					line = br.readLine();
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(final String content) {
			// Dismissed first so every outcome of the request ends the spinner.
			pgdialog.dismiss();
			if (page.contains("Error")){
				// Clearing the old rows keeps figures from a previous term or student from staying
				// on screen under the error.
				if (adapter != null){
					adapter.clear();
					adapter.notifyDataSetChanged();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(StudentAttendance.this);
				builder.setCancelable(true);
				JSONObject json = new JSONObject();
				try{
					json = new JSONObject(page);
				}catch(JSONException e1){
					e1.printStackTrace();
				}
				String msg = "Network Error";
				// The "Error Message" key is tried only when that text appears in the body;
				// otherwise the message stays "Network Error".
				if(page.contains("Error Message")){
					try{
						msg = json.getString("Error Message");
					}catch(JSONException e){
						e.printStackTrace();
					}

				}else{
					msg="Network Error";
				}

				builder.setMessage(msg);
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}});
				builder.show();
			}else if (page.contains("Success")){

				JSONObject json = new JSONObject();
				try{
					json = new JSONObject(page);
				}catch(JSONException e1){
					e1.printStackTrace();
				}
				JSONArray jArray = null;
				try {
					json.getString("Success");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// A fresh list per response means a missing Data1 array leaves the list view with
				// no rows.
				attendance = new ArrayList<studentClassAttendance>();
				try {
					jArray = json.getJSONArray("Data1");
					len = jArray.length();
					
					// If a later row fails to parse, the rows already added are still shown.
					attendance = new ArrayList<studentClassAttendance>(len);

					for(int i=0;i<len;i++){
						String course = jArray.getJSONObject(i).getString("Title").toString();
						String absent = jArray.getJSONObject(i).getString("Absent").toString();
						String tardy = jArray.getJSONObject(i).getString("Tardy").toString();
						String classId = jArray.getJSONObject(i).getString("ClassID").toString();
						// A row with Title "Math", Absent "2", Tardy "1" and ClassID "c1" becomes
						// one list entry showing Math, 2 and 1.
						attendance.add(i, new studentClassAttendance(classId,course,absent,tardy));
					}


				}catch (JSONException e1){
					e1.printStackTrace();
				}
				// A new adapter is built for each response and keeps the selectedTermID current at
				// that moment, which its report links use.
				adapter = new StudentAttendanceArrayAdapter(StudentAttendance.this,
						R.layout.studentattendancearrayadapter, attendance,selectedTermID);
				list.setAdapter(adapter);

			}else{

				// A body with neither marker closes the screen when OK is pressed.
				AlertDialog.Builder builder = new AlertDialog.Builder(StudentAttendance.this);
				builder.setCancelable(true);
				builder.setMessage("No attendance available");
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}});
				builder.show();
			}

		}

	}

	/**
	 * Binds one row per class and turns a tap into a report request; district and selected student
	 * are read from MyApp once, when the adapter is built.
	 */
	public class StudentAttendanceArrayAdapter extends ArrayAdapter<studentClassAttendance> {
		private Context context;
		private ArrayList<studentClassAttendance> values;
		private Activity activity;
		private int  layoutResourceId;
		private String reporthash, selectedTermID, district, selectedStudentID;
		private String utctime;
		private String classID;
		private Date time;

		public StudentAttendanceArrayAdapter(Context context, int layoutResourceId, ArrayList<studentClassAttendance> values, String selectedTermID) {
			super(context, layoutResourceId,values);
			this.layoutResourceId=layoutResourceId;
			this.context = context;
			this.values = values;
			this.selectedTermID = selectedTermID;
			MyApp myapp = ((MyApp)context.getApplicationContext());  
			district=myapp.getDcode();
			selectedStudentID = myapp.getSelectedStudentID();

		}
		/**
		 * The count comes from the list given at construction.
		 */
		public int getCount() {
			return values.size();

		}

		/**
		 * Rows have no stable id, so the position serves as the id.
		 */
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.studentattendancearrayadapter, parent, false);

			TextView name = (TextView) rowView.findViewById(R.id.name);
			TextView absent = (TextView) rowView.findViewById(R.id.absent);
			TextView tardy = (TextView) rowView.findViewById(R.id.tardy);

			ColorChange.viewChange(rowView);

			// A null field leaves that TextView with the layout's default text.
			if (values.get(position).getClassName()!=null)
				name.setText(values.get(position).getClassName().toString());

			if (values.get(position).getAbsent()!=null)
				absent.setText(values.get(position).getAbsent().toString());

			if (values.get(position).getTardy()!=null)
				tardy.setText(values.get(position).getTardy().toString());


			// A tap opens the attendance report for that row's class in ReportView.
			rowView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					classID = values.get(position).getClassId().toString();
					utctime = getUTCDate();
					// The hash input is the report path followed by the same parameters as the
					// URL, then a fixed marker and the current UTC time; the time enters only the
					// hash, not the URL.
					String reportSecurityKey ="/LanviLio/Reports/Attendance/StudentAttendanceReport-Home.cfm";
					reportSecurityKey += "District="+ district + "&";
					reportSecurityKey += "TermID=" + selectedTermID +"&";
					reportSecurityKey += "StudentID=" + selectedStudentID +"&";
					reportSecurityKey += "ClassID=" + classID +"&";
					
					reportSecurityKey += "RePoRtSeCuRiTy" + utctime;
					MessageDigest md = null;

					try { md = MessageDigest.getInstance("MD5"); } catch (NoSuchAlgorithmException e){e.printStackTrace();}
					md.reset();
					byte[] buffer = reportSecurityKey.getBytes();
					md.update(buffer);
					byte[] digest = md.digest();
					// Signum 1 keeps the number positive, and toString(16) drops leading zeros, so
					// a digest whose first byte is 0x0a yields 31 hex digits.
					BigInteger bigInt = new BigInteger(1,digest);
					reporthash = bigInt.toString(16);

					// Left-pads with zeros to the full 32 hex digits of an MD5 digest.
					while(reporthash.length() < 32 ){
						reporthash = "0"+reporthash;
					}
					String url = "https://"+district+".client.lanvilio.com/LanviLio/Reports/Attendance/StudentAttendanceReport-Home.cfm?";
					url +="District="+district+"&";
					url +="TermID="+selectedTermID+"&";
					url +="StudentID="+selectedStudentID+"&";
					url +="ClassID="+classID+"&";
					url +="reportHash=" + reporthash ;

					// ReportView receives the finished report URL and the title "Attendance" as
					// extras.
					Intent i = new Intent(v.getContext(), ReportView.class);
					i.putExtra("URL",url);	
					i.putExtra("Title", "Attendance");	

					// Started through the adapter's context, which is this activity.
					context.startActivity(i);

				}

			});

			return rowView;
		}


	}
}
