/*
 * Shows one homework assignment, received as the "selectedObj" intent extra, and lets the user add
 * it to the device calendar. onCreate treats a null getDcode from MyApp as an expired session and
 * shows a dialog that leads to Login; otherwise it fills the month, day, title and summary views.
 * The import button's handler calls importevents, which first makes sure WRITE_CALENDAR is
 * granted. On newer platforms it then checks the calendar for an event with the same title on that
 * date before opening the calendar's insert screen.
 */
package com.lanvilio.homeapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lanvilio.project.StudentHW;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/* This class creates a screen on which the individual homework assignments are displayed */
@SuppressLint({"NewApi", "SimpleDateFormat"})
public class StdHWReport extends BaseActivity{
	TextView day;
	TextView event;
	TextView summary;
	TextView month;
	TextView header;
	Context context;
	private String selectedStudentName;
	private StudentHW sthw; //StudentHW object for the particular assignment
	private Button importbutton;
	// Stays " " on screen when the month name cannot be parsed.
	@SuppressLint("SimpleDateFormat") private String monthShort = " ";
	// Parses a full month name and formats it short, e.g. "March" becomes "Mar" in the default
	// locale, since parsing accepts both long and short forms.
	private final SimpleDateFormat monstr = new SimpleDateFormat("MMM");
	private static final int REQUEST_CODE_REQUEST_PERMISSION_WRITE_CALENDAR = 42;
	private MyApp MyApplication;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stdhwreport);
		ColorChange.viewColorChange((ViewGroup)findViewById(android.R.id.content));
		MyApplication = (MyApp) getApplication();
		if(MyApplication.getDcode() != null){
			
			selectedStudentName = MyApplication.getSelectedStudentname();
		
			sthw = (StudentHW) getIntent().getSerializableExtra("selectedObj");
		
			header = findViewById(R.id.header);
			month = findViewById(R.id.month);
			day = findViewById(R.id.day);
			event = findViewById(R.id.event);
			summary = findViewById(R.id.summary);
			importbutton = findViewById(R.id.imports);
			importbutton.setOnClickListener(handler);
		
			header.setText("Homework");
			// Needed so links in the HTML summary set below respond to taps.
			summary.setMovementMethod(new LinkMovementMethod());
				actionBar = getSupportActionBar();
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(false);
				actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>" + selectedStudentName+ "</font>"));
			
			// Expects yyyy-MM-dd; for "…-03-07", mm is 3, months[2] is "March", the month view
			// shows "Mar" and the day view "07".
			if(sthw.getHw_date()!=null){
				String[] date = sthw.getHw_date().toString().split("-");
				int mm = Integer.parseInt(date[1]);
				DateFormatSymbols dfs = new DateFormatSymbols();
				String[]months = dfs.getMonths();
				// The months array is zero-based, so a month part outside 01–12 throws here.
				String currentMonth = months[mm -1];
				Date d;
				try {
					d = monstr.parse(currentMonth);
					monthShort = monstr.format(d);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				month.setText(monthShort);
				day.setText(date[2]);
			}
			if(sthw.getHw_title()!=null){
				event.setText(sthw.getHw_title().toString());
			}
			if(sthw.getHw_summary()!=null){
				summary.setText(Html.fromHtml(sthw.getHw_summary().toString()));
			}
		}else{
		 	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setMessage("Session Timeout");
			builder.setInverseBackgroundForced(true);
			builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent j = new Intent(StdHWReport.this, Login.class);
					j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(j);
				}
			});
			builder.show();
		}
		
		
	}

	private void importevents(){
		// Without permission only the request is made and nothing is imported; the user must tap
		// import again after granting it.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR)!= PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(StdHWReport.this, new String[]{Manifest.permission.WRITE_CALENDAR}, REQUEST_CODE_REQUEST_PERMISSION_WRITE_CALENDAR);
		}else{
			
            String[] projection = new String[] {
                CalendarContract.Instances.TITLE,
                CalendarContract.Instances.DESCRIPTION
            };
			
		GregorianCalendar caltime= new GregorianCalendar();
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
		// On a parse failure caltime keeps the current time it was created with, so the event is
		// built for now instead of the assignment date.
		try {
			caltime.setTime(sdf.parse(sthw.getHw_date()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Start and end are the same instant, midnight of the assignment day in the local time
		// zone.
		long startmillis = caltime.getTimeInMillis();
		long endmillis = caltime.getTimeInMillis();
		ContentResolver cr = getContentResolver();
		String[] selectionArgs = new String[] {sthw.getHw_title()};
		
		// This branch skips the duplicate check and just opens the calendar's edit screen
		// prefilled with the assignment.
		if(android.os.Build.VERSION.SDK_INT < 14){
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startmillis);
					intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endmillis);
				intent.putExtra(Events.TITLE, sthw.getHw_title());
				intent.putExtra(Events.DESCRIPTION, sthw.getHw_summary());
				try{
					startActivity(intent);
				}catch(Exception e){
					
				}
				
			}else{
		// Appending begin and end millis to the Instances URI selects event instances that overlap
		// that single instant.
		Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
		ContentUris.appendId(builder, startmillis);
		ContentUris.appendId(builder, endmillis);

				// Matches on exact title only; any existing instance shows a toast instead of
				// opening the insert screen.
				Cursor cursor = cr.query(builder.build(), projection, CalendarContract.Instances.TITLE+" = ?", selectionArgs, null);
				if (cursor.getCount() != 0) {
					Toast.makeText(getApplicationContext(),"Conflicts with exisitng event", Toast.LENGTH_SHORT).show();			
				} else {					
					// Opens the calendar app's own insert screen prefilled as an all-day event, so
					// the user still confirms the save.
					Intent intent = new Intent(Intent.ACTION_INSERT)
							.setType("vnd.android.cursor.item/event")
							.putExtra(Events.TITLE, sthw.getHw_title())
							.putExtra(Events.DESCRIPTION, sthw.getHw_summary())
							.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startmillis)
							.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endmillis)
							.putExtra(Events.ALL_DAY, true);
					startActivity(intent);
					
				}
			}
		}
	}
	
	
	
	// Runs importevents, then closes this screen only if calendar permission is held at that
	// point.
	View.OnClickListener handler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			importevents();	
			// The screen closes right after the import starts; when only a permission request was
			// made it stays open, so import can be tapped again once permission is granted.
			if (ActivityCompat.checkSelfPermission(StdHWReport.this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED)
				finish();
		}
		
	};
	
}
