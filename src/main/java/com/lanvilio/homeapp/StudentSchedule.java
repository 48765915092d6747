/*
 * Shows one student's class schedule for a chosen day and can open a schedule report. onCreate
 * checks the session, picks the student and starts getTerms. When getTerms succeeds it stores the
 * last term's year and term IDs and then starts studentScheduleController, which fetches the
 * classes for selectedDate and fills the list. A date picked in CalendarDatePicker or a student
 * picked from the dialog reruns the schedule fetch. A student pick also reruns the term fetch.
 * Both tasks share the activity's selection fields and the progress dialog, which only the task
 * outcomes dismiss.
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
import com.lanvilio.project.StudentClass;
import com.lanvilio.project.student;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state is held in fields so the async tasks' onPostExecute callbacks, which run on the
 * UI thread, can read and replace it.
 */
public class StudentSchedule extends BaseActivity {

	Button selectedStudent;
	private ArrayList<StudentClass> classes;
	StudentScheduleAdapter adapter;
	ProgressDialog pgdialog;

	ListView list;
	private String selectedDate;
	Button date,report;
	/**
	 * Built from the term list, one entry per term in server order; termNames and termIDs are
	 * parallel arrays with the same length.
	 */
	private SchoolTerm[] terms;
	private Date time;
	/**
	 * selectedYearID and selectedTermID end up holding the values of the last term row the server
	 * returned, not a term the user chose.
	 */
	private String defaultTermID,selectedTermID,selectedYearID,selectedStudentID,
	selectedStudentName;
	private ArrayList<student> studentObjects;
	private String utctime;

	/**
	 * studentNames, studentIDs and schools are indexed together: position i in each refers to the
	 * same student.
	 */
	String[] studentNames; 
	String[] studentIDs; 
	private String[] schools;
	String[] termNames;
	String[] termIDs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studentschedule);
		ColorChange.viewColorChange((ViewGroup)findViewById(android.R.id.content));
		pgdialog = new ProgressDialog(this);
		pgdialog.setIndeterminate(true);
		pgdialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
		pgdialog.setMessage("Loading Please wait...");
		pgdialog.show();
		// A null value from getDcode is treated as an expired session. The else branch sends the
		// user back to Login.
		if(MyApplication.getDcode()!=null){
			selectedStudentID=MyApplication.getSelectedStudentID();
			selectedStudent=(Button)findViewById(R.id.selectstu);
			// A missing login type gets a "Network Error" dialog that finishes the activity on OK,
			// but execution still continues to the term fetch below.
			if(MyApplication.getLoginType() == null){
				
				AlertDialog.Builder Mydialog = new AlertDialog.Builder(StudentSchedule.this);
				Mydialog.setCancelable(true);
				Mydialog.setMessage("Network Error");
				Mydialog.setInverseBackgroundForced(true);
				Mydialog.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						StudentSchedule.this.finish();
					}
				});
				Mydialog.show();
			}
			else if(!MyApplication.getLoginType().equals("Student")){
				selectedStudentName=MyApplication.getSelectedStudentname();
				studentIDs=MyApplication.getStudentID();
				studentNames=MyApplication.getStudentname();

				// School codes are stored under keys Status_0 … Status_{n-1}, with the count in
				// Status_size. A count of 0 gives an empty array.
				SharedPreferences prefs = getSharedPreferences("SCHOOL_CODE", MODE_PRIVATE);
				int size = prefs.getInt("Status_size", 0);
				schools = new String[size];
				for(int i=0;i<size;i++) {
					schools[i]=prefs.getString("Status_" + i, "");
				}

				// The selector button is only useful with two or more students, so with one it is
				// hidden and no click handler is attached.
				if(studentNames.length>1){
					selectedStudent.setOnClickListener(handler);
				}
				else{
					selectedStudent.setVisibility(View.GONE);
				}
			}
			else{
				selectedStudent.setVisibility(View.GONE);
				selectedStudentName=MyApplication.getLoginPersonName();
			}


			// The task's onPostExecute runs on the UI thread after onCreate returns. So
			// selectedDate, list and the buttons set below are already in place when the schedule
			// fetch is chained from it.
			new getTerms(StudentSchedule.this).execute("");


			if(selectedDate==null){
				// Defaults to today in yyyy-MM-dd with US locale, the format used in the Date
				// query parameter, so digits are ASCII whatever the device locale.
				SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd",Locale.US); 
				selectedDate=format.format(new Date());
			}
			date=(Button)findViewById(R.id.date);
			date.setOnClickListener(handler);
			report=(Button)findViewById(R.id.schedulereport);
			report.setOnClickListener(handler);
			actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle( Html.fromHtml("<font color='"+topText+"'>"+selectedStudentName+"</font>") );
			list=(ListView)findViewById(R.id.listView1);
		}else{
			pgdialog.dismiss();
			AlertDialog.Builder Mydialog = new AlertDialog.Builder(StudentSchedule.this);
			Mydialog.setCancelable(true);
			Mydialog.setMessage("Session Timeout");
			Mydialog.setInverseBackgroundForced(true);
			Mydialog.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(StudentSchedule.this,Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					StudentSchedule.this.startActivity(intent);
				}
			});
			Mydialog.show();
		}
	}

	/**
	 * One listener serves all three buttons and dispatches on the view ID.
	 */
	View.OnClickListener handler=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.selectstu:
				showStudents();
				break;
			case R.id.date:
				showDatePicker();
				break;
			case R.id.schedulereport:
				showScheduleReport();
				break;
			}
		}
	};

	public void showDatePicker(){
		Intent intent = new Intent(StudentSchedule.this,CalendarDatePicker.class);
		startActivityForResult(intent, 0);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			selectedDate=data.getStringExtra("seldate");
			new studentScheduleController(StudentSchedule.this).execute("");
		}
	}
	public void showStudents(){
		int length = MyApplication.getStudentID().length;
		AlertDialog.Builder building = new AlertDialog.Builder(StudentSchedule.this);
		building.setTitle("Select Student");
		building.setCancelable(true);
		// The dialog lists studentNames, so `which` indexes studentIDs and schools as well. Those
		// arrays must therefore be at least as long as the name list.
		building.setItems(studentNames,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedStudentName=studentNames[which];
				selectedStudentID=studentIDs[which];
				if(selectedStudentID!=null){
					MyApplication.setSelectedStudentname(selectedStudentName);
					MyApplication.setSelectedStudentID(selectedStudentID);
					// Switching student also switches the school code used by both requests and by
					// the report URL.
					schoolCode = schools[which];
					MyApplication.setSelectedSchoolCode(schoolCode);
					actionBar.setTitle(Html.fromHtml("<font color='"+topText+"'>"+selectedStudentName+"</font>"));
					// Both tasks start without waiting for each other, so the schedule request
					// uses whatever selectedYearID is current when it runs.
					new getTerms(StudentSchedule.this).execute("");
					new studentScheduleController(StudentSchedule.this).execute("");
				}
			}
		});
		AlertDialog alert = building.create();
		alert.show();
	}

	
	/**
	 * Builds a signed report URL. The same parameters in the same order appear both in the hashed
	 * string and in the query string, so the two must be changed together.
	 */
	public void showScheduleReport(){
		utctime=getUTCDate();
		String rserver="/Portal/Reports/Schedules/StudentSchedule-Apps.cfm";
		String param="District="+district+"&";
		param+="StudentID="+selectedStudentID+"&";
		param+="School="+schoolCode+"&";
		param+="UserType="+userType+"&";
		param+="userID="+userID;

		// Report hash: MD5 over report path, parameters, salt and UTC time
		String encode = rserver+param+"<REPORT_SALT>"+utctime;

		MessageDigest mdEnc = null;
		try {
			mdEnc = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		mdEnc.reset();
		mdEnc.update(encode.getBytes());
		byte[] digest = mdEnc.digest();

		// The signum 1 makes the digest read as a positive number. toString(16) drops leading zero
		// nibbles, so the loop pads to 32 hex digits; a digest whose first byte is 0x0A gives 31
		// digits and gets one "0" prepended.
		BigInteger bigInt = new BigInteger(1,digest);
		String md5Hex = bigInt.toString(16);

		while( md5Hex.length() < 32 ) {
			md5Hex = "0" + md5Hex;
		}

		String url = "https://"+district+".client.schoolportal.example/Portal/Reports/Schedules/StudentSchedule-Apps.cfm?";
		url+="District="+district+"&";
		url+="StudentID="+selectedStudentID+"&";
		url+="School="+schoolCode+"&";
		url+="UserType="+userType+"&";
		url+="userID="+userID+"&";
		url+="reportHash="+md5Hex;

		Intent intent = new Intent(StudentSchedule.this,ReportView.class);
		intent.putExtra("URL", url);
		intent.putExtra("Title","Schedule");
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:        
			Intent intent = new Intent(StudentSchedule.this,StudentMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Binds one schedule row per StudentClass, showing the class name and period label. Tapping a
	 * row opens ClassDetails.
	 */
	public class StudentScheduleAdapter extends ArrayAdapter<StudentClass> {
		private Context context;
		private int layoutResourceId;
		private Activity activity;
		private ArrayList<StudentClass> values;
		public StudentScheduleAdapter(Context context, int layoutResourceId,
				ArrayList<StudentClass> values) {
			super(context, layoutResourceId,values);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.values = values;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getCount() {
			// Counts from the list passed in, which is the same list object given to the
			// ArrayAdapter superclass, so clear() on the adapter empties it too.
			return this.values.size();
		}
		/**
		 * A fresh row is inflated on every call; convertView is not reused.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View rowView = inflater.inflate(R.layout.studentscheduleadapter, parent, false);
			TextView Name = (TextView) rowView.findViewById(R.id.name);
			TextView Period = (TextView) rowView.findViewById(R.id.period);
			ColorChange.viewChange(rowView);
			// Null name or period leaves the layout's default text in place.
			if(this.values.get(position).getClassName() != null)
				Name.setText(this.values.get(position).getClassName().toString());
			if(this.values.get(position).getPeriodLabel() != null)
				Period.setText(this.values.get(position).getPeriodLabel().toString());
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(rowView.getContext(), ClassDetails.class);
					// The StudentClass is passed as an extra, which requires it to be Serializable
					// or Parcelable. The student name comes from the application object at tap
					// time, not from this activity's fields.
					i.putExtra("selectedObj", values.get(position));
					i.putExtra("studentname",((MyApp)context.getApplicationContext()).getSelectedStudentname().toString());
					context.startActivity(i);
				}
			});
			return rowView;
		}
	}

	/**
	 * Fetches the student's term list. The raw response text accumulates in page, and the task's
	 * return value is unused.
	 */
	private class getTerms extends AsyncTask<String,Void, String>
	{
		private Context mContext;
		String page="";

		public getTerms(Context context){
			mContext=context;
		}
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected String doInBackground(String... params) {


			// Query values are appended unencoded, so they must not contain characters that need
			// URL escaping.
			String Url="https://"+district+".client.schoolportal.example/parentswebjsonwebservice/StudentData.ashx?";

			Url+="Request=GetTermList&";
			Url+="DistrictCode="+district+"&";
			Url+="StudentID="+selectedStudentID;

			try{
				URL url = new URL(Url);
				HttpURLConnection httpCon;
				httpCon = (HttpURLConnection) url.openConnection();
				InputStream is = httpCon.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String result = reader.readLine();

				// Lines are concatenated without separators. This is enough for a JSON body but
				// would merge text across line breaks.
				while (result != null)
				{
					page+=result;
					result = reader.readLine();
				}
				reader.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {


			// Substring checks pick the branch, and "Error" is tested first: a body containing
			// both words is handled as an error.
			if(page.contains("Error")){
				pgdialog.dismiss();
				AlertDialog.Builder Mydialog = new AlertDialog.Builder(StudentSchedule.this);
				Mydialog.setCancelable(true);
				JSONObject jsonti = new JSONObject();
				try {
					jsonti = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String err="Network Error";
				// The server's "Error Message" value is shown when present. If the body is not
				// valid JSON, jsonti stays empty, getString throws, and the default text remains.
				if(page.contains("Error Message")){
					try {
						err = jsonti.getString("Error Message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else
					err="Network Error";
				Mydialog.setMessage(err);
				Mydialog.setInverseBackgroundForced(true);
				Mydialog.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				Mydialog.show();				
			}else if(page.contains("Success")){
				JSONObject jsonti = new JSONObject();
				try {
					jsonti = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					jsonti.getString("Success");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					JSONArray json = jsonti.getJSONArray("Data1");

					len=json.length();					
					termNames=new String[len];
					termIDs=new String[len];
					terms=new SchoolTerm[len];

					// Each row overwrites defaultTermID, selectedYearID and selectedTermID. With
					// three terms, the values saved to MyApplication are those of index 2, and an
					// empty array leaves the previous values untouched.
					for (int i = 0; i < len; i++) {
						String Name = json.getJSONObject(i).getString("Name").toString();
						String fday= json.getJSONObject(i).getString("FirstDay").toString();
						String lday=json.getJSONObject(i).getString("LastDay").toString();
						defaultTermID=json.getJSONObject(i).getString("DefaultTermID").toString();
						selectedYearID=json.getJSONObject(i).getString("YearID").toString();
						selectedTermID=json.getJSONObject(i).getString("TermID").toString();
						termNames[i]=Name;
						termIDs[i]=selectedTermID;
						terms[i]=new SchoolTerm(selectedTermID, Name,fday,lday);
					}
					MyApplication.setDefaultTermID(defaultTermID);
					MyApplication.setDefaultYearID(selectedYearID);
					// The schedule fetch is chained here so it runs with the year ID just parsed.
					// A JSON failure skips it and only dismisses the progress dialog.
					new studentScheduleController(StudentSchedule.this).execute("");

				} catch (JSONException e) {
					e.printStackTrace();
					pgdialog.dismiss();
				}
			}
			else{
				pgdialog.dismiss();
				AlertDialog.Builder Mydialog = new AlertDialog.Builder(StudentSchedule.this);
				Mydialog.setCancelable(true);
				Mydialog.setMessage("Network Error");
				Mydialog.setInverseBackgroundForced(true);
				Mydialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				Mydialog.show();
			}
		}
	}
	/**
	 * Fetches the classes for selectedStudentID on selectedDate and replaces the list contents. It
	 * reads the same shared selection fields as the term task.
	 */
	public class studentScheduleController extends AsyncTask<String,Void, String>
	{
		private Context mContext;
		private String page="";

		public studentScheduleController(Context context){
			mContext=context;
		}
		@Override
		protected String doInBackground(String... params) {
			// Spaces in the login time are replaced with %20 because the URL is assembled by plain
			// concatenation with no other encoding.
			String loginTime=StudentSchedule.this.loginTime.replace(" ","%20");

			String Url="https://"+district+".client.schoolportal.example/parentswebjsonwebservice/StudentData.ashx?";

			Url+="Request=GetStudentClassSchedule&";
			Url+="DistrictCode="+district+"&";
			Url+="StudentID="+selectedStudentID+"&";
			Url+="Date="+selectedDate+"&";
			Url+="YearID="+selectedYearID+"&";
			Url+="UserID="+userID+"&";
			Url+="UserType="+userType+"&";
			Url+="SchoolCode="+schoolCode+"&";
			Url+="UUID="+uuID+"&";
			Url+="LoginTime="+loginTime;

			try{
				URL url = new URL(Url);
				HttpURLConnection httpCon;

				httpCon = (HttpURLConnection) url.openConnection();
				InputStream is = httpCon.getInputStream();

				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String result = reader.readLine();

				while (result != null)
				{
					page+=result;
					result = reader.readLine();
				}
				reader.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before branching, so every outcome of this task ends the
			// loading state.
			pgdialog.dismiss();
			// On an error the report button is hidden and any rows already shown are cleared, so a
			// stale schedule is not left visible for a new date or student.
			if(page.contains("Error")){
				report.setVisibility(View.INVISIBLE);
				if(adapter!=null){
					adapter.clear();
					adapter.notifyDataSetChanged();
				}
				AlertDialog.Builder Mydialog = new AlertDialog.Builder(StudentSchedule.this);
				Mydialog.setCancelable(true);
				JSONObject jsonti = new JSONObject();
				try {
					jsonti = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String err="Server Error";
				if(page.contains("Error Message")){
					try {
						err = jsonti.getString("Error Message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else
					err="Server Error";
				Mydialog.setMessage(err);
				Mydialog.setInverseBackgroundForced(true);
				Mydialog.setNeutralButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				Mydialog.show();

			}else if(page.contains("Success")){
				report.setVisibility(View.VISIBLE);
				JSONObject jsonti = new JSONObject();
				try {
					jsonti = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					jsonti.getString("Success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If parsing fails partway, classes keeps the rows added so far and they are still
				// shown; a missing Data1 gives an empty list.
				classes=new ArrayList<StudentClass>();
				try {
					JSONArray json = jsonti.getJSONArray("Data1");

					len=json.length();				
					classes=new ArrayList<StudentClass>(len);

					for (int i = 0; i < len; i++) {
						String ClassName = json.getJSONObject(i).getString("ClassName").toString();
						String Faculty = json.getJSONObject(i).getString("Faculty").toString();
						String FacultyEmail= json.getJSONObject(i).getString("FacultyEmail").toString();
						String MeetingTime=json.getJSONObject(i).getString("MeetingTime").toString();
						String ClassID1=json.getJSONObject(i).getString("ClassID").toString();
						String PeriodLabel=json.getJSONObject(i).getString("PeriodLabel").toString();
						String Room=json.getJSONObject(i).getString("Room").toString();
						String Scheduled=json.getJSONObject(i).getString("Scheduled").toString();

						// Inserting at index i on a list that grows in order is the same as
						// appending.
						classes.add(i,new StudentClass(ClassName,ClassID1,Faculty,
								FacultyEmail,MeetingTime,PeriodLabel,Room,Scheduled));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A new adapter is created for each successful fetch, and the field is kept so the
				// error branch can clear it later.
				adapter = new StudentScheduleAdapter(StudentSchedule.this, R.layout.studentscheduleadapter, classes);
				list.setAdapter(adapter);

			}
			else{
				AlertDialog.Builder Mydialog = new AlertDialog.Builder(StudentSchedule.this);
				Mydialog.setCancelable(true);
				Mydialog.setMessage("Server Error");
				Mydialog.setInverseBackgroundForced(true);
				Mydialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				Mydialog.show();
			}

		}
	}

}
