/*
 * Shows one lesson plan in detail and can add it to the device calendar as an all-day event.
 * onCreate takes the StudentLessonplan passed under "selectedObj", fills the month, day, title and
 * HTML summary views, and wires the import button. The button handler calls importevents. That
 * method first asks for WRITE_CALENDAR when it is not granted; otherwise it looks for an existing
 * event with the same title before opening the calendar insert screen. Without a getDcode value,
 * the screen shows only a session timeout dialog that leads to Login.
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
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lanvilio.project.StudentLessonplan;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class StudentLPReport extends BaseActivity {

	private MyApp MyApplication;
	TextView header;
	private String selectedStudentName;
	Context context;
	TextView month;
	TextView day;
	TextView event;
	TextView summary;
	private StudentLessonplan stlp;
	// Stays a single space when the month cannot be parsed, so the month view then shows blank.
	@SuppressLint("SimpleDateFormat")
	private String monthShort = " ";
	@SuppressLint("SimpleDateFormat")
	private final SimpleDateFormat monstr = new SimpleDateFormat("MMM");
	private Button importbutton;
	// Request code sent along with the WRITE_CALENDAR permission request.
	private static final int REQUEST_CODE_REQUEST_PERMISSION_WRITE_CALENDAR = 42;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studentlpreport);
		final ViewGroup mContentView = (ViewGroup) findViewById(android.R.id.content);
		ColorChange.viewColorChange(mContentView);

		MyApplication = ((MyApp)getApplication());
		if(MyApplication.getDcode()!=null){

			selectedStudentName = MyApplication.getSelectedStudentname();
			stlp=(StudentLessonplan)getIntent().getSerializableExtra("selectedObj");

			header =(TextView)findViewById(R.id.header);
			month = (TextView)findViewById(R.id.month);
			day = (TextView)findViewById(R.id.day);
			event = (TextView)findViewById(R.id.event);
			summary = (TextView)findViewById(R.id.summary);
			importbutton = (Button)findViewById(R.id.imports);
			importbutton.setOnClickListener(handler);
			header.setText("Lesson Plans");
			this.setTitle(selectedStudentName);
			// Lets the user tap links inside the HTML summary.
			summary.setMovementMethod(new LinkMovementMethod());

			actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);

			// The date must be dash-separated with the month second and the day third. For
			// example, a middle part of 11 gives months[10], the full November name in the default
			// locale, which MMM parse and format shorten to Nov in English.
			if(stlp.getLesson_date()!=null){
				String lp_date = stlp.getLesson_date().toString();
				String[] dateParts = lp_date.split("-");

				String mon = dateParts[1];

				int m = Integer.parseInt(mon);
				String[] months = new DateFormatSymbols().getMonths();
				String month1 = months[m-1];


				Date d;
				try {
					d = monstr.parse(month1);
					monthShort = monstr.format(d);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				month.setText(monthShort);	
				day.setText(dateParts[2]);
			}

			// Title and summary are each set only when non-null, so a missing field leaves that
			// view's layout text in place.
			if(stlp.getLesson_title()!=null){			
				event.setText(stlp.getLesson_title().toString());
			}
			if(stlp.getLesson_summary()!=null){			
			summary.setText(Html.fromHtml(stlp.getLesson_summary().toString()));
			}
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setMessage("Session Timeout");
			builder.setInverseBackgroundForced(true);
			builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(StudentLPReport.this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

				}
			});
			builder.show();
		}
	}

	View.OnClickListener handler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The screen closes after the import; when only the permission prompt was shown it
			// stays open, so import can be tapped again once access is granted.
			importevents();
			if (ActivityCompat.checkSelfPermission(StudentLPReport.this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED)
				finish();
		}
	};



	// Each call either requests WRITE_CALENDAR and returns, or performs the import; it never does
	// both.
	public void importevents(){
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_CALENDAR},REQUEST_CODE_REQUEST_PERMISSION_WRITE_CALENDAR);
		}else{
		
		// Projection used for the calendar query.
		String[] projection = new String[] { "title", "description"  };


		GregorianCalendar calDate = new GregorianCalendar();

		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

		try {
			// Parsed as yyyy-MM-dd in the default time zone, giving local midnight; on failure,
			// calDate keeps the current moment from its construction.
			Date d = dt.parse(stlp.getLesson_date());
			calDate.setTime(d);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// Start and end are the same instant; the insert intent marks the event as all day.
		long startTime = calDate.getTimeInMillis();
		long endTime = calDate.getTimeInMillis();


		// Querying in such a way that should give us all matching
		// events.
		ContentResolver cr = this.getContentResolver();
		String[] selArgs = new String[]{stlp.getLesson_title()};

		// Below API 14 the editor is opened by MIME type with no duplicate check, and launch
		// errors are ignored.
		if (Build.VERSION.SDK_INT < 14)
		{
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");

			intent.putExtra("beginTime", startTime);
			intent.putExtra("endTime", endTime);
			intent.putExtra("title", stlp.getLesson_title());
			intent.putExtra("description", stlp.getLesson_summary());

			try {
				startActivity(intent);

			}
			catch (Exception e)
			{
				// Nothing.
			}

		}
		else {			

			// The instances query covers the begin and end millis appended to the URI and matches
			// on the exact plan title.
			Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
			ContentUris.appendId(builder, startTime);
			ContentUris.appendId(builder, endTime);
			Cursor eventCursor = 
					cr.query(builder.build(), projection, "title = ?", selArgs, null);
			// When an instance already has that title, nothing is inserted and only a toast is
			// shown.
			if (eventCursor.getCount() == 0) {		

				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setType("vnd.android.cursor.item/event");

				intent.putExtra("title", stlp.getLesson_title());
				intent.putExtra("description", stlp.getLesson_summary());

				intent.putExtra("beginTime", startTime);
				intent.putExtra("endTime", endTime);
				intent.putExtra("allDay", true);

				startActivity(intent);

			}
			else{
				Toast.makeText(getApplicationContext(), "Conflicts with exisitng event",
						Toast.LENGTH_SHORT).show();

			}


		}

	}
	}

}
