/*
 * Menu screen for a student's medical records: seven table rows each open StudentMedicalEvents
 * with a different integer under "selectedObj", from 1 for tableRow1 to 7 for tableRow7. onCreate
 * copies session values from the application object and then sets up the student selector
 * according to the login type. Logins other than Student can switch among several students;
 * Student logins see only their own name. Switching students in showStudents updates the
 * application's selected name, ID and school code, which other screens read. A missing getDcode
 * value yields only a session timeout dialog leading to Login, and the home button returns to
 * StudentMain.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;

public class StudentMedical extends BaseActivity {

	ListView list;
	private MyApp MyApplication;
	/**
	 * The seven menu rows; each one shares the single handler below.
	 */
	private TableRow tableRow1;
	private TableRow tableRow2;
	private TableRow tableRow3;
	private TableRow tableRow4;
	private TableRow tableRow5;
	private TableRow tableRow6;
	private TableRow tableRow7;

	/**
	 * Session values copied from MyApp in onCreate; of these, only selectedStudentName,
	 * selectedStudentID and schoolCode change later, in showStudents.
	 */
	private String uuID;

	private String username;
	private String password;
	private String userID;
	private String userType;
	private String selectedStudentName;
	private String selectedStudentID;
	private String schoolCode;
	private String district;
	private String districtWide;
	private String familyID;
	private LinearLayout ln;
	private String loginTime;
	/**
	 * School codes loaded from preferences, indexed in step with studentNames and studentIDs.
	 */
	private String[] schools;
	private int len;
	String[] studentNames;
	String[] studentIDs;
	Button selectedStudent;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.studentmedical);

		final ViewGroup mContentView = (ViewGroup) findViewById(android.R.id.content);
		ColorChange.viewColorChange(mContentView);
		ln = (LinearLayout) findViewById(R.id.ln);

		MyApplication = ((MyApp) getApplication());
		if (MyApplication.getDcode() != null) {
			district = MyApplication.getDcode();
			username = MyApplication.getUsername();
			password = MyApplication.getPassword();
			userID = MyApplication.getPersonID();
			userType = MyApplication.getLoginType();
			schoolCode = MyApplication.getSelectedSchoolCode();
			districtWide = MyApplication.getDistrictwide();
			familyID = MyApplication.getSelectedFamilyID();
			uuID = MyApplication.getUUID();
			loginTime = MyApplication.getCurrenttime();
			selectedStudentID = MyApplication.getSelectedStudentID();
			selectedStudent = (Button) this.findViewById(R.id.selectstu);

			// A null login type brings up an error dialog whose OK button closes this screen; the
			// views below are still bound meanwhile.
			if (MyApplication.getLoginType() == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(true);
				builder.setTitle("Login");
				builder.setMessage("Error: No enrolled student found. Please contact your school for assistance.");
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								finish();

							}
						});
				builder.show();
			} else {
				// Any login type other than Student loads the student name and ID arrays and the
				// matching school codes.
				if (!MyApplication.getLoginType().equals("Student")) {

					selectedStudentName= MyApplication.getSelectedStudentname();
					studentIDs = MyApplication.getStudentID();
					studentNames = MyApplication.getStudentname();
					// Codes are stored as a count under Status_size plus one entry per index under
					// Status_0, Status_1 and so on. A missing count gives an empty array, and a
					// missing entry gives an empty string.
					SharedPreferences prefs = getSharedPreferences("SCHOOL_CODE", MODE_PRIVATE);
					int size = prefs.getInt("Status_size", 0);
					schools = new String[size];
					for (int i = 0; i < size; i++)
						schools[i] = prefs.getString("Status_" + i, "");
					// The selector button appears only when there is more than one student to
					// choose from.
					if(studentNames.length>1)					
						selectedStudent.setOnClickListener(handler);
					else
						selectedStudent.setVisibility(View.GONE);
				}
				else{
					// A Student login has no selector, and the screen is titled with the logged-in
					// person's name.
					selectedStudent.setVisibility(View.GONE);
					selectedStudentName= MyApplication.getLoginPersonName();        
				}
			}

			actionBar = getSupportActionBar();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>"+ selectedStudentName + "</font>"));

			list = (ListView) findViewById(R.id.listView1);

			tableRow1 = (TableRow) findViewById(R.id.tableRow1);
			tableRow1.setOnClickListener(handler);

			tableRow2 = (TableRow) findViewById(R.id.tableRow2);
			tableRow2.setOnClickListener(handler);

			tableRow3 = (TableRow) findViewById(R.id.tableRow3);
			tableRow3.setOnClickListener(handler);

			tableRow4 = (TableRow) findViewById(R.id.tableRow4);
			tableRow4.setOnClickListener(handler);

			tableRow5 = (TableRow) findViewById(R.id.tableRow5);
			tableRow5.setOnClickListener(handler);

			tableRow6 = (TableRow) findViewById(R.id.tableRow6);
			tableRow6.setOnClickListener(handler);

			tableRow7 = (TableRow) findViewById(R.id.tableRow7);
			tableRow7.setOnClickListener(handler);

			// Registered for every login type; when the button is GONE it receives no taps.
			selectedStudent.setOnClickListener(handler);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setMessage("Session Timeout");
			builder.setInverseBackgroundForced(true);
			builder.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(StudentMedical.this,
									Login.class);
							intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);

						}
					});
			builder.show();

		}
	}

	View.OnClickListener handler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	
			// Dispatches on the tapped view's id, so this one listener serves the selector button
			// and all seven rows.
			int id = v.getId();

			if (id == R.id.selectstu) {
				showStudents();

			} else if (id == R.id.tableRow1) {
				Intent localIntent = new Intent(StudentMedical.this,
						StudentMedicalEvents.class);
				localIntent.putExtra("selectedObj", 1);
				StudentMedical.this.startActivity(localIntent);

			} else if (id == R.id.tableRow2) {
				Intent localIntent1 = new Intent(StudentMedical.this,
						StudentMedicalEvents.class);
				localIntent1.putExtra("selectedObj", 2);
				StudentMedical.this.startActivity(localIntent1);

			} else if (id == R.id.tableRow3) {
				Intent localIntent2 = new Intent(StudentMedical.this,
						StudentMedicalEvents.class);
				localIntent2.putExtra("selectedObj", 3);
				StudentMedical.this.startActivity(localIntent2);

			} else if (id == R.id.tableRow4) {
				Intent localIntent3 = new Intent(StudentMedical.this,
						StudentMedicalEvents.class);
				localIntent3.putExtra("selectedObj", 4);
				StudentMedical.this.startActivity(localIntent3);

			} else if (id == R.id.tableRow5) {
				Intent localIntent4 = new Intent(StudentMedical.this,
						StudentMedicalEvents.class);
				localIntent4.putExtra("selectedObj", 5);
				StudentMedical.this.startActivity(localIntent4);

			} else if (id == R.id.tableRow6) {
				Intent localIntent5 = new Intent(StudentMedical.this,
						StudentMedicalEvents.class);
				localIntent5.putExtra("selectedObj", 6);
				StudentMedical.this.startActivity(localIntent5);

			} else if (id == R.id.tableRow7) {
				Intent localIntent6 = new Intent(StudentMedical.this,
						StudentMedicalEvents.class);
				localIntent6.putExtra("selectedObj", 7);
				StudentMedical.this.startActivity(localIntent6);
			}
		}
	};

	/**
	 * Lists studentNames in a dialog. The tapped position picks the name, the ID and the school
	 * code at the same index, so all three arrays must line up.
	 */
	public void showStudents(){

		int size = MyApplication.getStudentID().length;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Student");
		builder.setCancelable(true);
		builder.setItems(studentNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedStudentName = studentNames[which];
				selectedStudentID = studentIDs[which];
				// A null ID leaves the current selection unchanged.
				if (selectedStudentID != null) {					
					
					// Written to MyApp so that other screens see the new student; on this screen
					// only the action bar title changes.
					MyApplication.setSelectedStudentname(selectedStudentName);
					MyApplication.setSelectedStudentID(selectedStudentID);
					schoolCode = schools[which];
					MyApplication.setSelectedSchoolCode(schoolCode);
					actionBar.setTitle(selectedStudentName);
				

				}	
			}
			
		});
		builder.create().show();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The up arrow opens StudentMain with CLEAR_TOP, so any activities above an existing
		// StudentMain in the task are closed.
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(StudentMedical.this, StudentMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
