/*
 * Fills each row of a grade list with its class name, grade and letter grade, and makes each row
 * open ReportView on a server report for that class. The constructor copies the district, school,
 * user, session and selected student, term and year from the application object once, so later
 * changes there are not seen by this adapter. On a tap, the report type picks the report path. The
 * path, the query pairs, a fixed string and a UTC time are hashed with MD5 into a 32-digit hex
 * reportHash, which is appended to the report URL.
 */
package com.lanvilio.homeapp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvilio.project.studentgrades;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class is used to populate the ListView in the StudentGrades Activity
 *
 */
public class GradeAdapter extends ArrayAdapter<studentgrades> {
	private final Context context;
	private final ArrayList<studentgrades> values;
	private String classID;
	private String district;
	private String scode;
	private String userID;
	private String userType;
	private String uuID;
	private String loginTime;
	private MyApp  MyApplication;

	private String selectedStudentID;
	private String selectedTermID;
	private String selectedYearID;
	
	/**
	 * Chooses the report: 1 builds the grade book link and 2 the class report card; only these two
	 * values set the URL and the title.
	 */
	private int repType;
	/**
	 * URL, reporthash and plaintext, like classID, hold the values of the last tap and are rebuilt
	 * in full on every tap, so all rows share them.
	 */
	private String URL;
	private String reporthash;
	private String plaintext;
	
	
	
	private String utctime;
	private Date time;
	
	/**
	  * This is a constructor of GradeAdapter class
	  *
	  *@param context This arguments specifies the current application context
	  *@param resource This arguments is used to specify the listview display layout
	  *@param objects This arguments specifies the reference of array of studentgrades object
	  *@param reportType This arguments specifies the What type of Report that we want to Display
	  */
	
	public GradeAdapter(Context context, int resource,
			ArrayList<studentgrades> objects,int reportType) {
		super(context, resource, objects);
		this.context = context;
		this.values = objects;
		this.repType = reportType;
		
		
	    // The application context must be MyApp or this cast throws ClassCastException; the
	    // session values are read only here.
	    MyApplication = (MyApp) context.getApplicationContext();
		district = MyApplication.getDcode();
		scode = MyApplication.getSelectedSchoolCode();
		userID = MyApplication.getPersonID();
		userType = MyApplication.getLoginType();
		uuID = MyApplication.getUUID();
		loginTime = MyApplication.getCurrenttime();
		selectedStudentID = MyApplication.getSelectedStudentID();
		selectedTermID = MyApplication.getSelectedTermID();
		selectedYearID = MyApplication.getDefaultYearID();
		
		

		
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the list index.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// returns
																	// layout
		final View rowView = inflater.inflate(R.layout.gradeadapter, parent,
				false); // set view

		
		TextView name = (TextView) rowView.findViewById(R.id.name);
		TextView grades = (TextView) rowView.findViewById(R.id.grades);
		TextView lettergrades = (TextView) rowView.findViewById(R.id.lettergrades);
		
		ColorChange.viewChange(rowView);
		
		// A null field leaves that text view as inflated instead of failing on toString.
		if (values.get(position).getClassname() != null)
			name.setText(values.get(position).getClassname().toString());
		if (values.get(position).getGrade() != null)
			grades.setText(values.get(position).getGrade().toString());
		
		if (values.get(position).getLetterGrade() != null)
			lettergrades.setText(values.get(position).getLetterGrade().toString());
		
		//code for getting current UTC seconds
		utctime = BaseActivity.getUTCDate();
		
		rowView.setOnClickListener(new View.OnClickListener() {
			
			String textType;
	
			
			@Override
			public void onClick(View v) {
					Intent reportIntent = new Intent(rowView.getContext(), ReportView.class);
					
					//checking for Grade Book Report
					if (repType == 1)
					{
						classID = values.get(position).getClassID().toString();
						plaintext = "/LanviLio/Reports/Gradebook/GradeBookProgressReport-TOGO.cfm";
						plaintext += "District=" + district + "&";plaintext += "TermID=" + selectedTermID + "&";
						plaintext += "StudentID=" + selectedStudentID + "&";plaintext += "ClassID=" + classID;
						// The hash input is the report path followed directly by the query pairs
						// with no '?', then a fixed string and the UTC time; the time itself is
						// not sent in the URL.
						plaintext += "REPORT_SECRET_PLACEHOLDER" + utctime; MessageDigest md = null;
							
						try {
							md = MessageDigest.getInstance("MD5");
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}
						
						md.reset();
						md.update(plaintext.getBytes());
						byte[] mdbytearray = md.digest();
						// Signum 1 makes the digest read as a positive number, so toString(16)
						// gives no minus sign but drops leading zero digits.
						BigInteger bi = new BigInteger(1, mdbytearray);
						reporthash = bi.toString(16);
						// Restores those zeros to 32 hex digits (16 bytes): a digest starting with
						// byte 0x0A prints as 31 digits starting with 'a' and becomes '0a...'.
						while (reporthash.length() < 32) {
							reporthash = "0" + reporthash;
						}
						
						URL = "https://" + district
								+ ".client.schoolweb.example/LanviLio/Reports/Gradebook/GradeBookProgressReport-TOGO.cfm?District="+district+"&TermID="+selectedTermID+"&StudentID="+selectedStudentID+"&ClassID="+classID
        						+ "&reportHash=" + reporthash;
						
						textType = "Grade Book";
						
					}
					else if(repType ==2 )
					{
						
						// Same steps as the grade book branch; only the report path differs.
						classID = values.get(position).getClassID().toString();
						plaintext = "/LanviLio/Reports/ReportCard/ClassReportCard-Home.cfm";
						plaintext += "District=" + district + "&";plaintext += "TermID=" + selectedTermID + "&";
						plaintext += "StudentID=" + selectedStudentID + "&";plaintext += "ClassID=" + classID;
						plaintext += "REPORT_SECRET_PLACEHOLDER" + utctime; MessageDigest md = null;
							
						try {
							md = MessageDigest.getInstance("MD5");
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}
						
						md.reset();
						md.update(plaintext.getBytes());
						byte[] mdbytearray = md.digest();
						BigInteger bi = new BigInteger(1, mdbytearray);
						reporthash = bi.toString(16);
						while (reporthash.length() < 32) {
							reporthash = "0" + reporthash;
						}
						
						URL = "https://" + district
								+ ".client.schoolweb.example/LanviLio/Reports/ReportCard/ClassReportCard-Home.cfm?District=" + district 
		        						+"&TermID="+ selectedTermID+"&StudentID="+ selectedStudentID+"&ClassID="+classID+"&reportHash="+reporthash;
						
						textType = "Report Card";
						
						
					}
					// ReportView receives the built link, and the report name as its title.
					reportIntent.putExtra("URL", URL);
					reportIntent.putExtra("Title",textType);
					context.startActivity(reportIntent);
				}
		});


		return rowView;
	}
}
