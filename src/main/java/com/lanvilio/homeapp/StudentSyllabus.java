/*
 * Shows one student's syllabus entries in a list, loading them through two chained background
 * requests. onCreate reads the session values held by the application object and starts getTerms.
 * getTerms stores the default term and year IDs back on that object, then starts getSyllabus,
 * which reads the year ID when it builds its request. getSyllabus parses the reply into
 * STDSyllabus objects for StudentSyllabusArrayAdapter, whose rows open SyllabusDetails. A user
 * with several students can pick another in showStudents, which updates the shared selection and
 * reruns only getSyllabus; the progress dialog shown in onCreate is closed by whichever request
 * branch ends the load.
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

import com.lanvilio.project.STDSyllabus;
import com.lanvilio.project.SchoolTerm;
import com.lanvilio.project.schoolAnnouncement;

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

/***
*	Gets the selected students syllabus
***/
public class StudentSyllabus extends BaseActivity {

	/*******   Variables *****/
	ProgressDialog pgdialog;
	/**
	 * Session values copied from the application object in onCreate; both request URLs are built
	 * from them, so they must be set before either task runs.
	 */
	private String district, username, password, userID, userType,schoolCode,districtWide,familyID,uuID;
	/**
	 * Entries from the latest successful syllabus reply; a new list is built on each load and
	 * becomes the backing list of a new adapter.
	 */
	private ArrayList<STDSyllabus> ssyl;
	/**
	 * Element count of the most recently parsed Data1 array, written by both tasks.
	 */
	private int len;
	StudentSyllabusArrayAdapter adapter;
	ListView list;
	private String selectedStudentName;
	/**
	 * studentNames, studentIDs and schools are read as parallel arrays: a choice at index which in
	 * showStudents takes the name, ID and school code at that same index.
	 */
	String[] studentNames;
	/**
	 * selectedYearID is refreshed from the application object each time getSyllabus runs, so it is
	 * only meaningful inside that task.
	 */
	private String selectedYearID, selectedStudentID,loginTime;
	Button selectedStudent;
	String[] studentIDs;
	private MyApp MyApplication;
	private String[] schools;
	private ArrayList<schoolAnnouncement> schoolAnns;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studentsyllabus);
		ColorChange.viewColorChange((ViewGroup) findViewById(android.R.id.content));
		pgdialog = new ProgressDialog(this);
		pgdialog.setIndeterminate(true);
		pgdialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
		pgdialog.setMessage("Loading Please wait...");
		// Shown before any request starts; it is dismissed when getSyllabus finishes or when
		// getTerms ends on an error.
		pgdialog.show();
		MyApplication = ((MyApp) getApplication());

		// A null district code means the session values are gone, so the else branch shows a
		// Session Timeout dialog that leads to Login instead of loading.
		if (MyApplication.getDcode()!=null) {
			district = MyApplication.getDcode();
			username = MyApplication.getUsername();
			password = MyApplication.getPassword();
			userID = MyApplication.getPersonID();
			userType = MyApplication.getLoginType();
			schoolCode = MyApplication.getSelectedSchoolCode();
			districtWide=MyApplication.getDistrictwide();
			familyID=MyApplication.getSelectedFamilyID();
			uuID=MyApplication.getUUID();
			loginTime=MyApplication.getCurrenttime();
			selectedStudentID=MyApplication.getSelectedStudentID();
			selectedStudent = (Button) findViewById(R.id.selectstu);
			// With no login type, the dialog's OK button finishes this activity.
			if ((MyApplication.getLoginType() == null)) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(StudentSyllabus.this);
				alertDialog.setCancelable(true);
				alertDialog.setTitle("Login");
				alertDialog.setMessage("Error: No enrolled student found. Please contact your school for assistance.");
				alertDialog.setInverseBackgroundForced(true);
				alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						StudentSyllabus.this.finish();
					}
				});
				alertDialog.show();
			}
			else{
            // Any login type other than Student can have several students, so names, IDs and
            // school codes are loaded for the picker.
            if (!(MyApplication.getLoginType().equals("Student"))) {
            	selectedStudentName = MyApplication.getSelectedStudentname();
                studentNames = MyApplication.getStudentname();
                studentIDs = MyApplication.getStudentID();
                // School codes are stored as Status_0 to Status_{n-1}, with n under Status_size; a
                // missing count gives an empty array and a missing entry gives an empty string.
                SharedPreferences pref = getSharedPreferences("SCHOOL_CODE", Activity.MODE_PRIVATE);
        		int size =pref.getInt("Status_size", 0);
        		schools = new String[size];
        		for(int i=0;i<size;i++){
        			schools[i]=pref.getString("Status_"+i, "");
        		}
                // The picker button is wired only when there are two or more students; with one
                // student it is hidden.
                if (studentNames.length > 1) {
                    selectedStudent.setOnClickListener(handler);
                } else {
                    selectedStudent.setVisibility(View.GONE);
                }
            } else { // Student user
                // A student login sees only its own syllabus, so the picker is hidden and the
                // login name is used as the title.
                selectedStudent.setVisibility(View.GONE);
                selectedStudentName = MyApplication.getLoginPersonName();
            }}
			actionBar = getSupportActionBar();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			// The title is built as HTML so the student name can take the topText colour.
			actionBar.setTitle(Html.fromHtml("<font color='" + topText
					+ "'>" + selectedStudentName + "</font>"));
			list = (ListView) findViewById(R.id.listView1);
			// getTerms must complete first because getSyllabus reads the year ID that getTerms
			// stores on the application object.
			new getTerms(this).execute("");
		}
		else{
		pgdialog.dismiss();
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(StudentSyllabus.this);
		alertDialog.setCancelable(true);
		alertDialog.setMessage("Session Timeout");
		alertDialog.setInverseBackgroundForced(true);
		alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// CLEAR_TOP removes the screens above an existing Login instance, so the user
				// returns to it instead of stacking another copy.
				Intent intent = new Intent(StudentSyllabus.this, Login.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		alertDialog.show();
		}
	}

	View.OnClickListener handler = new View.OnClickListener() {
	      @Override
	      public void onClick(View v)
	      {
	    	  // The same listener could be attached to other views; only the student-select button
	    	  // opens the picker.
	    	  if (v.getId() == R.id.selectstu) {
	    		showStudents();
	       }
	      }
	    };

 	/*****Fetches the syllabus from the Web Service*****/
    private class getSyllabus extends AsyncTask<String, Void, String> {
    	private Context mContext;
    	public getSyllabus(Context context){
    		this.mContext = context;
    	}
    	/**
    	 * The reply text is collected here in the background thread and read in onPostExecute; the
    	 * task's return value carries nothing.
    	 */
    	String page = "";
	 	@Override
        protected String doInBackground(String... urls) {
	 		// The year ID is read from the application object, where getTerms stored the YearID of
	 		// the last term it parsed.
	 		selectedYearID=MyApplication.getDefaultYearID();
	 		String urlloc = loginTime;
	 		// Only spaces are escaped in the login time; for example "a b" becomes "a%20b".
	 		urlloc = urlloc.replace(" ", "%20");
            try {
                    URL webPage = new URL("https://" + district + "."
                            + "client.schoolportal.example/parentswebjsonwebservice/"
                            + "StudentData.ashx?" + "Request=GetSyllabusById&"
                            + "DistrictCode=" + district + "&" + "UserID="
                            + userID + "&" + "UserType=" + userType + "&"
                            + "SchoolCode=" + schoolCode + "&" + "StudentID="
                            + selectedStudentID + "&" + "YearID="
                            + selectedYearID+"&"
                            + "UUID=" + uuID + "&"
                            + "LoginTime=" + urlloc);
                    HttpURLConnection urlConnection = (HttpURLConnection) webPage.openConnection();
                    InputStream in = urlConnection.getInputStream();
                    BufferedReader r = new BufferedReader(new InputStreamReader(in));
                    // Lines are joined without separators so the whole reply parses as one JSON
                    // string; if an IOException occurs, page keeps whatever was read, and an empty
                    // page matches neither keyword and ends in the Server Error dialog.
                    String line = r.readLine();
                    while (line != null) {
                            page+=line;
                            line = r.readLine();
                    }
                    r.close();
            } catch (IOException e) {
                    e.printStackTrace();
            }
	 	return "";
        }

        @Override
        protected void onPostExecute(String result) {
        	pgdialog.dismiss();
        	// The branch is chosen by substring in order: any "Error" in the text wins, even when
        	// "Success" also appears.
        	if (page.contains("Error")){
        		// Clearing the existing adapter keeps the previous student's entries from staying
        		// on screen behind the error.
        		if(adapter!=null){
        			adapter.clear();
        			adapter.notifyDataSetChanged();
        		}
        		AlertDialog.Builder alertDialog = new AlertDialog.Builder(StudentSyllabus.this);
        		alertDialog.setCancelable(true);
        		JSONObject jobj = new JSONObject();
		        try {
		                // If the reply is not valid JSON, jobj stays empty, so the lookup below
		                // throws and msg stays "Server Error".
		                jobj = new JSONObject(page);
		        } catch (JSONException e) {
		                e.printStackTrace();
		        }
		        String msg="Server Error";
		        if (page.contains("Error Message")){
		        	try {
		                msg =jobj.getString("Error Message");
		        	} catch (JSONException e) {
		                e.printStackTrace();
		        	}
		        }else{
		        	msg="Server Error";
		        }
        		alertDialog.setMessage(msg);
        		alertDialog.setInverseBackgroundForced(true);
        		alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int which) {
            			dialog.dismiss();
            			
            		}
            	});
        		alertDialog.show();}
        	else if (page.contains("Success")){
        		JSONObject jobj=new JSONObject();
        		try {
        			jobj=new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
        		try {
					// The value is discarded; a missing key only prints a stack trace.
					jobj.getString("Success");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
        		ssyl=new ArrayList<STDSyllabus>();
        		try {
    				// Each Data1 element needs Title, Name and Syllabus_Text; a missing key stops
    				// the loop, and the entries parsed before it are still shown.
    				JSONArray jr = jobj.getJSONArray("Data1");
    				len=jr.length();
    				ssyl=new ArrayList<STDSyllabus>(len);
    					for (int i=0; i<len;i++){
    						String title=jr.getJSONObject(i).getString("Title").toString();
    						String name=jr.getJSONObject(i).getString("Name").toString();
    						String syllabusText=jr.getJSONObject(i).getString("Syllabus_Text").toString();
    						ssyl.add(i,new STDSyllabus(title,name,syllabusText));
    					}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			// A new adapter per load makes the list show exactly this reply's entries.
    			adapter = new StudentSyllabusArrayAdapter(StudentSyllabus.this,R.layout.stdsyllabusadapter, ssyl);
    			list.setAdapter(adapter);
        		}
        	else{
        		// Reached when the reply contains neither keyword, including an empty reply after
        		// a failed connection.
        		AlertDialog.Builder alertDialog = new AlertDialog.Builder(StudentSyllabus.this);
        		alertDialog.setCancelable(true);
        		alertDialog.setMessage("Server Error");
        		alertDialog.setInverseBackgroundForced(true);
        		alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int which) {
            			dialog.dismiss();
            			
            		}
            	});
        		alertDialog.show();
        	}
        }	
    } 
    
	/**
	 * Builds one row per STDSyllabus, showing its title and name; tapping a row opens that entry's
	 * details.
	 */
	public class StudentSyllabusArrayAdapter extends ArrayAdapter<STDSyllabus> {
		private final Context context;
		private final ArrayList<STDSyllabus> values;

		public StudentSyllabusArrayAdapter(Context context, int textViewResourceId,
			ArrayList<STDSyllabus> values) {
			super(context, textViewResourceId, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is not reused, so each row gets
			// its own click listener bound to its position.
			final View rowView = inflater.inflate(R.layout.stdsyllabusadapter,
					parent, false);
			TextView title=(TextView)rowView.findViewById(R.id.name);
			TextView detail=(TextView) rowView.findViewById(R.id.period);
			title.setText((values.get(position).getTitle()).toString());
			detail.setText((values.get(position).getName()).toString());
			ColorChange.viewChange(rowView);
			rowView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					Intent intent=new Intent(rowView.getContext(),SyllabusDetails.class);
					// The entry is passed as a serializable extra under "selectedObj", the key
					// SyllabusDetails reads.
					intent.putExtra("selectedObj", values.get(position));
					context.startActivity(intent);
				}
			});
			return rowView;
		}
	}
    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button goes back to StudentMain, clearing the screens above it; other items go to
		// the base class.
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(StudentSyllabus.this, StudentMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
    
    /**
    * Shows the list of students to choose from
    */
   public void showStudents() {
		int studentsSize = MyApplication.getStudentID().length;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Student");
		builder.setCancelable(true);
		// The items are studentNames, so which is an index into that array and into the parallel
		// studentIDs and schools arrays.
		builder.setItems(studentNames, new DialogInterface.OnClickListener() {

        	@Override
            public void onClick(DialogInterface dialog, int which)
            {	
            	selectedStudentName = studentNames[which];
	            selectedStudentID = studentIDs[which];
			        // A null ID leaves the shared selection, the title and the list unchanged.
			        if (selectedStudentID != null) {
			        	MyApplication.setSelectedStudentname(selectedStudentName);
			        	MyApplication.setSelectedStudentID(selectedStudentID);	
			        	// The school code is stored both here and on the application object, so
			        	// later screens request data for the chosen student's school.
			        	schoolCode=schools[which];
			        	MyApplication.setSelectedSchoolCode(schoolCode);
						actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>"+ selectedStudentName + "</font>"));
						// Only the syllabus is fetched again; the term and year IDs from the first
						// getTerms run are reused.
						new getSyllabus(StudentSyllabus.this).execute();
			        }
	            	
            }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
   
   private class getTerms extends AsyncTask<String, Void, String> {
		private Context mContext;
		/**
		 * This selectedYearID belongs to the task and shadows the activity field; it reaches
		 * getSyllabus only through the application object.
		 */
		private String defaultTermID,selectedYearID,selectedTermID;
		private SchoolTerm[] terms;
		private String[] termIDs,termNames;
		public getTerms(Context context){
			this.mContext = context;
		}
		String page="";
		@Override
	    protected String doInBackground(String... urls) {
			
		        try {
		                // The term list request needs only the district code and the student ID.
		                URL webPage = new URL("https://" + district
		                                + "."
		                                + "client.schoolportal.example/parentswebjsonwebservice/"
		                                + "StudentData.ashx?"
		                                + "Request=GetTermList&"
		                                + "DistrictCode=" + district + "&"
		                                + "StudentID=" + selectedStudentID);
		                HttpURLConnection urlConnection = (HttpURLConnection) webPage.openConnection();
		                InputStream stream = urlConnection.getInputStream();
		                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		                String line = reader.readLine();
		                while (line != null) {
		                        page+=line;
		                        line = reader.readLine();
		                }
		        reader.close();
		        
		        
		        }
		        catch (IOException e)
		        {
		                e.printStackTrace();
		        }
		    return "";
	    }

	    @Override
	    protected void onPreExecute() {
	    }

	    @Override
	    protected void onPostExecute(String results) {
	    // Same substring order as in getSyllabus, but a failure without an "Error Message" field
	    // is reported as "Network Error".
	    if(page.contains("Error")){
	    	pgdialog.dismiss();
	    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(StudentSyllabus.this);
    		alertDialog.setCancelable(true);
    		JSONObject jobj = new JSONObject();
	        try {
	                jobj = new JSONObject(page);
	        } catch (JSONException e) {
	                e.printStackTrace();
	        }
	        String msg="Network Error";
	        if (page.contains("Error Message")){
	        	try {
	                msg =jobj.getString("Error Message");
	        	} catch (JSONException e) {
	                e.printStackTrace();
	        	}
	        }else{
	        	msg="Network Error";
	        }
    		alertDialog.setMessage(msg);
    		alertDialog.setInverseBackgroundForced(true);
    		alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        		}
        	});
    		alertDialog.show();
	    }
	    else if(page.contains("Success")){
	    	JSONObject jobj=new JSONObject();
    		try {
    			jobj=new JSONObject(page);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		try {
				jobj.getString("Success");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	    	try {
				// Each term overwrites defaultTermID and selectedYearID, so the stored values come
				// from the last element; with three terms, element 2's DefaultTermID and YearID
				// are kept, and with an empty array both stay null.
				JSONArray jr = jobj.getJSONArray("Data1");
				len=jr.length();
				String name="",startday="",endday="";
				termNames=new String[len];
				termIDs=new String[len];
				terms=new SchoolTerm[len];
				for (int i=0; i<len;i++){
					name=jr.getJSONObject(i).getString("Name").toString();
					startday=jr.getJSONObject(i).getString("FirstDay").toString();
					endday=jr.getJSONObject(i).getString("LastDay").toString();
					defaultTermID=jr.getJSONObject(i).getString("DefaultTermID").toString();
					selectedYearID=jr.getJSONObject(i).getString("YearID").toString();
					selectedTermID=jr.getJSONObject(i).getString("TermID").toString();
					termNames[i]=name;
					termIDs[i]=selectedTermID;
					terms[i]=new SchoolTerm(selectedTermID,name,startday,endday);
				}
				// Both IDs are stored before getSyllabus starts because its background step reads
				// the year ID.
				MyApplication.setDefaultTermID(defaultTermID);
				MyApplication.setDefaultYearID(selectedYearID);
				new getSyllabus(StudentSyllabus.this).execute("");
				
			} catch (JSONException e) {
				e.printStackTrace();
				// A term-parsing error closes the loading dialog and skips the syllabus request,
				// without showing a message.
				pgdialog.dismiss();
			}
	    }
	    else{
	    	pgdialog.dismiss();
	    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(StudentSyllabus.this);
    		alertDialog.setCancelable(true);
    		alertDialog.setMessage("Network Error");
    		alertDialog.setInverseBackgroundForced(true);
    		alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        
                }
        	});
    		alertDialog.show();
	    }
		  }
	}
}
