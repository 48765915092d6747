/*
 * Shows one event passed in the intent as "selectedObj": its time span, message, room, responsible
 * person, email and phone, with the row for any empty value hidden. The event's date and
 * "T"-separated clock strings are turned into epoch milliseconds both for this display and again
 * inside importevents. The import button checks the device calendar for an instance with the same
 * title in that span, and either opens the system's prefilled new-event editor or shows a conflict
 * toast. Tapping the phone or email row starts a call or mail intent and then closes this screen.
 */
package com.lanvilio.homeapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lanvilio.project.calendarEvents;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class CalendarEvent extends BaseActivity {
	
	// Bound in onCreate; only tableRow4 (email) and tableRow6 (phone) get the click handler, so
	// the other rows are display-only.
	TextView header, location,email,person,phone,msg,time;
	Button import_event;
	TableRow row1,row2,row3,row4,row5,row6;
	// Epoch milliseconds for display, set in onCreate only when the begin or end time is present;
	// a missing time leaves the field at 0.
	long startMillis;
	long endMillis;
	// Request codes that tag the CALL_PHONE and READ_CALENDAR permission requests made below.
	private static final int REQUEST_CODE_REQUEST_PHONE_PERMISSION = 42;
	private static final int REQUEST_CODE_REQUEST_PERMISSION_READ_CALENDAR = 43;
	
	// Each is the matching application value with a "#" prefix, giving a color string.
	private String topColor,topText,midColor,midText;
	// The event read from the intent; onCreate, importevents and the click handler all use this
	// one object.
	private calendarEvents event;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.calendarevent);
		ViewGroup parentView = (ViewGroup)this.findViewById(android.R.id.content);
		ColorChange.viewColorChange(parentView);
		MyApplication =(MyApp)getApplication();
	    topColor="#"+MyApplication.getTopColor();
		topText="#"+MyApplication.getTopText(); 
		midColor="#"+MyApplication.getMidColor();
		midText="#"+MyApplication.getMidText();
		// The launching intent must carry the event under "selectedObj", because the next lines
		// dereference it at once.
		event = (calendarEvents) getIntent().getSerializableExtra("selectedObj");
		
		header =(TextView) findViewById(R.id.header);
		header.setText(event.getTitle().toString());
		 actionBar.setDisplayShowHomeEnabled(false);
		
		import_event = (Button) findViewById(R.id.imports);
		// One listener serves the button and both clickable rows, choosing the action by view id.
		import_event.setOnClickListener(handler);
		row6=(TableRow) findViewById(R.id.tableRow6);
		row5=(TableRow) findViewById(R.id.tableRow5);
		row4=(TableRow) findViewById(R.id.tableRow4);
		row3=(TableRow) findViewById(R.id.tableRow3);
		row2=(TableRow) findViewById(R.id.tableRow2);
		row1=(TableRow) findViewById(R.id.tableRow1);
		
		row6.setOnClickListener(handler);
		row4.setOnClickListener(handler);
		
		phone = (TextView) findViewById(R.id.textView62);
		person =(TextView) findViewById(R.id.textView52);
		email = (TextView) findViewById(R.id.textView42);
		location = (TextView) findViewById(R.id.textView32);
		msg=(TextView) findViewById(R.id.textView22);
		time= (TextView) findViewById(R.id.textView12);
		
	
		/**
		 * Getting the start and end data in millisseconds
		 */
		String [] beginTime = null,EndTime =null;
		// The scheduled date is parsed as yyyy-MM-dd, which gives local midnight; if parsing
		// fails, sdate keeps the current time from getInstance.
		Calendar sdate = Calendar.getInstance();
		SimpleDateFormat sdate_= new SimpleDateFormat("yyyy-MM-dd");
		
		
		try {
			sdate.setTime(sdate_.parse(event.getScheduledDate()));
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(event.getBeginTime()!=null)
		{
			// Takes the part after "T" and splits it on ":", so only hours and minutes are used,
			// e.g. "T09:30:00" gives ["09","30","00"].
			beginTime = event.getBeginTime().split("T")[1].split(":");
			
			long SumHours = 60 * 60 *Long.parseLong(beginTime[0]);
			long SumMin = 60 * (Long.parseLong(beginTime[1]));
		
			// Adds seconds since midnight as milliseconds: 09:30 is 9*3600 + 30*60 = 34200 s, so
			// 34,200,000 ms after the scheduled midnight.
			startMillis = sdate.getTimeInMillis()+(SumHours+SumMin)*1000;
		}
		
		if(event.getEndTime()!=null)
		{
			// The end time is placed on getEndDate(), or on the scheduled date if that does not parse.
			EndTime = event.getEndTime().split("T")[1].split(":");
			
			long SumHours = 60 * 60 *Long.parseLong(EndTime[0]);
			long SumMin = 60 * (Long.parseLong(EndTime[1]));
			
			// The clone leaves sdate unchanged, so the start calculation and the all-day label
			// still use the scheduled date.
			Calendar edate = (Calendar) sdate.clone();
			try {
				edate.setTime(sdate_.parse(event.getEndDate()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			endMillis = edate.getTimeInMillis()+(SumHours+SumMin)*1000;
		}
		
		// Equal when both times are absent (both still 0) or fall on the same instant; the label
		// then shows the scheduled date and "All day".
		if(startMillis==endMillis)
		{
			// Date.toString gives "EEE MMM dd HH:mm:ss zzz yyyy", so tokens 0, 1, 2 and 5 are
			// weekday, month, day and year.
			String []  date = sdate.getTime().toString().split(" ");
			time.setText(date[0]+", "+date[1]+" "+date[2]+", "+date[5]+"\n"+"All day");
		}
		else
		{		
			// This branch re-parses the date part before "T" of the begin and end dates for the
			// labels, and takes the clock text from the beginTime and EndTime arrays filled above.
			String bdate[] = event.getBeginDate().split("T");
			Calendar bdate1 = Calendar.getInstance();
			SimpleDateFormat bdate_ = new SimpleDateFormat("yyyy-MM-dd");
			
			try {
				bdate1.setTime(bdate_.parse(bdate[0]));
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String edate[] = event.getEndDate().split("T");
			Calendar edate1 = Calendar.getInstance();
			SimpleDateFormat edate_ = new SimpleDateFormat("yyyy-MM-dd");
			
			try {
				edate1.setTime(edate_.parse(edate[0]));
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			String []  bdate_F = bdate1.getTime().toString().split(" ");
			String []  edate_F = edate1.getTime().toString().split(" ");
			
			
			// Five lines: begin date, begin HH:mm as given, "To", end date, end HH:mm.
			time.setText(bdate_F[0]+", "+bdate_F[1]+" "+bdate_F[2]+", "+bdate_F[5]+"\n"+beginTime[0]+":"+beginTime[1]+"\n"+"To"+"\n"+edate_F[0]+", "+edate_F[1]+" "+edate_F[2]+", "+edate_F[5]+"\n"+EndTime[0]+":"+EndTime[1]);
		}
		
			
			
		// Each optional field below is shown only when non-null and non-empty, otherwise its row
		// is hidden; hiding row4 or row6 also removes that tap target.
		if(event.getMessage()!=null && !event.getMessage().equals(""))
			msg.setText(event.getMessage());
		else
		{
			row2.setVisibility(View.GONE);
			
		}
		
		if(event.getRoom()!=null && !event.getRoom().equals(""))
			location.setText(event.getRoom());
		else
		{
			row3.setVisibility(View.GONE);
		}
		
		if(event.getResponsiblePersonEmail()!=null && !event.getResponsiblePersonEmail().equals(""))
			email.setText(event.getResponsiblePersonEmail());
		else
		{
			row4.setVisibility(View.GONE);
		}
		
		if(event.getResponsiblePerson()!=null && !event.getResponsiblePerson().equals(""))
			person.setText(event.getResponsiblePerson());
		else
		{
			row5.setVisibility(View.GONE);
		}
		
		if(event.getResponsiblePersonPhone()!=null && !event.getResponsiblePersonPhone().equals(""))
			phone.setText(event.getResponsiblePersonPhone());
		else
		{
			row6.setVisibility(View.GONE);
		}
		
		
		
	}
		
		// Recomputes start and end into locals the same way as onCreate, but calls split on the
		// begin and end times directly, so both must be present here.
		public void importevents(calendarEvents event)
		{
			// The conflict check below reads the calendar: without READ_CALENDAR it is asked for
			// first, and the user taps import again once it is granted.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR}, REQUEST_CODE_REQUEST_PERMISSION_READ_CALENDAR);
				return;
			}
			// Only the title column is used in the selection; the result rows themselves are only
			// counted.
			String[] projection = { CalendarContract.Events.TITLE,
				      		CalendarContract.Instances.BEGIN,
				      		CalendarContract.Events.EVENT_LOCATION
			};
			// Matches instances whose title is exactly the event title.
			String[] selectionArgs = {event.getTitle()};
			String [] beginTime = null,endTime = null;
			Calendar sdate = Calendar.getInstance();
			SimpleDateFormat sdate_ = new SimpleDateFormat("yyyy-MM-dd");
			long startMillis,endMillis;
			
			try {
				sdate.setTime(sdate_.parse(event.getScheduledDate()));
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			beginTime = event.getBeginTime().split("T")[1].split(":");
			
			long SumHours = 60 * 60 *Long.parseLong(beginTime[0]);
			long SumMin = 60 * (Long.parseLong(beginTime[1]));
		
			startMillis = sdate.getTimeInMillis()+(SumHours+SumMin)*1000;
			
			endTime = event.getEndTime().split("T")[1].split(":");
			
			long SumHours1 = 60 * 60 *Long.parseLong(endTime[0]);
			long SumMin1 = 60 * (Long.parseLong(endTime[1]));
			
			// As on the screen, the end falls on the event's end date.
			Calendar edate = (Calendar) sdate.clone();
			try {
				edate.setTime(sdate_.parse(event.getEndDate()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			endMillis = edate.getTimeInMillis()+(SumHours1+SumMin1)*1000;
			
			ContentResolver contentResolver = getContentResolver();
			String selection = CalendarContract.Events.TITLE + " = ?";
			
			// Below API 14 there is no conflict query; an edit intent with plain extras opens, and
			// any failure to start it is silently ignored.
			if(android.os.Build.VERSION.SDK_INT < 14) {
		        Intent intent = new Intent(Intent.ACTION_EDIT);
		        intent.setType("vnd.android.cursor.item/event");
		        intent.putExtra("beginTime", startMillis);
		        intent.putExtra("endTime", endMillis);
		        intent.putExtra(CalendarContract.Events.TITLE,event.getTitle());
		        intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getMessage());
		        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getRoom());
		  
		        try {
				startActivity(intent);
				} catch (Exception e) {
				}
		        
		    } else {
		    
		    // Begin and end are appended as path segments, so the query returns instances that
		    // overlap that window.
		    Uri.Builder builder =CalendarContract.Instances.CONTENT_URI.buildUpon();
		    ContentUris.appendId(builder, startMillis);
		    ContentUris.appendId(builder, endMillis);
		    Cursor cur = contentResolver.query(builder.build(), projection, selection ,selectionArgs, null);
		    
		    // No same-titled instance in the window: open the calendar app's insert screen
		    // prefilled, and the user confirms the save there.
		    if(cur.getCount()==0)
		    {
		    	
		    	Intent intent = new Intent(Intent.ACTION_INSERT);
		        intent.setType("vnd.android.cursor.item/event");
		        intent.putExtra(CalendarContract.Events.TITLE,event.getTitle());
		        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getRoom());
		        intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getMessage());
		        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);
		        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis);
		        // An all-day event is flagged when start and end are equal, matching the "All day"
		        // label on screen.
		        if(startMillis==endMillis)
		        	intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
		        else
		        	intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
		        // The new event is private and marks the user as busy.
		        intent.putExtra(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE);
		        intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
		        
		        try {
				startActivity(intent);
				} catch (Exception e) {
				}

		    }
		    else
		    {
		    	// Any same-titled instance in the window counts as a conflict, so nothing is
		    	// inserted.
		    	Toast.makeText(getApplicationContext(), "Conflicts with exisitng event", Toast.LENGTH_SHORT).show();
		    	
		    }
		}
		
		}
		
		
	
	/*Linster for phone call, email intent*/
	View.OnClickListener handler = new View.OnClickListener()
	{

			@Override
			public void onClick(View view) {
			
				// The id tells which of the three registered views was tapped.
				int id =view.getId();
				
				switch(id)
				{
				case R.id.imports:
					importevents(event);
					break;
					
				case R.id.tableRow6:

					// Only null is checked here; an empty phone never reaches this point because
					// its row is hidden.
					if(event.getResponsiblePersonPhone()!=null)
					{
						row6.setBackgroundResource(R.drawable.clik_background);
						try { 
							// ACTION_CALL dials directly and needs the CALL_PHONE permission, which is
							// asked for first; the user taps the row again once it is granted.
							String tel = "tel:" + event.getResponsiblePersonPhone().toString().trim();
							Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(tel));
							if (ActivityCompat.checkSelfPermission(CalendarEvent.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								ActivityCompat.requestPermissions(CalendarEvent.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_REQUEST_PHONE_PERMISSION);
								return;
							}
							startActivity(callIntent);
							// Closes this detail screen once the call activity is launched.
							finish();
							
							} 
						catch (ActivityNotFoundException activityException) 
						{
							// Reached when no activity can handle the call intent; the screen
							// stays open.
							Log.e("Lanvilio Home", "Call failed", activityException);
						}
					}
					break;
					
				case R.id.tableRow4:
					if(event.getResponsiblePersonEmail()!=null)
					{
						row4.setBackgroundResource(R.drawable.clik_background);
						// A mailto: URI with ACTION_SENDTO limits the chooser to email apps; the
						// screen then closes.
						String email = event.getResponsiblePersonEmail().toString();
						Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
						emailIntent.setData(Uri.parse("mailto:"+email));
						startActivity(emailIntent);
						finish();
					}
				break;
				
				
				}
			}
			
		
		
	
	};

		
}
