/*
 * Shows the class announcements for one student. onCreate reads the session from the application
 * object, chooses whose announcements to show, and starts getAnnouncements. That task downloads
 * JSON from the district web service and fills the list through StudentAnnouncementArrayAdapter.
 * Tapping a row opens the announcement in AnnouncementItem. A non-student login with more than one
 * student gets a picker; picking a student stores the choice in the application object and fetches
 * again. A missing district code is treated as an expired session and leads back to Login.
 */
package com.lanvilio.homeapp;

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
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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

public class StudentAnnouncement extends BaseActivity {

	/**
	 * Number of entries in the last parsed Data1 array.
	 */
	private int len;
	private MyApp MyApplication;
	private String district;
	private String schoolCode;
	private String userID;
	private String userType;
	private String username;
	private String password;
	private String uuID;	
	private String loginTime;
	private String districtWide;
	private String familyID;
	private String selectedStudentName;
	private String selectedStudentID;
	/**
	 * Shown at the start of onCreate and dismissed either in onPostExecute or in the
	 * session-timeout branch.
	 */
	ProgressDialog pgdialog;	
	/**
	 * studentNames, studentIDs and schools are parallel arrays: showStudents reads all three at
	 * the same index, so entry i of each must describe the same student.
	 */
	String[] studentNames; 
	String[] studentIDs; 
	private String[] schools;
	StudentAnnouncementArrayAdapter adapter;
	ListView list;
	Button selectedStudent;
	private ArrayList<schoolAnnouncement> schoolAnns;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcement);
		
		ColorChange.viewColorChange((ViewGroup)this.findViewById(android.R.id.content));		
		pgdialog = new ProgressDialog(this);        
		pgdialog.setIndeterminate(true); 
		pgdialog.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.custom_progressbar));
		pgdialog.setMessage("Loading Please wait...");

		// The dialog is shown before the session check, so the timeout branch below has to dismiss
		// it itself.
		pgdialog.show();  

		MyApplication=(MyApp)getApplication();
		// A null district code means the session data is gone, so the else branch sends the user
		// back to Login.
		if(MyApplication.getDcode()!=null){
			district=MyApplication.getDcode();
			username=MyApplication.getUsername();
			password=MyApplication.getPassword();
			userID=MyApplication.getPersonID();
			userType=MyApplication.getLoginType();
			schoolCode=MyApplication.getSelectedSchoolCode();
			districtWide= MyApplication.getDistrictwide();
			familyID=MyApplication.getSelectedFamilyID();
			uuID=MyApplication.getUUID();
			loginTime=MyApplication.getCurrenttime();
			selectedStudentID=MyApplication.getSelectedStudentID();
			selectedStudent = (Button) findViewById(R.id.selectstu); 


			// With no login type, an error dialog closes the activity when OK is pressed. The
			// action bar setup and the fetch below still run in both branches.
			if(MyApplication.getLoginType()==null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(true);
				builder.setTitle("Login");
				builder.setMessage("Error: No enrolled student found. Please contact your school for assistance.");
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				builder.show();
			}else{
				// A student login sees only its own announcements, so the picker button is hidden
				// and the login person's name becomes the title.
				if(MyApplication.getLoginType().equals("Student")){
					selectedStudent.setVisibility(View.GONE);
					selectedStudentName = MyApplication.getLoginPersonName();
				}else{
					selectedStudentName = MyApplication.getSelectedStudentname();
					studentIDs=MyApplication.getStudentID();
					studentNames=MyApplication.getStudentname();
					// School codes come from the SCHOOL_CODE preferences as Status_0 to
					// Status_(size-1). For example, Status_size 2 gives schools[0] and schools[1],
					// and a missing key becomes an empty string. A missing size gives an empty
					// array.
					SharedPreferences settings = getSharedPreferences("SCHOOL_CODE", Context.MODE_PRIVATE);
					int size = settings.getInt("Status_size", 0);
					schools = new String[size];
					for(int i=0;i<size;i++) 
					{
						schools[i]=settings.getString("Status_" + i, "");
					}
					// The picker is only wired up when there is more than one student to choose
					// from; otherwise the button is hidden.
					if(studentNames.length>1)
					selectedStudent.setOnClickListener(handler); 
					else
						selectedStudent.setVisibility(View.GONE);	

				}
			}

			actionBar = getSupportActionBar();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(Html.fromHtml("<font color='"+topText+"'>" +selectedStudentName + "</font>"));


			list=(ListView)findViewById(R.id.listView1);
			// The string argument is ignored by doInBackground; all request values come from the
			// fields set above.
			new getAnnouncements(this).execute("");
		}
		else{
			pgdialog.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);

			builder.setMessage("Session Timeout");
			builder.setInverseBackgroundForced(true);
			builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(StudentAnnouncement.this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			builder.show();
		}

	}

	/**
	 * Only the select-student button opens the picker; clicks from any other view id are ignored.
	 */
	View.OnClickListener handler = new View.OnClickListener() {
		@Override    
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.selectstu:
				
				showStudents();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Lists studentNames in a dialog. A choice with a non-null ID updates the title and the
	 * application's selected student, name and school code, then starts a new fetch.
	 */
	public void showStudents() {
		int noofstudents=MyApplication.getStudentID().length;

		AlertDialog.Builder bld = new AlertDialog.Builder(this);		

		bld.setTitle("Select Student");
		bld.setCancelable(true);		

		bld.setItems(studentNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedStudentName = studentNames[which];
				selectedStudentID = studentIDs[which];
				// A null ID at the chosen index leaves the current selection and the list
				// unchanged.
				if(selectedStudentID!=null){
					MyApplication.setSelectedStudentname(selectedStudentName);
					MyApplication.setSelectedStudentID(selectedStudentID);
					// The school code is taken from the same index as the name and ID, relying on
					// the parallel-array order.
					schoolCode=schools[which];
					MyApplication.setSelectedSchoolCode(schoolCode);
					actionBar.setTitle(Html.fromHtml("<font color='"+topText+"'>" +selectedStudentName + "</font>"));
					new getAnnouncements(StudentAnnouncement.this).execute();
				}

			}
		});
		AlertDialog dialog = bld.create();
		// Showing a dialog while the activity is finishing would fail because its window is going
		// away.
		if(!isFinishing()){
			dialog.show();
		}

	}

	/**
	 * Builds the request URL from the activity's fields and reads the response into page. The
	 * return value is unused; onPostExecute decides what to show by looking for Error or Success
	 * in the text.
	 */
	private class getAnnouncements extends AsyncTask<String, Void, String> {
		private Context mContext;
		public getAnnouncements (Context context){
			mContext = context;        
		}

		/**
		 * Each task instance starts with an empty page. Lines are joined without newlines.
		 */
		String page="";
		@Override
		protected String doInBackground(String... arg0) {
			// The URL is built by plain concatenation, so only the spaces in the login time are
			// escaped; the other values go in as they are.
			String CurTime=loginTime.replace(" ", "%20");
			String url="https://"+district+".client.lanvilio.com/parentswebjsonwebservice/StudentData.ashx?";
			url+="Request=GetClassAnnouncements"+"&";
			url+="DistrictCode="+district+"&";
			url+="UserID="+userID+"&";
			url+="UserType="+userType+"&";
			url+="SchoolCode="+schoolCode+"&";
			url+="StudentID="+selectedStudentID+"&";
			url+="DistrictWide="+districtWide+"&";
			url+="FamilyID="+familyID+"&";
			url+="UUID="+uuID+"&";
			url+="LoginTime="+CurTime;
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				InputStream in = con.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String line = br.readLine();
				while (line != null) {
					page+=line;
					line = br.readLine();
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "";
		}
		
		@Override
		protected void onPostExecute(String param){
			pgdialog.dismiss();           
			// Error is checked first, so a body containing both keywords is handled as an error.
			// The old list is cleared so stale announcements are not left on screen.
			if(page.contains("Error"))
			{
				if(adapter!=null){
					adapter.clear();
					adapter.notifyDataSetChanged();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(StudentAnnouncement.this);
				builder.setCancelable(true);
				// If the body is not valid JSON, the empty object makes getString throw below and
				// the message stays Network Error.
				JSONObject jsonResponse=new JSONObject();
				try {
					jsonResponse = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String errormessage="Network Error";
				// The server's own text is used only when the body contains the Error Message key.
				if(page.contains("Error Message")){
					try {
						errormessage = jsonResponse.getString("Error Message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					errormessage="Network Error";
				}
				builder.setMessage(errormessage);
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
				if(!isFinishing()){
					builder.show();
				}
			}
			else if(page.contains("Success"))
			{
				JSONObject jsonResponse=new JSONObject();
				try {
					jsonResponse = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					jsonResponse.getString("Success");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				schoolAnns = new ArrayList<schoolAnnouncement>();

				// A missing field in any item throws and ends the loop. Items added before it are
				// kept, so if the third item lacks EndDate, two announcements are shown.
				try {
					JSONArray jsonArray = jsonResponse.getJSONArray("Data1");
					len=jsonArray.length();
					schoolAnns = new ArrayList<schoolAnnouncement>(len);
					
					for(int iLoop = 0 ; iLoop < len;iLoop++){
						String Description=jsonArray.getJSONObject(iLoop).getString("Announcement_Details").toString();
						String Title=jsonArray.getJSONObject(iLoop).getString("Announcement_Title").toString();
						String ImageAttachment=jsonArray.getJSONObject(iLoop).getString("Announcement_Image").toString();
						String Summary=jsonArray.getJSONObject(iLoop).getString("Announcements_Summary").toString();
						String SmallImage=jsonArray.getJSONObject(iLoop).getString("Announcement_Image_Small").toString();
						String StartDate=jsonArray.getJSONObject(iLoop).getString("BeginDate").toString();
						String EndDate=jsonArray.getJSONObject(iLoop).getString("EndDate").toString(); 
						String Announcement_ID=jsonArray.getJSONObject(iLoop).getString("AnnouncementID").toString();
						String Announcement_Class=jsonArray.getJSONObject(iLoop).getString("Announcement_Class").toString();
						String Announcement_Teacher=jsonArray.getJSONObject(iLoop).getString("Announcement_Teacher").toString();
						// iLoop always equals the list's current size here, so this appends.
						schoolAnns.add(iLoop,new schoolAnnouncement(Description,Title,ImageAttachment,Summary,SmallImage,
								StartDate,EndDate,Announcement_ID,Announcement_Class,Announcement_Teacher));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Each successful load replaces the adapter, so the list shows only the latest
				// response.
				adapter = new StudentAnnouncementArrayAdapter(StudentAnnouncement.this, R.layout.announcementarrayadapter,schoolAnns);
				list.setAdapter(adapter);


			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(StudentAnnouncement.this);
				builder.setCancelable(true);
				builder.setMessage("Network Error");
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
				if(!isFinishing()){
					builder.show();
				}
			}

		}
	}

	/**
	 * Keeps the same list it passes to ArrayAdapter, so values and the base adapter see the same
	 * items.
	 */
	public class StudentAnnouncementArrayAdapter extends ArrayAdapter<schoolAnnouncement> {
		private final Context context;
		private final ArrayList<schoolAnnouncement> values;

		public StudentAnnouncementArrayAdapter(Context context, int resource,
				ArrayList<schoolAnnouncement> arrayList) {
			super(context, resource, arrayList);
			this.context = context;
			this.values = arrayList;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View rowView = inflater.inflate(R.layout.announcementarrayadapter, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.label);
			WebView svg = (WebView) rowView.findViewById(R.id.webview);
			svg.setBackgroundColor(0);
			textView.setText(values.get(position).getAnnouncementTitle().toString());
			svg.loadUrl(values.get(position).getAnnouncementImageSmall().toString());   
			ColorChange.viewChange(rowView);
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(rowView.getContext(), AnnouncementItem.class);
					// putExtra accepts the announcement object, so schoolAnnouncement must be
					// Serializable or Parcelable for AnnouncementItem to receive it.
					intent.putExtra("selectedObj", values.get(position));
					context.startActivity(intent);
				}
			});

			return rowView;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, StudentMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
