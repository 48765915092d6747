/*
 * Lists the calendar events that fall on one chosen day and copies them into the device calendar
 * on request. onCreate takes the date under "selectedDate" and the full event list under
 * "selectedObj" from the intent, keeps only the events whose scheduled date string equals that
 * date, and hands them to a CalendarAdapter. The import button passes each kept event to
 * importDayEvents. That method needs both calendar permissions, turns the event's dates and
 * "T"-separated times into millisecond timestamps, and opens the calendar app's insert screen
 * unless an event with the same title already exists in that span. Without a district code the
 * screen only shows a session timeout dialog.
 */
package com.lanvilio.homeapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lanvilio.project.calendarEvents;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class SchoolEvents extends BaseActivity{
	private String  selectedDate;
	private ArrayList<calendarEvents> events;
	// The events for the selected day; filled in onCreate and read by the import handler.
	private ArrayList<calendarEvents> selectedEvents;
	ListView list;
	private String username;
	private String password;
	private String familyID;
	CalendarAdapter adapter;
	private String district;
	private String districtWide;
	private String schoolCode;
	private String loginTime;
	private String userID;
	private String userType;
	private String uuID;
	private String topColor;
	private String  topText;
	private String  midColor;
	private String  midText;
	TextView head;
	// Request code for the calendar permission request made in importDayEvents.
	private static final int REQUEST_CODE_REQUEST_PERMISSION_WRITE_CALENDAR =42;
	// Set in onCreate from getApplication(); all session and colour values are read through it.
	private MyApp MyApplication;
	Button import_day;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolevents);
		
		ViewGroup vg = (ViewGroup)findViewById(android.R.id.content);
		ColorChange.viewColorChange(vg);
		MyApplication=(MyApp)getApplication();
		// Each stored colour value gets a leading "#" so it reads as a colour string.
		topColor ="#"+MyApplication.getTopColor();
		topText ="#"+MyApplication.getTopText();
		midColor ="#"+MyApplication.getMidColor();
		midText ="#"+MyApplication.getMidText();
		if(MyApplication.getDcode()!=null){
		// getExtras() must be non-null here, so callers must pass selectedDate as an extra.
		selectedDate=getIntent().getExtras().getString("selectedDate");
		events=(ArrayList<calendarEvents>) getIntent().getSerializableExtra("selectedObj");
		
		district=MyApplication.getDcode();
		username=MyApplication.getUsername();
		password =MyApplication.getPassword();
		userID=MyApplication.getPersonID();
		userType=MyApplication.getLoginType();
		schoolCode=MyApplication.getSelectedSchoolCode();
		districtWide=MyApplication.getDistrictwide();
		familyID=MyApplication.getSelectedFamilyID();
		uuID=MyApplication.getUUID();
		loginTime=MyApplication.getCurrenttime();
		
		head = (TextView)findViewById(R.id.head);
		head.setText("Calendar");
		
		import_day = (Button)findViewById(R.id.import_day);
		
		import_day.setOnClickListener(handler);
		
		list =(ListView)findViewById(R.id.listView1);
		
		selectedEvents=new ArrayList<calendarEvents>();
		// The match is exact string equality, so scheduledDate and selectedDate must use the same
		// format, which importDayEvents expects to be yyyy-MM-dd.
		for(int i=0;i<events.size();i++){
			if(events.get(i).getScheduledDate().equals(selectedDate)){
				 selectedEvents.add(events.get(i));
			}
		}
		
		 adapter=new CalendarAdapter(this, R.layout.calendaradapter, selectedEvents);

		 list.setAdapter(adapter);
		}else{
			// Only the Ok button leads to Login, with CLEAR_TOP clearing the activities above an
			// existing Login.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SchoolEvents.this);
             alertDialogBuilder.setCancelable(true);
             alertDialogBuilder.setMessage("Session Timeout");
             alertDialogBuilder.setInverseBackgroundForced(true);
             alertDialogBuilder.setNeutralButton("Ok",
                     new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             dialog.dismiss();
                             Intent appLogin = new Intent(SchoolEvents.this, Login.class);
                             appLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                             startActivity(appLogin);
                         }
                     });

             alertDialogBuilder.show();
		}
	}
	View.OnClickListener handler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.import_day:

				// Imports the day's events in list order; each call may start its own calendar
				// insert screen, so several screens can stack up.
				for(int j=0;j<selectedEvents.size();j++) {
					importDayEvents(selectedEvents.get(j));
				}

			}

		}
		
	};
	public void importDayEvents(calendarEvents event){

		// The conflict check reads the calendar, so READ_CALENDAR is needed too. Without both the
		// request is made and this event is skipped. The loop calls this again for every remaining
		// event, so the user must tap import again after granting.
		int permissionCheck = ActivityCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_CALENDAR);

		// If permissions missing
		if(permissionCheck != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {

			// Request For Runtime Permission
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
					REQUEST_CODE_REQUEST_PERMISSION_WRITE_CALENDAR);

			return;
		}
		// Columns requested from the Instances query; the code only counts the rows that come
		// back.
		String[] projection = new String[] {CalendarContract.Instances.TITLE,
				CalendarContract.Instances.BEGIN, CalendarContract.Instances.EVENT_LOCATION};
		long eventStartTime;
		long eventEndTime;

				Calendar cal = Calendar.getInstance();
				// Dates are parsed as yyyy-MM-dd in the device's default time zone. If parsing
				// fails, cal keeps the current moment from getInstance and the time of day is
				// added to that.
				SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
				try {
					cal.setTime(sd.parse(event.getScheduledDate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Add the hour and minute of the "...T HH:mm" begin time to the scheduled date
				String timeArray[] = event.getBeginTime().split("T");
				// The begin time must contain a "T" followed by at least "HH:mm"; otherwise the
				// indexing or the number parsing throws.
				String time1 = timeArray[1];
			    String timeArray1[] = time1.split(":");
				String time2 = timeArray1[0];
				String time3 = timeArray1[1];
				// These are seconds, not milliseconds. For example "T09:30"
				// gives 9*3600 + 30*60 = 34200 s, then times 1000 gives 34,200,000 ms.
				long hour_secs = Long.parseLong(time2) * 60 * 60;
				long min_secs = Long.parseLong(time3) * 60;

			// After a successful parse cal is midnight of the scheduled date, so the sum is the
			// local start time; for example, midnight plus 34,200,000 ms is 09:30.
			eventStartTime = cal.getTimeInMillis() + ((hour_secs + min_secs) * 1000);

		// The end time is split the same way as the begin time.
		String timeArray_e[] = event.getEndTime().split("T");
		String time1_e = timeArray_e[1];
	    String timeArray1_e[] = time1_e.split(":");
		String time2_e = timeArray1_e[0];
		String time3_e = timeArray1_e[1];
		long hour_secs_e = Long.parseLong(time2_e) * 60 * 60;
		long min_secs_e = Long.parseLong(time3_e) * 60;
		// The end is placed on the event's end date, or on the scheduled date if that does not
		// parse.
		Calendar cal_e = (Calendar) cal.clone();
		try {
			cal_e.setTime(sd.parse(event.getEndDate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Example: an end date equal to the scheduled date with an end of "T10:15" gives midnight
		// plus 36,900,000 ms, which is 45 minutes after a 09:30 start.
		eventEndTime = cal_e.getTimeInMillis() + ((hour_secs_e + min_secs_e) * 1000);


			ContentResolver cr = getContentResolver();
			// The title is bound as the only ? argument of the conflict query.
			String[] selectionArgs = new String[] { event.getTitle() };

			// Below API 14 the legacy event editor is opened with plain extras and no conflict
			// check; any failure to start it is ignored.
			if(android.os.Build.VERSION.SDK_INT < 14){
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra("beginTime", eventStartTime);
				intent.putExtra("endTime", eventEndTime);
				intent.putExtra("title", event.getTitle());
				intent.putExtra("description", event
						.getMessage());
				intent.putExtra("eventLocation", event
						.getRoom());
				try {
					startActivity(intent);
				} catch (Exception e) {
				}
			}else {

				// Look for an existing event with the same title in this time range
				Uri uri = CalendarContract.Instances.CONTENT_URI;
				Uri.Builder builder = uri.buildUpon();
				// Begin and end millis are appended as path segments, so the query returns
				// instances overlapping that span, and the selection keeps only those with an
				// equal title.
				ContentUris.appendId(builder, eventStartTime);
				ContentUris.appendId(builder, eventEndTime);
				Cursor cur = cr.query(builder.build(), projection, CalendarContract.Instances.TITLE + " = ?", selectionArgs, null);

				// With zero matches, the calendar app's insert screen opens prefilled, and the
				// user still confirms the save there.
				if (cur.getCount() == 0) {

					Intent intent = new Intent(Intent.ACTION_INSERT)
							.setType("vnd.android.cursor.item/event")
							.putExtra(CalendarContract.Events.TITLE,
									event.getTitle())
							.putExtra(CalendarContract.Events.EVENT_LOCATION,
									event.getRoom())
							.putExtra(CalendarContract.Events.DESCRIPTION,
									event.getMessage())
							.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
									eventStartTime)
							.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
									eventEndTime);

					// Equal start and end, such as "T00:00" for both on the same date, marks the
					// event as all-day.
					if (eventStartTime == eventEndTime) {
						intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY,
								true);
					} else {
						intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY,
								false);
					}

					// The event is suggested as private and busy.
					intent.putExtra(CalendarContract.Events.ACCESS_LEVEL,
							CalendarContract.Events.ACCESS_PRIVATE);
					intent.putExtra(CalendarContract.Events.AVAILABILITY,
							CalendarContract.Events.AVAILABILITY_BUSY);
					startActivity(intent);


				} else {
					// Any title match in the span skips this event and shows a short toast.
					Toast.makeText(getApplicationContext(), "Conflicts with exisitng event", Toast.LENGTH_SHORT).show();
				}
			}
		}
}
