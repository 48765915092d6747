/*
 * Shows one student's medical profile by fetching four sections from the district's JSON web
 * service and writing each section into its own text view. onCreate copies the session values from
 * the application object. If the district code is missing, it offers a session-timeout return to
 * Login instead. Otherwise it starts getMedicalGeneral, and each task's onPostExecute sets the
 * shared request field and starts the next task only after a Success response, so the sections
 * load strictly one after another. The four tasks build the same URL and handle responses the same
 * way; they differ only in the request name, the JSON fields they read and the view they fill.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentMedicalProfile extends BaseActivity {
	
	ListView list;
	
	private StudentMedicalEvents.StdMedArrayAdapter adapter;
	
	Button selectstudent;
	
	/**
	 * Session values copied from MyApp in onCreate. Every task appends them to its query string,
	 * so they must be set before the first task starts.
	 */
	private String familyID;
	private String districtWide;
	private String userType;

	private String userID;
	
	private String uuID;
	
	private String schoolCode;

    private String district;
    
    private String loginTime;
    /**
     * Names the server request that the next task sends. Each stage sets it just before starting
     * its task, because doInBackground reads it on the worker thread.
     */
    private String request;
	
	private String studentID;
	
	private String selectedStudentName;
	
	private String version;
    
    private int typechk;

	private TextView title;
	
	/**
	 * One view per section, each written only by its own task: view1 general, view2 doctor, view3
	 * dentist, view4 insurance.
	 */
	private TextView view1;
	private TextView view2;
	private TextView view3;
	private TextView view4;
	
	/**
	 * Element count of the latest Data1 array. Every task overwrites it, and it bounds only the
	 * loop of the task that set it.
	 */
	private int len;
    
	private MyApp MyApplication;

    /**
     * Created once in onCreate rather than per task, so every stage refers to this same dialog
     * instance.
     */
    ProgressDialog pgdialog;
    
	@Override
	public void onCreate(Bundle arg0) {

		super.onCreate(arg0);

		setContentView(R.layout.studentmedicalprofile);
		
		ColorChange.viewColorChange((ViewGroup) findViewById(android.R.id.content));

		// The dialog is shown before the session check. The general and doctor responses dismiss
		// it, and the timeout path dismisses it itself.
		pgdialog = new ProgressDialog(this);
        pgdialog.setIndeterminate(true);
        pgdialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
        pgdialog.setMessage("Loading Please wait...");
        pgdialog.show();
		
		// getApplication is cast to MyApp, which holds the session. A null district code is taken
		// as an expired session.
		MyApplication = ((MyApp)this.getApplication());
        
		if(MyApplication.getDcode()!=null){
			
			district = MyApplication.getDcode();
			
			userID = MyApplication.getPersonID();
	        
	        userType = MyApplication.getLoginType();

	        schoolCode = MyApplication.getSelectedSchoolCode(); 
	        
	        districtWide = MyApplication.getDistrictwide();
	        
	        familyID = MyApplication.getSelectedFamilyID();
	        
	        uuID =  MyApplication.getUUID();
	        
	        loginTime = MyApplication.getCurrenttime();
	        
	        studentID = MyApplication.getSelectedStudentID();
	        
	        version = MyApplication.getVersion();
	    	
	    	// actionBar and topText are not declared here, so they come from BaseActivity. topText
	    	// supplies the title's font color below.
	    	actionBar = getSupportActionBar();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			title = (TextView) findViewById(R.id.title);
			
	    	view1 = (TextView) findViewById(R.id.View1);
	    	view2 = (TextView) findViewById(R.id.View2);
	    	view3 = (TextView) findViewById(R.id.View3);
	    	view4 = (TextView) findViewById(R.id.View4);
	    	
	    	title.setText("Medical Profile");
			
			// A null login type shows a dialog whose OK finishes this activity. The dialog does
			// not block, so the statements after this if block still run.
			if(MyApplication.getLoginType()==null){
				AlertDialog.Builder alert = new AlertDialog.Builder(StudentMedicalProfile.this);
				alert.setCancelable(true);
				alert.setTitle("Login");
				alert.setMessage("Error: No enrolled student found. Please contact your school for assistance.");				   
				alert.setInverseBackgroundForced(true);
				alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				      dialog.dismiss();
				      finish();
				   }
				});
				alert.show();
			}
			else
			{
				// Student logins show their own name; other login types show the student currently
				// selected in the session.
				if(MyApplication.getLoginType().equals("Student")){
	        		selectedStudentName = MyApplication.getLoginPersonName();
	        	}
	        	else
	        	{
	        		selectedStudentName = MyApplication.getSelectedStudentname();
	        	}
			}
			
			actionBar.setTitle(Html.fromHtml("<font color='"+ topText +"'>" + selectedStudentName + "</font>"));
	        
	        // Profile sections load in a chain: general, doctor, dentist, insurance
	        request = "GetMedicalGeneral";
	        // The String argument is ignored, because doInBackground builds everything from the
	        // activity's fields.
	        new getMedicalGeneral(StudentMedicalProfile.this).execute(new String[] { "" });
			
		}
		else
		{
			// The progress dialog is closed here, since no task will run to dismiss it on this
			// path.
			pgdialog.dismiss();
			AlertDialog.Builder alert = new AlertDialog.Builder(StudentMedicalProfile.this);
			alert.setCancelable(true);
			alert.setMessage("Session Timeout");				   
			alert.setInverseBackgroundForced(true);
			alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
			      dialog.dismiss();
			      // FLAG_ACTIVITY_CLEAR_TOP reuses a Login already in the task and removes the
			      // activities above it. This activity is not finished explicitly here.
			      Intent i = new Intent(StudentMedicalProfile.this, Login.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
			   }
			});
			alert.show();
		}
        
	}
	
	@Override
    public void onBackPressed() {

        // super.onBackPressed finishes this activity first. StudentMedical is then started with
        // CLEAR_TOP, so any activities above an existing StudentMedical are cleared.
        super.onBackPressed();
         
        Intent i = new Intent(StudentMedicalProfile.this, StudentMedical.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
		switch (id) {
        // Up goes to the same screen as Back and returns true so the item counts as handled.
        case android.R.id.home: {
        	Intent i = new Intent(StudentMedicalProfile.this, StudentMedical.class);
        	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(i);
        	return true;
        }
        default:
            return super.onOptionsItemSelected(item);
		}
    }
	
	/**
	 * First stage: fetches the general section, writes permission and blood type to view1, and
	 * starts getMedicalDoctor on Success.
	 */
	private class getMedicalGeneral extends AsyncTask<String, Void, String> {

		private Context mContext;
		/**
		 * Holds the whole response body. It is filled on the worker thread and read in
		 * onPostExecute, which AsyncTask runs after doInBackground finishes.
		 */
		String page = "";

		public getMedicalGeneral(Context context) {
			mContext = context;
		}

		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... arg0) {

			// Spaces in the login time become %20 so the value fits in the URL; for example, "9:15
			// AM" is sent as "9:15%20AM". The other values are appended as they are.
			String time = loginTime.replace(" ", "%20");
			
			// The host is chosen per district by putting the district code in front of the domain,
			// and the same code is sent again as DistrictCode.
			String url = "https://" + district + ".client.lanvilio.com/parentswebjsonwebservice/StudentData.ashx?";
			url += "Request=" + request + "&";
			url += "DistrictCode=" + district + "&";
			url += "studentID=" + studentID + "&";
			url += "UserID=" + userID + "&";
			url += "UserType=" + userType + "&";
			url += "SchoolCode=" + schoolCode + "&";
			url += "DistrictWide=" + districtWide + "&";
			url += "FamilyID=" + familyID + "&";
			url += "UUID=" + uuID + "&";
			url += "LoginTime=" + time + "&";
			url += "Version=" + version;

			try {

				URL updateURL = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) updateURL.openConnection();
				// getInputStream throws IOException for failed connections and for HTTP error
				// statuses, which leaves page empty or only partly filled.
				InputStream is = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));

				String line;
				// readLine strips line ends, so a multi-line body is joined without separators.
				while ((line = br.readLine()) != null) {
					page += line;
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The result is always empty; the response reaches onPostExecute through page instead.
			return "";
		}

		protected void onPostExecute(String result) {
			pgdialog.dismiss();
			// Plain substring tests pick the branch in order: any occurrence of Error wins, then
			// Success, and otherwise the generic message. An empty page, as after an IOException
			// before reading, contains neither and shows Please try later.
			boolean validationError = page.contains("Error");
			
			if(validationError==true)
	    	{
	    		
	    		// Adapter rows are cleared only when an adapter has been set.
	    		if(adapter!=null)
	    		{
		    		adapter.clear();
		    		adapter.notifyDataSetChanged();
	    		}
				   
				final AlertDialog.Builder alert = new AlertDialog.Builder(StudentMedicalProfile.this);
				alert.setCancelable(true);
				// Parsing starts from an empty object, so a body that is not JSON still leaves
				// jsonMain non-null.
				JSONObject jsonMain = new JSONObject();
				try {
					jsonMain = new JSONObject(page);
			
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String Errors = "Network Error";
				// With a body such as {"Error Message":"Invalid student"}, the dialog shows
				// Invalid student. A body that contains Error but not that key shows Network
				// Error.
				if(page.contains("Error Message")){
			
					try
					{
						// If the page is not valid JSON, jsonMain is still empty at this point, and
						// this call throws a JSONException, leaving the "Network Error" text.
						Errors = jsonMain.getString("Error Message");
							
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					Errors = "Network Error";
				}
				
				alert.setMessage(Errors);
								   
				alert.setInverseBackgroundForced(true);
				alert.setNeutralButton("Ok",	new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				      dialog.dismiss();
				   }
				});
				alert.show();
				
	    	}
	    	else if(page.contains("Success"))
	    	{
	    		JSONObject jsonMain = new JSONObject();
				try {
					jsonMain = new JSONObject(page);
			
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				try {
					// The returned value is dropped. A missing Success key only prints a stack
					// trace, and parsing continues.
					jsonMain.getString("Success");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
			        // A missing Data1 key or field throws JSONException, which ends the loop and
			        // leaves view1 as it was before the failing element. Because the next request
			        // starts after this try block, the chain still continues.
			        JSONArray jArray = jsonMain.getJSONArray("Data1");
			        len = jArray.length();
			        
			        
			        // Each pass replaces view1's text, so with two elements the view ends up
			        // showing the second element's permission and blood type.
			        for (int i = 0; i < len; i=i+1)
			        {
			        	String Permission = "Permission: " + jArray.getJSONObject(i).getString("Permission").toString();
			        	String BloodType = "Blood Type: " + jArray.getJSONObject(i).getString("Blood_Type").toString();
			        	
			        	String details = Permission + "\n" + BloodType;
			        	
			        	view1.setText(details);
			        }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// request is set before execute because the next task's worker thread reads this
				// field to build its URL.
				request = "GetMedicalDoctor";
		        new getMedicalDoctor(null).execute(new String[] { "" });
				
	    	}
	    	else
	    	{
	    		// The chain stops here, so the later views keep whatever text the layout gave
	    		// them.
	    		final AlertDialog.Builder alert = new AlertDialog.Builder(StudentMedicalProfile.this);
				alert.setCancelable(true);
				alert.setMessage("Please try later");				   
				alert.setInverseBackgroundForced(true);
				alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				      dialog.dismiss();
				   }
				});
				alert.show();
	    	}
		}
	}
	
	/**
	 * Second stage: same request and response handling as getMedicalGeneral, but for
	 * GetMedicalDoctor. It writes name, phone and address to view2, then starts getMedicalDentist.
	 */
	private class getMedicalDoctor extends AsyncTask<String, Void, String> {

		private Context mContext;
		String page = "";

		public getMedicalDoctor(Context context) {
			mContext = context;
		}

		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... arg0) {

			// loginTime must be non-null, or replace throws on the worker thread before any
			// request is sent.
			String time = loginTime.replace(" ", "%20");
			
			// The query matches getMedicalGeneral's except for Request, which now reads
			// GetMedicalDoctor from the shared field.
			String url = "https://" + district + ".client.lanvilio.com/parentswebjsonwebservice/StudentData.ashx?";
			url += "Request=" + request + "&";
			url += "DistrictCode=" + district + "&";
			url += "studentID=" + studentID + "&";
			url += "UserID=" + userID + "&";
			url += "UserType=" + userType + "&";
			url += "SchoolCode=" + schoolCode + "&";
			url += "DistrictWide=" + districtWide + "&";
			url += "FamilyID=" + familyID + "&";
			url += "UUID=" + uuID + "&";
			url += "LoginTime=" + time + "&";
			url += "Version=" + version;

			try {

				URL updateURL = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) updateURL.openConnection();
				InputStream is = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));

				String line;
				while ((line = br.readLine()) != null) {
					page += line;
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return "";
		}

		protected void onPostExecute(String result) {
			// By the time this stage runs, getMedicalGeneral has already dismissed the dialog.
			pgdialog.dismiss();
			// An Error anywhere in the body takes the error branch, even if the text also contains
			// Success.
			boolean validationError = page.contains("Error");
			
			if(validationError==true)
	    	{
	    		
	    		if(adapter!=null)
	    		{
		    		adapter.clear();
		    		adapter.notifyDataSetChanged();
	    		}
				   
				final AlertDialog.Builder alert = new AlertDialog.Builder(StudentMedicalProfile.this);
				alert.setCancelable(true);
				JSONObject jsonMain = new JSONObject();
				try {
					jsonMain = new JSONObject(page);
			
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String Errors = "Network Error";
				if(page.contains("Error Message")){
			
					try
					{
						Errors = jsonMain.getString("Error Message");
							
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					Errors = "Network Error";
				}
				
				alert.setMessage(Errors);
								   
				alert.setInverseBackgroundForced(true);
				alert.setNeutralButton("Ok",	new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				      dialog.dismiss();
				   }
				});
				alert.show();
				
	    	}
	    	else if(page.contains("Success"))
	    	{
	    		JSONObject jsonMain = new JSONObject();
				try {
					jsonMain = new JSONObject(page);
			
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				try {
					jsonMain.getString("Success");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
			        // Each Data1 element needs Name, Phone and Address. If any of them is missing,
			        // that element and the ones after it are skipped.
			        JSONArray jArray = jsonMain.getJSONArray("Data1");
			        len = jArray.length();
			        
			        
			        for (int i = 0; i < len; i=i+1)
			        {
			        	// Each value gets its label here. For example, Name Clinic, Phone 555 and
			        	// Address Main St show as three lines: Name: Clinic, Phone: 555, Address:
			        	// Main St.
			        	String Name = "Name: " + jArray.getJSONObject(i).getString("Name").toString();
			        	String Phone = "Phone: " + jArray.getJSONObject(i).getString("Phone").toString();
			        	String Address = "Address: " + jArray.getJSONObject(i).getString("Address").toString();
			        	
			        	String details = Name + "\n" + Phone + "\n" + Address;
			        	
			        	view2.setText(details);
			        }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Only a Success response reaches this point, so the dentist section never loads
				// after a doctor error.
				request = "GetMedicalDentist";
		        new getMedicalDentist(null).execute(new String[] { "" });
				
	    	}
	    	else
	    	{
	    		final AlertDialog.Builder alert = new AlertDialog.Builder(StudentMedicalProfile.this);
				alert.setCancelable(true);
				alert.setMessage("Please try later");				   
				alert.setInverseBackgroundForced(true);
				alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				      dialog.dismiss();
				   }
				});
				alert.show();
	    	}
		}
	}
	
	/**
	 * Third stage: fetches GetMedicalDentist, writes name, phone and address to view3, and starts
	 * getMedicalInsurance on Success.
	 */
	private class getMedicalDentist extends AsyncTask<String, Void, String> {

		private Context mContext;
		String page = "";

		public getMedicalDentist(Context context) {
			mContext = context;
		}

		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... arg0) {

			String time = loginTime.replace(" ", "%20");
			
			String url = "https://" + district + ".client.lanvilio.com/parentswebjsonwebservice/StudentData.ashx?";
			url += "Request=" + request + "&";
			url += "DistrictCode=" + district + "&";
			url += "studentID=" + studentID + "&";
			url += "UserID=" + userID + "&";
			url += "UserType=" + userType + "&";
			url += "SchoolCode=" + schoolCode + "&";
			url += "DistrictWide=" + districtWide + "&";
			url += "FamilyID=" + familyID + "&";
			url += "UUID=" + uuID + "&";
			url += "LoginTime=" + time + "&";
			url += "Version=" + version;

			try {

				URL updateURL = new URL(url);
				// openConnection issues a GET by default, and the request goes out when
				// getInputStream is called.
				HttpURLConnection conn = (HttpURLConnection) updateURL.openConnection();
				InputStream is = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));

				String line;
				while ((line = br.readLine()) != null) {
					page += line;
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return "";
		}

		protected void onPostExecute(String result) {
			
			// Unlike the first two stages, this one does not touch pgdialog.
			boolean validationError = page.contains("Error");
			
			if(validationError==true)
	    	{
	    		
	    		if(adapter!=null)
	    		{
		    		adapter.clear();
		    		adapter.notifyDataSetChanged();
	    		}
				   
				final AlertDialog.Builder alert = new AlertDialog.Builder(StudentMedicalProfile.this);
				alert.setCancelable(true);
				JSONObject jsonMain = new JSONObject();
				try {
					jsonMain = new JSONObject(page);
			
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String Errors = "Network Error";
				if(page.contains("Error Message")){
			
					try
					{
						Errors = jsonMain.getString("Error Message");
							
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					Errors = "Network Error";
				}
				
				alert.setMessage(Errors);
								   
				alert.setInverseBackgroundForced(true);
				alert.setNeutralButton("Ok",	new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				      dialog.dismiss();
				   }
				});
				alert.show();
				
	    	}
	    	else if(page.contains("Success"))
	    	{
	    		JSONObject jsonMain = new JSONObject();
				try {
					jsonMain = new JSONObject(page);
			
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				try {
					jsonMain.getString("Success");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
			        // Every section uses the same Data1 array name; only the field names and the
			        // target view change.
			        JSONArray jArray = jsonMain.getJSONArray("Data1");
			        len = jArray.length();
			        
			        
			        for (int i = 0; i < len; i=i+1)
			        {
			        	String Name = "Name: " + jArray.getJSONObject(i).getString("Name").toString();
			        	String Phone = "Phone: " + jArray.getJSONObject(i).getString("Phone").toString();
			        	String Address = "Address: " + jArray.getJSONObject(i).getString("Address").toString();
			        	
			        	String details = Name + "\n" + Phone + "\n" + Address;
			        	
			        	// With several dentist entries, only the last one stays on screen, because
			        	// each pass replaces view3's text.
			        	view3.setText(details);
			        }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// GetMedicalInsurance is the last request in the chain.
				request = "GetMedicalInsurance";
		        new getMedicalInsurance(null).execute(new String[] { "" });
				
	    	}
	    	else
	    	{
	    		final AlertDialog.Builder alert = new AlertDialog.Builder(StudentMedicalProfile.this);
				alert.setCancelable(true);
				alert.setMessage("Please try later");				   
				alert.setInverseBackgroundForced(true);
				alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				      dialog.dismiss();
				   }
				});
				alert.show();
	    	}
		}
	}
	
	/**
	 * Final stage: fetches GetMedicalInsurance and writes name, phone, policy and insurance group
	 * to view4. No task follows it.
	 */
	private class getMedicalInsurance extends AsyncTask<String, Void, String> {

		private Context mContext;
		String page = "";

		public getMedicalInsurance(Context context) {
			mContext = context;
		}

		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... arg0) {

			// As in the other stages, the URL is rebuilt from the session fields that onCreate set
			// before the chain began.
			String time = loginTime.replace(" ", "%20");
			
			String url = "https://" + district + ".client.lanvilio.com/parentswebjsonwebservice/StudentData.ashx?";
			url += "Request=" + request + "&";
			url += "DistrictCode=" + district + "&";
			url += "studentID=" + studentID + "&";
			url += "UserID=" + userID + "&";
			url += "UserType=" + userType + "&";
			url += "SchoolCode=" + schoolCode + "&";
			url += "DistrictWide=" + districtWide + "&";
			url += "FamilyID=" + familyID + "&";
			url += "UUID=" + uuID + "&";
			url += "LoginTime=" + time + "&";
			url += "Version=" + version;

			try {

				URL updateURL = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) updateURL.openConnection();
				InputStream is = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));

				String line;
				while ((line = br.readLine()) != null) {
					page += line;
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return "";
		}

		protected void onPostExecute(String result) {
			
			// An Error response at this stage leaves view1 to view3 filled and only shows the
			// dialog.
			boolean validationError = page.contains("Error");
			
			if(validationError==true)
	    	{
	    		
	    		if(adapter!=null)
	    		{
		    		adapter.clear();
		    		adapter.notifyDataSetChanged();
	    		}
				   
				final AlertDialog.Builder alert = new AlertDialog.Builder(StudentMedicalProfile.this);
				alert.setCancelable(true);
				JSONObject jsonMain = new JSONObject();
				try {
					jsonMain = new JSONObject(page);
			
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String Errors = "Network Error";
				if(page.contains("Error Message")){
			
					try
					{
						Errors = jsonMain.getString("Error Message");
							
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					Errors = "Network Error";
				}
				
				alert.setMessage(Errors);
								   
				alert.setInverseBackgroundForced(true);
				alert.setNeutralButton("Ok",	new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				      dialog.dismiss();
				   }
				});
				alert.show();
				
	    	}
	    	else if(page.contains("Success"))
	    	{
	    		JSONObject jsonMain = new JSONObject();
				try {
					jsonMain = new JSONObject(page);
			
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				try {
					jsonMain.getString("Success");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
			        JSONArray jArray = jsonMain.getJSONArray("Data1");
			        len = jArray.length();
			        
			        
			        for (int i = 0; i < len; i=i+1)
			        {
			        	String Name = "Name: " + jArray.getJSONObject(i).getString("Name").toString();
			        	String Phone = "Phone: " + jArray.getJSONObject(i).getString("Phone").toString();
			        	// Android's getString converts a numeric policy value to text rather than
			        	// failing.
			        	String Policy = "Policy: " + jArray.getJSONObject(i).getString("Policy").toString();
			        	String InsuranceGroup = "Insurance Group: " + jArray.getJSONObject(i).getString("InsuranceGroup").toString();
			        	
			        	String details = Name + "\n" + Phone + "\n" + Policy + "\n" +InsuranceGroup;
			        	
			        	view4.setText(details);
			        }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
	    	}
	    	else
	    	{
	    		// No stage follows this one, so an unrecognized insurance response ends with this
	    		// retry message.
	    		final AlertDialog.Builder alert = new AlertDialog.Builder(StudentMedicalProfile.this);
				alert.setCancelable(true);
				alert.setMessage("Please try later");				   
				alert.setInverseBackgroundForced(true);
				alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				      dialog.dismiss();
				   }
				});
				alert.show();
	    	}
		}
	}
	
}
