/*
 * Shows one student's lesson plans for a single date and can copy them into the device calendar.
 * onCreate reads the full plan list and the chosen date from the launching intent. It keeps the
 * matching titled plans in slp and hands that list to LPAdapter, whose rows each open
 * StudentLPReport for one plan. The import button passes the same slp list to importevents and
 * then closes the screen. When the application holds no getDcode value, a session timeout dialog
 * replaces all of this and leads back to Login.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.project.StudentLessonplan;
import com.lanvilio.project.calendarEvents;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class StudentLP extends BaseActivity {

	ListView list;
	TextView header;
	private MyApp MyApplication;
	// Every plan received from the caller, before date filtering; it is read only in onCreate.
	private ArrayList<StudentLessonplan> stulp;
	String selectedDate;
	// Plans that are both listed and imported; the adapter and importevents work on this same list
	// object.
	private ArrayList<StudentLessonplan> slp;

	LPAdapter adapter;
	String[] studentNames;
	String[] studentIDs;
	String[] termIDs;
	String[] termNames;
	private calendarEvents event;
	private String selectedStudentName;
	private String URL;
	private Button importbutton;
	private Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.studentlp);
		final ViewGroup mContentView = (ViewGroup) findViewById(android.R.id.content);
		ColorChange.viewColorChange(mContentView);

		MyApplication = ((MyApp) getApplication());
		// A null getDcode value is treated as an expired session: no views are bound, and the
		// dialog below sends the user to Login with CLEAR_TOP.
		if (MyApplication.getDcode() != null) {

			selectedStudentName = MyApplication.getSelectedStudentname();

			// The caller must supply both "selectedObj" and "selectedDate", because the loop below
			// reads each of them without a null check.
			stulp = (ArrayList<StudentLessonplan>)getIntent().getSerializableExtra("selectedObj");
			selectedDate = getIntent().getStringExtra("selectedDate");
			slp = new ArrayList<StudentLessonplan>();
			header =(TextView)findViewById(R.id.header);
			header.setText("Lesson Plans");
			importbutton = (Button)findViewById(R.id.imports);
			importbutton.setOnClickListener(handler);
			actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>"+ selectedStudentName+"</font>"));

			list = (ListView) findViewById(R.id.lplist);

			// Keep only the titled lesson plans of the selected date
			for(int x=0; x<stulp.size(); x++){
				// Matching is exact string equality, so selectedDate must be in the same text form
				// as getLesson_date.
				if(selectedDate.equals(stulp.get(x).getLesson_date()))
				if(stulp.get(x).getLesson_title()!=null && !stulp.get(x).getLesson_title().isEmpty())				
					slp.add(stulp.get(x));
			}

			adapter = new LPAdapter(this, R.layout.lpadapter, slp);
			list.setAdapter(adapter);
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
							Intent intent = new Intent(StudentLP.this,
									Login.class);
							intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);

						}
					});
			builder.show();
		}
	}

	// Pattern for the abbreviated month name in the default locale, shared by every row the
	// adapter builds.
	private final SimpleDateFormat monstr = new SimpleDateFormat("MMM");
	int count=0;

	// Binds each kept plan to an lpadapter row that shows the short month, the day of month and
	// the title, using the list given to the constructor.
	public class LPAdapter extends ArrayAdapter<StudentLessonplan> {
		private Context context;
		private ArrayList<StudentLessonplan> slp;

		public LPAdapter(Context context, int resource,
				ArrayList<StudentLessonplan> slp) {

			super(context, resource, slp);

			this.context = context;
			this.slp = slp;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call and convertView is not reused, so each row gets
			// its own click listener bound to pos.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.lpadapter, parent, false);
			TextView month = (TextView) rowView.findViewById(R.id.month);
			TextView day = (TextView) rowView.findViewById(R.id.day);
			TextView event = (TextView) rowView.findViewById(R.id.event);

			ColorChange.viewChange(rowView);

			// Every pass reads slp.get(pos), so the row shows the plan at pos; the date must be
			// dash-separated with the month second and the day third.
			for (int x = 0; x < slp.size(); x++) {
				String lp_date = slp.get(pos).getLesson_date().toString();
				String[] dateParts = lp_date.split("-");

				String mon = dateParts[1];

				// Worked example: a middle part of 03 gives m = 3 and months[2], the full March
				// name in the default locale; parsing and formatting that with MMM yields the
				// short form, such as Mar in English.
				int m = Integer.parseInt(mon);
				String[] months = new DateFormatSymbols().getMonths();
				String month1 = months[m - 1];
				String monthShort = " ";
				Date d;
				try {
					d = monstr.parse(month1);
					monthShort = monstr.format(d);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				month.setText(monthShort);
				day.setText(dateParts[2]);
				event.setText(slp.get(pos).getLesson_title().toString());

			}
			rowView.setOnClickListener(new View.OnClickListener() {
				String textType;

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(rowView.getContext(),
							StudentLPReport.class);
					// Passes the single plan under the same "selectedObj" key that StudentLPReport
					// reads back as one StudentLessonplan.
					intent.putExtra("selectedObj", slp.get(pos));
					context.startActivity(intent);
				}

			});

			return rowView;
		}
	}

	View.OnClickListener handler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
				// finish runs right after importevents and does not wait for the calendar screens
				// that importevents may have launched.
				importevents(slp);
				finish();
		}
	};

	// For each plan, builds a one-instant time range at the start of its lesson date. Below API 14
	// it opens the calendar editor directly; from API 14 on it first looks for an event with the
	// same title in that range.
	public void importevents(ArrayList<StudentLessonplan> slp) {

		// Projection used for the calendar query.
		String[] projection = new String[] { "title", "description" };

		GregorianCalendar calDate = new GregorianCalendar();

		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");

		for (int x = 0; x < slp.size(); x++) {

			try {
				// The date is parsed as yyyy-MM-dd in the default time zone, giving local
				// midnight. If parsing fails, calDate keeps its earlier time: the current moment
				// on the first pass, otherwise the previous plan's date.
				Date d = dt.parse(slp.get(x).getLesson_date());
				calDate.setTime(d);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// Start and end are the same instant; the insert intent below marks the event as all
			// day.
			long startTime = calDate.getTimeInMillis();
			long endTime = calDate.getTimeInMillis();

			// Querying in such a way that should give us all matching
			// events.
			ContentResolver cr = this.getContentResolver();
			String[] selArgs = new String[] { slp.get(x).getLesson_title() };

			// Below API 14 CalendarContract is unavailable, so the event editor is opened by MIME
			// type with no duplicate check, and launch errors are ignored.
			if (Build.VERSION.SDK_INT < 14) {
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");

				intent.putExtra("beginTime", startTime);
				intent.putExtra("endTime", endTime);
				intent.putExtra("title", slp.get(x).getLesson_title());
				intent.putExtra("description",
						slp.get(x).getLesson_summary());

				try {
					startActivity(intent);

				} catch (Exception e) {
					// Nothing.
				}

			} else {			

				// The Instances URI with begin and end millis appended returns event instances
				// overlapping that range; the selection narrows them to those whose title equals
				// the plan title.
				Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
				ContentUris.appendId(builder, startTime);
				ContentUris.appendId(builder, endTime);
				Cursor eventCursor =
						cr.query(builder.build(), projection,
								"title = ?", selArgs, null);
				// The insert screen opens only when no instance with that title exists; otherwise
				// a toast reports the conflict and the loop moves to the next plan.
				if (eventCursor.getCount() == 0) {

					Intent intent = new Intent(Intent.ACTION_INSERT);
					intent.setType("vnd.android.cursor.item/event");

					intent.putExtra("title", slp.get(x).getLesson_title());
					intent.putExtra("description",
							slp.get(x).getLesson_summary());

					intent.putExtra("beginTime", startTime);
					intent.putExtra("endTime", endTime);
					intent.putExtra("allDay", true);

					try {
						startActivity(intent);
					} catch (Exception e) {
						// Nothing.
					}

				} else {
					Toast.makeText(getApplicationContext(),
							"Conflicts with exisitng event", Toast.LENGTH_SHORT)
							.show();

				}
			}
		}

	}
}
