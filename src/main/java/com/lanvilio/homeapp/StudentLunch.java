/*
 * Shows a month calendar of one student's lunch orders and manages the Pay Now button for them.
 * onCreate copies the session from MyApp, or sends the user back to Login when it has expired. It
 * then builds a GridCellAdapter whose constructor lays out a Sunday-first grid of cells and starts
 * getCalendar to fetch the order summary for the visible date range, while checkConfiguration
 * fetches the pay-now setting. Both tasks write shared activity fields (payNowEnable,
 * TransactionPrice, LunchMethod, len) and change Pay Now; getCalendar also fills the adapter's
 * events and ordering window and re-binds the grid so getView can colour and enable each day. The
 * month arrows replace the adapter, which fetches again, and the Up button reads the shown amount
 * and LunchMethod to decide whether to ask about paying before closing.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.lanvilio.project.LunchEvents;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class StudentLunch extends BaseActivity
{
		/**
		 * Log tag for the activity's own messages; GridCellAdapter declares its own tag, which
		 * shadows this one inside the adapter and its fetch task.
		 */
		private static final String tag = "SimpleLunchActivity";
		/**
		 * Drives only the header text; setGridCellAdapterToDate keeps its month in step with the
		 * month and year fields.
		 */
		private Calendar _calendar;
		/**
		 * The shown month as 1 to 12 plus its year; the arrow handler wraps both at the year
		 * boundary.
		 */
		private int month, year;
		private TextView lunchord, widget35;
		private Button lunchordered, paynow;
		@SuppressLint("NewApi")
		private final DateFormat dateFormatter = new DateFormat();
		private static final String dateTemplate = "MMMM yyyy";
		private GridCellAdapter adapter;
		private MyApp MyApplication;
		/**
		 * Session values are copied from MyApp in onCreate and read by both fetch tasks to build
		 * their URLs. curDate, startDate and endDate are rewritten by getCalendar before each
		 * request. TransactionPrice, LunchMethod and orderEnabled keep the last row of the most
		 * recent response.
		 */
		private String district, districtWide, version, familyID, loginTime, uuID,
				userID, userType, schoolCode, personID, selectedStudentID, selectedStudentName,
				curDate, startDate, endDate, TransactionPrice, username, password, LunchMethod, orderEnabled;
		private String[] schools;
		/**
		 * Array lengths from the latest response; len is written by both getCalendar and
		 * checkConfiguration.
		 */
		private int len, len2, len3, len4;
		private TextView amount;
		// The AndroidPayNowEnable value that checkConfiguration read; each month load keeps to it.
		private String payNowEnable;
		/**
		 * Shown once in onCreate and dismissed by whichever task's onPostExecute runs first; later
		 * month loads do not show it again.
		 */
		private ProgressDialog pgdialog;
		private ImageView prevMonth, nextMonth;
		private Button currentMonth, selectedDayMonthYearButton;
		private GridView calendarView;
		private ImageView calendarToJournalButton;
		private Context context;
		/**
		 * ParentsWeb permission flags keyed by name; a null map hides Pay Now and blocks the FACTS
		 * menu item.
		 */
		private HashMap<String, String> permissions;
		
		@SuppressLint("NewApi")
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.studentlunch);
			
			//Change view background based on the selected view color
			ColorChange.viewColorChange((ViewGroup) findViewById(android.R.id.content));
			
			// The spinner appears before the session check, so each branch below must dismiss it:
			// the timeout branch does so at once, the other leaves it to the fetch tasks.
			pgdialog = new ProgressDialog(this);
			pgdialog.setIndeterminate(true);
			pgdialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
			pgdialog.setMessage("Loading Please wait...");
			pgdialog.show();
			
			//Customize ActionBar
			actionBar = getSupportActionBar();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			MyApplication = (MyApp) getApplication();
			// A null district code is taken as an expired session: none of the setup below runs,
			// and the user is sent to Login.
			if (MyApplication.getDcode() != null)
			{
			// These fields are read later by both fetch tasks on their background threads, so they
			// must be set before either task starts.
			district = MyApplication.getDcode();
			username = MyApplication.getUsername();
			password = MyApplication.getPassword();
			userID = MyApplication.getPersonID();
			userType = MyApplication.getLoginType();
			schoolCode = MyApplication.getSelectedSchoolCode();
			districtWide = MyApplication.getDistrictwide();
			familyID = MyApplication.getSelectedFamilyID();
			uuID = MyApplication.getUUID();
			selectedStudentID = MyApplication.getSelectedStudentID();
			loginTime = MyApplication.getCurrenttime();
			selectedStudentName = MyApplication.getSelectedStudentname();
			version = MyApplication.getVersion();
			personID = MyApplication.getPersonID();
			permissions = MyApplication.getParentsWebPermissions();
			
			// Initialise Instance of Calendar
			_calendar = Calendar.getInstance(Locale.getDefault());
			// Calendar months are 0-based, so adding 1 gives the 1-based month that the handler
			// and GridCellAdapter expect; for example, MONTH 0 becomes 1.
			month = _calendar.get(Calendar.MONTH) + 1;
			year = _calendar.get(Calendar.YEAR);
			Log.d(tag, "Calendar Instance:= " + "Month: " + month + " Year: " + year);
			
			//Initialise the views
			prevMonth = (ImageView) this.findViewById(R.id.prevMonth);
			currentMonth = (Button) this.findViewById(R.id.currentMonth);
			currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));
			nextMonth = (ImageView) this.findViewById(R.id.nextMonth);
			calendarView = (GridView) this.findViewById(R.id.calendar);
			amount = (TextView) findViewById(R.id.amount);
			widget35 = (TextView) findViewById(R.id.widget35);
			lunchordered = (Button) findViewById(R.id.lunchordered);
			lunchord = (TextView) findViewById(R.id.lunchord);
			paynow = (Button) findViewById(R.id.paynow);
			// Pay Now starts hidden; only the per-day loop in getCalendar's onPostExecute can make
			// it visible.
			paynow.setVisibility(View.INVISIBLE);
			paynow.setOnClickListener(handler);
			lunchordered.setOnClickListener(handler);
			actionBar.setTitle(Html.fromHtml("<font color='"+topText+"'>"+selectedStudentName+"</font>"));
			
			// Building the adapter also lays out the cells and starts the lunch-data fetch for
			// this month.
			adapter = new GridCellAdapter(getApplicationContext(),
			R.id.lunch_calendar_gridcell, month, year);
			adapter.notifyDataSetChanged();
			calendarView.setAdapter(adapter);
			
			//Listener
			prevMonth.setOnClickListener(handler);
			nextMonth.setOnClickListener(handler);
			
			// Fetches the AndroidPayNowEnable setting into payNowEnable and may hide Pay Now; it
			// runs separately from the month fetch started by the adapter.
			new checkConfiguration(StudentLunch.this).execute(new String[] { "" });
			}
			else
			{
				pgdialog.dismiss();
				// The dialog dismissed above means this alert is the only thing left on screen
				// when the session has expired.
				AlertDialog.Builder al_alert = new AlertDialog.Builder(StudentLunch.this);
				al_alert.setCancelable(true);
				al_alert.setMessage("Session Timeout");
				al_alert.setInverseBackgroundForced(true);
				al_alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Intent intent = new Intent(StudentLunch.this,Login.class);
						// CLEAR_TOP returns to an existing Login instance and closes the
						// activities above it.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
				al_alert.show();
			}
		}
		
		/**
		 * One listener for the two arrows, Pay Now and the orders button; it tells them apart by
		 * view identity.
		 */
		View.OnClickListener handler = new View.OnClickListener() {
			public void onClick(View v)
			{
				if (v == prevMonth)
				{
					// From January the previous month is December of the year before, so month 1
					// and year Y become month 12 and year Y−1.
					if (month <= 1)
					{
						 month = 12;
						 year--;
					}
					else
					{
						month--;
					}
					Log.d(tag, "Setting Prev Month in GridCellAdapter: " + "Month: " + month + " Year: " + year);
					setGridCellAdapterToDate(month, year);
				}
				if (v == nextMonth)
				{
					// Only month 12 passes this test, and it wraps to month 1 of the next year.
					if (month > 11)
					{
						month = 1;
						year++;
					}
					else
					{
						month++;
					}
					Log.d(tag, "Setting Next Month in GridCellAdapter: " + "Month: " + month + " Year: " + year);
					setGridCellAdapterToDate(month, year);
				}
				if (v == paynow)
				{
					Intent next = new Intent(StudentLunch.this, LunchPayment.class);
					// Sends the raw TransactionPrice from the last Data2 row, not the formatted
					// amount text; it is null if no Data2 row has loaded yet.
					next.putExtra("TotalAmount", TransactionPrice);
					startActivity(next);
				}
				if (v == lunchordered)
				{
					Intent next = new Intent(StudentLunch.this, LunchOrderReport.class);
					startActivity(next);
				}
			}
		};
		
		/**
		 * Each month change builds a new adapter, which fetches again for the new range; the old
		 * adapter and the lunch data it held are dropped.
		 */
		private void setGridCellAdapterToDate(int month, int year)
		{
			adapter = new GridCellAdapter(getApplicationContext(),
			R.id.lunch_calendar_gridcell, month, year);
			// Day 10 exists in every month, so setting it with the month stops the header rolling
			// forward, as day 31 set with February would roll into March.
			_calendar.set(year, month - 1, 10);
			currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));
			adapter.notifyDataSetChanged();
			calendarView.setAdapter(adapter);
		}
		
		@Override
		public void onDestroy()
		{
			Log.d(tag, "Destroying View ...");
			super.onDestroy();
		}
		
		// ***************** GridCellAdapter functions******************
		public class GridCellAdapter extends BaseAdapter implements
				View.OnClickListener
		{
			private final Context _context;
			/**
			 * Each entry reads day-COLOR-MonthName-year, for example 5-GREY-March-Y. getView and
			 * getCalendar split it on the dash and read parts 0 to 3, so no part may contain a
			 * dash.
			 */
			private final List<String> list;
			private final int month, year;
			/**
			 * Indexed by DAY_OF_WEEK minus 1, with Sunday at 0.
			 */
			private final String[] weekdays = new String[] { "Sun", "Mon", "Tue",
					"Wed", "Thu", "Fri", "Sat" };
			private final String[] months = { "January", "February", "March",
				"April", "May", "June", "July", "August", "September",
				"October", "November", "December" };
			/**
			 * February holds 28 here; printMonth adds the leap day itself.
			 */
			private final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31,
				30, 31, 30, 31 };
			private int daysInMonth;
			private int currentDayOfMonth;
			private int currentWeekDay;
			private String currdate;
			private ArrayList<String> currdateArray;
			TextView num_events_per_day;
			private String theyear;
			private final HashMap<String, Integer> eventsPerMonthMap;
			/**
			 * Empty until this adapter's getCalendar succeeds, and then replaced as a whole.
			 */
			private ArrayList<LunchEvents> lunchevents;
			@SuppressLint("SimpleDateFormat")
			private final SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"dd-MMM-yyyy");
			private String beginlunch;
			/**
			 * fromUser reads the server's yyyy/MM/dd ordering window, and myFormat matches the
			 * yyyy-MM-dd tag that getView builds for each cell.
			 */
			private SimpleDateFormat fromUser = new SimpleDateFormat("yyyy/MM/dd");
			private SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
			private Date beglunchdate;
			private Date endlunchdate;
			private Date currentdate;
			private String reformattedbegin;
			private String reformattedend;
			private String endlunch;
			/**
			 * Sent to LunchMenu as the Boolean extra; nothing in this class changes it from false.
			 */
			private boolean bool = false;
			/**
			 * The button most recently bound by getView.
			 */
			private Button gridcell;

			/**
			 * month is 1-based. Building an adapter records today's date for highlighting and
			 * calls printMonth, which always starts a network fetch.
			 */
			public GridCellAdapter(Context context, int textViewResourceId, int month, int year)
			{
				
				this._context = context;
				this.list = new ArrayList<String>();
				this.month = month;
				this.year = year;
				
				this.eventsPerMonthMap = new HashMap<String, Integer>();
				this.lunchevents = new ArrayList<LunchEvents>();
				
				Log.d(tag, "==> Passed in Date FOR Month: " + month + " Year: " + year);
				Calendar calendar = Calendar.getInstance();
				calendar.getTimeInMillis();
				setCurrentDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
				setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
				// Stored 0-based, because printMonth compares it with its own 0-based
				// currentMonth.
				setCurrMonth(calendar.get(Calendar.MONTH));
				setCurrYear(calendar.get(Calendar.YEAR));
				Log.d(tag, "New Calendar:= " + calendar.getTime().toString());
				Log.d(tag, "CurrentDayOfWeek :" + getCurrentWeekDay());
				Log.d(tag, "CurrentDayOfMonth :" + getCurrentDayOfMonth());
				printMonth(month, year);
			}
			
			/**
			 * The index must be between 0 and 11.
			 */
			private String getMonthAsString(int i)
			{
				return months[i];
			}
			
			private String getWeekDayAsString(int i)
			{
				return weekdays[i];
			}
			
			private int getNumberOfDaysOfMonth(int i)
			{
				return daysOfMonth[i];
			}
			
			/**
			 * Returns the raw day-COLOR-MonthName-year entry.
			 */
			public String getItem(int position)
			{
				return list.get(position);
			}
			
			@Override
			public int getCount()
			{
				return list.size();
			}
			
			/**
			 * Fills the grid cells for the given month, padded with days of
			 * the previous and next months, then loads the lunch data.
			 *
			 * @param mm month, 1-based
			 * @param yy year
			 */
			private void printMonth(int mm, int yy)
			{
				Log.d(tag, "==> printMonth: mm: " + mm + " yy: " + yy);
				// The number of days to leave blank at
				// the start of this month.
				int trailingSpaces = 0;
				int daysInPrevMonth = 0;
				int prevMonth = 0;
				int prevYear = 0;
				int nextMonth = 0;
				int nextYear = 0;
				
				// 0-based index into months and daysOfMonth.
				int currentMonth = mm - 1;
				String currentMonthName = getMonthAsString(currentMonth);
				daysInMonth = getNumberOfDaysOfMonth(currentMonth);
				
				// Gregorian Calendar : MINUS 1, set to FIRST OF MONTH
				GregorianCalendar cal = new GregorianCalendar(yy, currentMonth,  1);
				
				Log.d(tag, "Gregorian Calendar:= " + cal.getTime().toString());
				Log.d(tag, "Current Month:  " + currentMonthName + " having " + daysInMonth + " days.");
				
				// The leap test uses the shown year, so February of a leap year gets 29 cells.
				if (cal.isLeapYear(cal.get(Calendar.YEAR)))
				{
					if (mm == 2)
					{
						++daysInMonth;
					}
				}
				
				// Trailing Month days
				if (currentMonth == 11)
				{
					// December: November precedes it in the same year, the tail cells come from
					// January of the next year, and November needs no leap-day check.
					prevMonth = currentMonth - 1;
					daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
					nextMonth = 0;
					prevYear = yy;
					nextYear = yy + 1;
					Log.d(tag, "*->PrevYear: " + prevYear + " PrevMonth:"
					+ prevMonth + " NextMonth: " + nextMonth
					+ " NextYear: " + nextYear);
				}
				else if (currentMonth == 0)
				{
					// January: the leading cells come from December of the year before, and
					// December always has 31 days.
					prevMonth = 11;
					prevYear = yy - 1;
					nextYear = yy;
					daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
					nextMonth = 1;
					Log.d(tag, "**--> PrevYear: " + prevYear + " PrevMonth:"
					+ prevMonth + " NextMonth: " + nextMonth
					+ " NextYear: " + nextYear);
				}
				else
				{
					// Any other month: both neighbours share the year, and a February previous
					// month (index 1) gains a day in leap years, so March pads from 29 days.
					prevMonth = currentMonth - 1;
					nextMonth = currentMonth + 1;
					nextYear = yy;
					prevYear = yy;
					daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
					
					if (cal.isLeapYear(cal.get(Calendar.YEAR)))
					{
						if (prevMonth == 1)
							++daysInPrevMonth;
					}
					Log.d(tag, "***---> PrevYear: " + prevYear + " PrevMonth:"
					+ prevMonth + " NextMonth: " + nextMonth
					+ " NextYear: " + nextYear);
				}
				
				// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this gives the number of
				// cells before the 1st: 0 when the 1st is a Sunday, 6 when it is a Saturday.
				trailingSpaces = cal.get(Calendar.DAY_OF_WEEK) - 1;
				Log.d(tag, "Week Day:" + trailingSpaces + " is " + getWeekDayAsString(trailingSpaces));
				Log.d(tag, "No. Trailing space to Add: " + trailingSpaces);
				Log.d(tag, "No. of Days in Previous Month: " + daysInPrevMonth);
				
				// Leading Month days
				for (int i = 0; i < trailingSpaces; i++)
				{
					// With 4 leading cells and a 30-day previous month, 30 − 4 + 1 + i gives 27,
					// 28, 29 and 30 for i from 0 to 3, the last days before the 1st.
					Log.d(tag, "PREV MONTH:= " + prevMonth + " => " + getMonthAsString(prevMonth) + " " + String.valueOf((daysInPrevMonth - trailingSpaces + DAY_OFFSET) + i));
					list.add(String.valueOf((daysInPrevMonth - trailingSpaces + DAY_OFFSET) + i) + "-" + "GREY" + "-" + getMonthAsString(prevMonth) + "-" + prevYear);
				}
				
				// Current Month Days
				for (int i = 1; i <= daysInMonth; i++)
				{
					Log.d(currentMonthName, i + " " + getMonthAsString(currentMonth) + " " + yy);
					// Only today's cell is marked BLUE; day, 0-based month and year must all
					// match.
					if (i == getCurrentDayOfMonth()
					&& currentMonth == getCurrMonth()
					&& yy == getCurrYear())
					{
						list.add(String.valueOf(i) + "-" + "BLUE" + "-" + currentMonthName + "-" + yy);
					}
					else
					{
						list.add(String.valueOf(i) + "-" + "GREY" + "-" + currentMonthName + "-" + yy);
					}
				}
				
				// Tail Month days
				for (int i = 0; i < (list.size()) % 7; i++)
				{
					// The loop bound reads list.size() again on each pass, and each pass adds a
					// cell, so padding stops exactly at the next multiple of 7. From 33 cells
					// (remainder 5) it adds 2 to reach 35; from 29 (remainder 1) it adds 6. A size
					// already divisible by 7 adds none.
					Log.d(tag, "NEXT MONTH:= " + getMonthAsString(nextMonth));
					// Next-month cells are numbered from 1 and carry nextMonth and nextYear.
					list.add(String.valueOf(i + 1) + "-" + "GREY" + "-" + getMonthAsString(nextMonth) + "-" + nextYear);
				}
				currdateArray = new ArrayList<String>(list.size());
				// Starts the fetch only after list is complete, because doInBackground takes the
				// first and last cells as the date range.
				new getCalendar(context).execute(new String[] {});
				
			}
			
			public int getCurrentDayOfMonth()
			{
				return currentDayOfMonth;
			}
			
			private void setCurrentDayOfMonth(int currentDayOfMonth)
			{
				this.currentDayOfMonth = currentDayOfMonth;
			}
			
			public void setCurrentWeekDay(int currentWeekDay)
			{
				this.currentWeekDay = currentWeekDay;
			}
			
			public int getCurrentWeekDay()
			{
				return currentWeekDay;
			}
			
			public void setCurrMonth(int currMonth)
			{
				this.currMonth = currMonth;
			}
			
			/**
			 * 0-based month of today.
			 */
			public int getCurrMonth()
			{
				return currMonth;
			}
			
			public void setCurrYear(int currYear)
			{
				this.currYear = currYear;
			}
			
			public int getCurrYear()
			{
				return currYear;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Rows are reused through convertView; the date text, colours, tag, enabled state
				// and listener are set below, and the dot marker is touched only when an order
				// exists.
				View row = convertView;
				if (row == null)
				{
					LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(R.layout.lunch_calendar_gridcell, parent,
					false);
				}
				
				gridcell = (Button) row.findViewById(R.id.lunch_calendar_gridcell);
				Log.d(tag, "Current Day: " + getCurrentDayOfMonth());
				String[] day_color = list.get(position).split("-");
				String date = day_color[0];
				String mth = day_color[2];
				String year = day_color[3];
				String cur = null;
				// Pads single-digit days to two digits so currdate matches the yyyy-MM-dd format
				// that myFormat parses; for example, 7 becomes 07.
				if (date.equals("1")) { date = "01"; }
				else if (date.equals("2")) { date = "02"; }
				else if (date.equals("3")) { date = "03"; }
				else if (date.equals("4")) { date = "04"; }
				else if (date.equals("5")) { date = "05"; }
				else if (date.equals("6")) { date = "06"; }
				else if (date.equals("7")) { date = "07"; }
				else if (date.equals("8")) { date = "08"; }
				else if (date.equals("9")) { date = "09"; }
				else { date = date; }
				
				// Turns the month name into its two-digit number; a name outside these twelve
				// leaves cur null.
				if (mth.equalsIgnoreCase("January")) { cur = "01"; }
				else if (mth.equalsIgnoreCase("February")) { cur = "02"; }
				else if (mth.equalsIgnoreCase("March")) { cur = "03"; }
				else if (mth.equalsIgnoreCase("April")) { cur = "04"; }
				else if (mth.equalsIgnoreCase("May")) { cur = "05"; }
				else if (mth.equalsIgnoreCase("June")) { cur = "06"; }
				else if (mth.equalsIgnoreCase("July")) { cur = "07"; }
				else if (mth.equalsIgnoreCase("August")) { cur = "08"; }
				else if (mth.equalsIgnoreCase("September")) { cur = "09"; }
				else if (mth.equalsIgnoreCase("October")) { cur = "10"; }
				else if (mth.equalsIgnoreCase("November")) { cur = "11"; }
				else if (mth.equalsIgnoreCase("December")) { cur = "12"; }
				
				theyear = year;
				// Produces, for example, Y-03-07, which is set as the cell's tag and read back in
				// onClick.
				currdate = theyear + "-" + cur + "-" + date;
				// Looks up events by grid position, so it relies on Data1 having one entry per
				// cell in the same order as list. The request asks for exactly the span from the
				// first to the last cell for that reason.
				if (!lunchevents.isEmpty() && !lunchevents.equals(null))
				{
					// An order count of "1" marks the day with a dot, and the dot turns red when
					// Paid is "0".
					if (lunchevents.get(position).getLunchOrderCount().equals("1"))
					{
						num_events_per_day = (TextView) row
						.findViewById(R.id.num_events_per_day);
						num_events_per_day.setText(".");
						if (lunchevents.get(position).getPaid().equals("0"))
						{
							num_events_per_day.setTextColor(getResources().getColor(R.color.red));
						}
					}
				}
				gridcell.setText(date);
				gridcell.setTag(currdate);
				Log.d(tag, "Setting GridCell " + currdate);
				
				
					// Days other than today get light grey text, and today gets the static text
					// colour.
					if (day_color[1].equals("GREY"))
					{
						gridcell.setTextColor(0xFFCCCCCC);
					}
					if (day_color[1].equals("BLUE"))
					{
						gridcell.setTextColor(getResources().getColor(R.color.static_text_color));
					}
					
					// beginlunch stays null until a successful response, so before data arrives
					// the cells keep their grey or blue text and get no click listener.
					if (beginlunch != null)
					{
							try
							{
								// The window arrives as yyyy/MM/dd and is rewritten through
								// myFormat so it compares on the same footing as currdate. An
								// empty window was replaced by 1900/01/01, which puts every
								// visible day outside it.
								reformattedbegin = myFormat.format(fromUser.parse(beginlunch));
								reformattedend = myFormat.format(fromUser.parse(endlunch));
								beglunchdate = myFormat.parse(reformattedbegin);
								endlunchdate = myFormat.parse(reformattedend);
								currentdate = myFormat.parse(currdate);
								
								// The test is inclusive: neither before the start nor after the
								// end, so both end days count as inside the window.
								if (!(currentdate.before(beglunchdate) || currentdate
									.after(endlunchdate)))
								{
									// Inside the window, a day with menu text is drawn in black,
									// and today keeps its own colour on a light grey background.
									if (!lunchevents.get(position).getLunchMenu().isEmpty() &&
									lunchevents.get(position).getLunchMenu() != null)
									{
										gridcell.setTextColor(Color.BLACK);
									}
									if (day_color[1].equals("BLUE"))
									{
										gridcell.setTextColor(getResources().getColor(R.color.static_text_color));
										gridcell.setBackgroundColor(Color.LTGRAY);
									}
								}
							}
							catch (ParseException e)
							{
								e.printStackTrace();
							}
							
							// Only a day whose LunchMenu reads exactly "Orders available" stays
							// enabled; every other day is disabled, though it still gets the
							// listener.
							if (!lunchevents.get(position).getLunchMenu()
							.equals("Orders available"))
							{
								gridcell.setEnabled(false);
							}
							else
							{
								gridcell.setEnabled(true);
							}
							gridcell.setOnClickListener(this);
					}
				return row;
			}
			
			@Override
			public void onClick(View view)
			{
				// Opens the lunch menu detail window for the selected date
				String date_month_year = (String) view.getTag();
				
				try {
					
					// Passes the whole month's events together with the window. selectedDate is
					// the clicked cell's tag, while CurrentDate is currdate, which holds whichever
					// cell getView bound last.
					Intent next = new Intent(StudentLunch.this, LunchMenu.class);
					next.putExtra("selectedObj", lunchevents);
					next.putExtra("StartDate", reformattedbegin);
					next.putExtra("EndDate", reformattedend);
					next.putExtra("CurrentDate", currdate);
					next.putExtra("selectedDate", date_month_year);
					next.putExtra("Boolean",bool);
					startActivity(next);
                }
                catch (Exception e)
                {
                	e.printStackTrace();
                }
			}
			
			@Override
			public long getItemId(int position)
			{
				return position;
			}
			/**
			 * Today's 0-based month and year, set in the constructor.
			 */
			private int currMonth;
			private int currYear;
			
			/**
			 * Turns a count of days before the end of the previous month into a 1-based day number
			 * in printMonth.
			 */
			private static final int DAY_OFFSET = 1;
			/**
			 * Shadows the activity's tag within the adapter and getCalendar.
			 */
			private static final String tag = "GridCellAdapter";
			
			/**
			 * Nested in the adapter, so the lunchevents, beginlunch and endlunch it writes belong
			 * to the adapter that started it. The adapter, TransactionPrice, LunchMethod and
			 * buttons it touches are the activity's current ones.
			 */
			public class getCalendar extends AsyncTask<String, Void, String>
			{
				/**
				 * Collects the whole response body; it stays empty if the request fails, which
				 * onPostExecute treats as a server error.
				 */
				String page = "";
				Context mContext = null;
				
				getCalendar(Context context)
				{
					mContext = context;
				}
				
				@Override
				protected void onPreExecute()
				{
					
				}
				
				@Override
				protected String doInBackground(String... params)
				{ // Initialize
					
					// Today as year-month-day without zero padding, adding 1 because currMonth is
					// 0-based.
					curDate = String.valueOf(getCurrYear()) + "-" + String.valueOf(getCurrMonth()+1) + "-" + String.valueOf(getCurrentDayOfMonth());
					// The first grid cell, possibly from the previous month, starts the requested
					// range.
					String date_first = list.get(0);
					String[] day_color_first = date_first.split("-");
					
					String start = null;
					if (day_color_first[2].equalsIgnoreCase("January")) { start = "01"; }
					else if (day_color_first[2].equalsIgnoreCase("February")) { start = "02"; }
					else if (day_color_first[2].equalsIgnoreCase("March")) { start = "03"; }
					else if (day_color_first[2].equalsIgnoreCase("April")) { start = "04"; }
					else if (day_color_first[2].equalsIgnoreCase("May")) { start = "05"; }
					else if (day_color_first[2].equalsIgnoreCase("June")) { start = "06"; }
					else if (day_color_first[2].equalsIgnoreCase("July")) { start = "07"; }
					else if (day_color_first[2].equalsIgnoreCase("August")) { start = "08"; }
					else if (day_color_first[2].equalsIgnoreCase("September")) { start = "09"; }
					else if (day_color_first[2].equalsIgnoreCase("October")) { start = "10"; }
					else if (day_color_first[2].equalsIgnoreCase("November")) { start = "11"; }
					else if (day_color_first[2].equalsIgnoreCase("December")) { start = "12"; }
					// The day stays unpadded, so a first cell of 27-GREY-April-Y gives Y-04-27,
					// and 3-GREY-May-Y gives Y-05-3.
					startDate = day_color_first[3] + "-" + start + "-" + day_color_first[0];
					
					// The last cell, after tail padding, ends the range.
					String date_last = list.get(list.size() - 1);
					String[] day_color_last = date_last.split("-");
					
					String end = null;
					if (day_color_last[2].equalsIgnoreCase("January")) { end = "01"; }
					else if (day_color_last[2].equalsIgnoreCase("February")) { end = "02"; }
					else if (day_color_last[2].equalsIgnoreCase("March")) { end = "03"; }
					else if (day_color_last[2].equalsIgnoreCase("April")) { end = "04"; }
					else if (day_color_last[2].equalsIgnoreCase("May")) { end = "05"; }
					else if (day_color_last[2].equalsIgnoreCase("June")) { end = "06"; }
					else if (day_color_last[2].equalsIgnoreCase("July")) { end = "07"; }
					else if (day_color_last[2].equalsIgnoreCase("August")) { end = "08"; }
					else if (day_color_last[2].equalsIgnoreCase("September")) { end = "09"; }
					else if (day_color_last[2].equalsIgnoreCase("October")) { end = "10"; }
					else if (day_color_last[2].equalsIgnoreCase("November")) { end = "11"; }
					else if (day_color_last[2].equalsIgnoreCase("December")) { end = "12"; }
					
					endDate = day_color_last[3] + "-" + end + "-" + day_color_last[0];
					
					//Get rid of space in loginTime
					String NewloginTime = loginTime.replace(" ", "%20");
					
					// Each step appends one name=value& pair to the previous string, and Version
					// ends it without an ampersand. Only the spaces in loginTime are escaped;
					// every other value is appended as it is.
					String Url = "https://"+ district + ".client.schoolportal.example/parentswebjsonwebservice/StudentData.ashx?";
					
					String Request = Url + "Request=GetStudentLunchOrderSummary&";
					String DistrictCode = Request + "DistrictCode=" + district + "&";
					String UserID = DistrictCode + "UserID=" + userID + "&";
					String UserType = UserID + "UserType=" + userType + "&";
					String SchoolCode = UserType + "SchoolCode=" + schoolCode + "&";
					String Districtwide = SchoolCode + "DistrictWide=" + districtWide + "&";
					String FamilyID = Districtwide + "FamilyID=" + familyID + "&";
					String StudentID = FamilyID + "StudentID=" + selectedStudentID + "&";
					// DateRange together with StartDate and LastDate asks for every visible cell,
					// which getView's index-by-position lookup depends on.
					String TimePeriod = StudentID + "TimePeriod=DateRange&";
					String Date = TimePeriod + "Date=" + curDate + "&";
					String StartDate = Date + "StartDate=" + startDate + "&";
					String LastDate = StartDate + "LastDate=" + endDate + "&";
					String UUID1 = LastDate + "UUID=" + uuID + "&";
					String LoginTime = UUID1 + "LoginTime=" + NewloginTime + "&";
					String Version = LoginTime + "Version=" + version;
					
					String urlString=Version;
					URL url = null;
					try
					{
					// A plain GET whose lines are joined without separators, which still parses as
					// one JSON document. On an IOException, page keeps whatever was read before
					// it.
					url = new URL(urlString);
					HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
					InputStream in = conn.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(
						in));
					String line = reader.readLine();
					while (line != null)
					{
						page += line;
						line = reader.readLine();
					}
					reader.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					
					// The result is not used; onPostExecute reads page instead.
					return "";
				}
				
				@Override
				protected void onPostExecute(String result)
				{
					pgdialog.dismiss();
					String msg = "Network Error";
					// Tested before Success, so a body containing the text Error anywhere takes
					// this branch, even one that also contains Success.
					if (page.contains("Error"))
					{
						AlertDialog.Builder al_alert = new AlertDialog.Builder(StudentLunch.this);
						al_alert.setCancelable(true);
								  
						// Starts as an empty object, so a body that is not JSON makes the
						// getString below throw and the message stays Network Error.
						JSONObject jsonObject = new JSONObject();
						try
						{
							jsonObject = new JSONObject(page);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						// A substring test on the raw body, followed by the real key lookup.
						if (page.contains("Error Message"))
						{
							try
							{
								msg = jsonObject.getString("Error Message");
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							msg = "Network Error";
						}
						al_alert.setMessage(msg);
								  
						al_alert.setInverseBackgroundForced(true);
						// The dialog closes itself when Ok is pressed, and the screen stays open.
						al_alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
						 
							}
						});
						al_alert.show();
					}
						else if (page.contains("Success"))
						{
								  // Reached only when the body has Success but not Error; a body
								  // with neither, including the empty one from a failed request,
								  // goes to the final else.
								  JSONObject jsonObject = new JSONObject();
								  try
								  {
									jsonObject = new JSONObject(page);
								  }
								  catch (JSONException e)
								  {
									e.printStackTrace();
								  }
								  JSONArray s1, s2 = null, s3, s4;
								  
								  String status = null;
								  try
								  {
								   status = jsonObject.getString("Success");
								  }
								  catch (JSONException e1)
								  {
								   e1.printStackTrace();
								  }
								  
								  try
								  {
									// When there are several rows the last one wins; empty values
									// become 1900/01/01 so getView's date parse still succeeds.
									s4 = jsonObject.getJSONArray("Data4");
									len4 = s4.length();
									for (int i = 0; i < len4; i++)
									{
										beginlunch = s4.getJSONObject(i).getString("BeginWebLunch").toString();
										if (beginlunch.isEmpty()) { beginlunch = "1900/01/01"; }
										endlunch = s4.getJSONObject(i).getString("EndWebLunch").toString();
										if (endlunch.isEmpty()) { endlunch = "1900/01/01"; }
									}
								  }
								  catch (JSONException e1)
								  {
								   e1.printStackTrace();
								  }
								  
								  try
								  {
									// Any row priced zero or less disables Pay Now, and nothing in
									// this class enables it again, so the disabled state carries
									// into later months.
									s2 = jsonObject.getJSONArray("Data2");
									len2 = s2.length();
									for (int i = 0; i < len2; i++)
									{
										TransactionPrice = s2.getJSONObject(i).getString("TransactionPrice").toString();
										if (Double.parseDouble(TransactionPrice) <= 0)
										{
											paynow.setEnabled(false);
										}
									}
									// Shows the last row's price with two decimals, e.g. "12.5"
									// becomes "12.50"; onOptionsItemSelected parses this text
									// again. With no row yet, the amount stays as it is.
									if (TransactionPrice != null) { amount.setText(String.format("%.2f",Double.parseDouble(TransactionPrice))); }
								  }
								  catch (JSONException e1)
								  {
									e1.printStackTrace();
								  }
								  
								  try
								  {
									s3 = jsonObject.getJSONArray("Data3");
									len3 = s3.length();
									for (int i = 0; i < len3; i++)
									{
										// The last row decides; if Data3 is empty, the value from
										// an earlier load remains.
										orderEnabled = s3.getJSONObject(i).getString("orderEnabled").toString();
									}
									
									if ("0".equals(orderEnabled))
									{
										paynow.setEnabled(false);
									}
								  }
								  catch (JSONException e1)
								  {
									e1.printStackTrace();
								  }
								  
								  
								  try
								  {
									// Each row becomes a LunchEvents at the same index as its grid
									// cell, replacing this adapter's previous list.
									s1 = jsonObject.getJSONArray("Data1");
									
									String date;
									String TodayDate;
									String LunchOrderCount;
									String Paid;
									String LunchMenu;
									String LunchOrdering;
									
									len = s1.length();
									lunchevents = new ArrayList<LunchEvents>(len);
									for (int i = 0; i < len; i++)
									{
										date = s1.getJSONObject(i).getString("Date").toString();
										TodayDate = s1.getJSONObject(i).getString("TodayDate").toString();
										LunchOrderCount = s1.getJSONObject(i).getString("LunchOrderCount").toString();
										Paid = s1.getJSONObject(i).getString("Paid").toString();
										// Written to the activity field, so the last row's method
										// is the one the Up button checks.
										LunchMethod = s1.getJSONObject(i).getString("LunchMethod").toString();
										LunchOrdering = s1.getJSONObject(i).getString("LunchOrdering").toString();
										LunchMenu = s1.getJSONObject(i).getString("LunchMenu").toString();
										
										lunchevents.add(i, new LunchEvents(date, TodayDate,LunchOrderCount, Paid,LunchMethod, LunchOrdering, LunchMenu));
										// Any single day paid by LunchMethod "1" is enough to show
										// Pay Now, unless the configuration says "no" or a student
										// is signed in. The permission check below can hide it again.
										if (LunchMethod.equals("1") && !"no".equals(payNowEnable) && !userType.equals("Student")) { paynow.setVisibility(View.VISIBLE); }
									}
									
									// Hide payment unless lunch ordering is permitted
									if (permissions == null) {
										paynow.setVisibility(View.INVISIBLE);
									} else {
										// This runs after the loop, so it overrides a VISIBLE set
										// there by any row; only a value of "0" hides the button,
										// and a missing key leaves it as it is.
										if ("0".equals(permissions.get("pw_st_lunch_ordering"))) {
											paynow.setVisibility(View.INVISIBLE);
										}
									}
									
									// Re-binds the grid to the activity's current adapter so
									// getView runs again with the new events and window.
									adapter.notifyDataSetChanged();
									calendarView.setAdapter(adapter);
								  }
								  catch (JSONException e1)
								  {
									e1.printStackTrace();
								  }
						  }
						  else
						  {
								  // Covers both a body with neither marker and a failed request;
								  // pressing Ok closes the screen.
								  AlertDialog.Builder al_alert = new AlertDialog.Builder(StudentLunch.this);
								  al_alert.setCancelable(true);
								  al_alert.setMessage("Server Error");
								  al_alert.setInverseBackgroundForced(true);
								  al_alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
										finish();
									}
								  });
								  al_alert.show();
						  } 
				}
			}
		}
		
		
		
		@SuppressLint("NewApi")
		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			switch (item.getItemId())
			{
				case android.R.id.home:
					// Up leaves straight away unless a positive amount is shown and the lunch
					// method is "1"; in that case the user is asked first.
					double sum = 0;
					try
					{
						// Text that does not parse as a number is reported to Crashlytics with its
						// content and counts as 0, so the screen closes without asking.
						sum = Double.parseDouble(amount.getText().toString());
					}
					catch (NumberFormatException e)
					{
						Crashlytics.log("lunch amount text was "+amount.getText().toString());
						Crashlytics.logException(e);
					}
					if (sum > 0)
					{
						// LunchMethod comes from the last Data1 row of the most recent month load.
						if (LunchMethod.equals("1"))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage("You have not paid for the orders, " + "\n" + "Do you want to pay now?");
							// Yes keeps the user on this screen, where Pay Now is, and No closes
							// it.
							builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
								}
							});
							builder.setNegativeButton("No", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.dismiss();
									finish();
								}
							});
							
							AlertDialog alert = builder.create();
							alert.show();
						}
						else
						{
							finish();
						}
					}
					else
					{
						finish();
					}
					break;
					
				case R.id.school:
						// CLEAR_TOP returns to an existing instance of the target and closes the
						// activities above it; the other menu entries below work the same way.
						Intent next1 = new Intent(this, SchoolMain.class);
						next1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(next1);
						break;
						
				case R.id.student:
						Intent nxt1 = new Intent(this, StudentMain.class);
						nxt1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(nxt1);
						break;
						
				case R.id.family:
						Intent nxt = new Intent(this, FamilyMain.class);
						nxt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(nxt);
						break;
					   
				case R.id.settings:
						Intent nxt3 = new Intent(this, Settings.class);
						nxt3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(nxt3);
						break;

				case R.id.facts:
						// Only an explicit "1" opens FACTS, and the break inside skips the toast;
						// a null map or any other value shows the toast.
						if (permissions != null) {
							if ("1".equals(permissions.get("pw_facts_accounting"))) {
								Intent fact = new Intent(this, FactsAccounting.class);
								fact.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(fact);
								break;
							}
						}
						Toast.makeText(this, "FACTS Accounting not accessible", Toast.LENGTH_LONG).show();
						break;
			}
			// Returns true for every item, including ids not handled above, so none reaches the
			// default handling.
			return true;
		}
		
		// CHECKING THE CONFIGURATION ENABLE PAYNOW ETC......................
		
		
		public class checkConfiguration extends AsyncTask<String, Void, String>
		{
			/**
			 * Asks OnlineOrdering.ashx for the AndroidPayNowEnable setting. page gathers the raw
			 * body and stays empty when the request fails, which onPostExecute reports as Network
			 * Error before closing the screen.
			 */
			String page = "";
			
			Context mcontext;
			
			checkConfiguration(Context context)
			{
				mcontext = context;
			}
			
			protected void onPreExecute()
			{
				
			}
			
			@Override
			protected String doInBackground(String... params)
			{
				//Get rid of space in loginTime
				String NewloginTime;
				// Escapes only the spaces in loginTime, as the lunch summary request does.
				NewloginTime = loginTime.replace(" ", "%20");
				
				String Url = "https://"+ district + ".client.schoolportal.example/parentswebjsonwebservice/OnlineOrdering.ashx?";
				String Request = Url + "Request=checkConfiguration&";
				String DistrictCode = Request + "DistrictCode=" + district + "&";
				String UserID = DistrictCode + "UserID=" + userID + "&";
				String UserType = UserID + "UserType=" + userType + "&";
				// SchoolCode is sent with no value here, unlike the lunch summary request, and the
				// request ends with ModifiedBy set to the person id.
				String SchoolCode = UserType + "SchoolCode=" + "&";
				String Districtwide = SchoolCode + "DistrictWide=" + districtWide + "&";
				String ConfigurationName = Districtwide + "ConfigurationName=AndroidPayNowEnable&";
				String FamilyID = ConfigurationName + "FamilyID=" + familyID + "&";
				String StudentID = FamilyID + "StudentID=" + selectedStudentID + "&";
				String UUID1 = StudentID + "UUID=" + uuID + "&";
				String LoginTime = UUID1 + "LoginTime=" + NewloginTime + "&";
				String LoginTime1 = LoginTime + "ModifiedBy="+ personID;        
				
				String urlString=LoginTime1;
				
				URL url;
				
				try
				{
					// A plain GET; on an IOException, page keeps what was read so far.
					url = new URL(urlString);
					HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
					InputStream in = conn.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(
						in));
					String line = reader.readLine();
					while (line != null)
					{
						page += line;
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
			protected void onPostExecute(String result)
			{
				pgdialog.dismiss();
						  String msg = "Network Error";
						  // Tested before Success, so any body containing Error is shown as an
						  // error.
						  if (page.contains("Error"))
						  {
								  AlertDialog.Builder al_alert = new AlertDialog.Builder(StudentLunch.this);
								  al_alert.setCancelable(true);
								  
								  JSONObject jsonObject = new JSONObject();
								  try
								  {
									jsonObject = new JSONObject(page);
								  }
								  catch (JSONException e)
								  {
									e.printStackTrace();
								  }
								  if (page.contains("Error Message"))
								  {
									try
									{
										msg = jsonObject.getString("Error Message");
									}
									catch (JSONException e)
									{
										e.printStackTrace();
									}
								  }
								  else
								  {
									msg = "Network Error";
								  }
								  al_alert.setMessage(msg);
								  
								  al_alert.setInverseBackgroundForced(true);
								  al_alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										
									}
								  });
								  al_alert.show();
						  }
						  else if (page.contains("Success"))
						  {
								  JSONObject jsonObject = new JSONObject();
								  try
								  {
									jsonObject = new JSONObject(page);
								  }
								  catch (JSONException e)
								  {
									e.printStackTrace();
								  }
								  JSONArray s;
								  
								  String status = null;
								  String payNowValue = null;
								  
								  try
								  {
									status = jsonObject.getString("Success");
								  }
								  catch (JSONException e1)
								  {
									e1.printStackTrace();
								  }
								  try
								  {
									s = jsonObject.getJSONArray("Data1");
									// Reuses the activity's len, which getCalendar also writes;
									// both loops run in onPostExecute on the main thread, so they
									// never interleave.
									len = s.length();
									for (int i = 0; i < len; i++)
									{
										payNowValue = s.getJSONObject(i).getString("Value").toString();
										// Month loads read this before showing Pay Now; it is null
										// until this line runs, and null does not count as "no".
										// With several rows the last Value is kept, though any
										// "no" row has already hidden the button.
										payNowEnable = payNowValue;
										if (payNowValue.equals("no"))
										{
											paynow.setVisibility(View.INVISIBLE);
										}
									}
								  }
								  catch (JSONException e)
								  {
									e.printStackTrace();
								  }
								  
								  // A student login also hides the order label and the amount;
								  // getCalendar separately refuses to show Pay Now for students,
								  // using the same login type.
								  if (MyApplication.getLoginType().equals("Student"))
								  {
									paynow.setVisibility(View.INVISIBLE);
									lunchord.setVisibility(View.INVISIBLE);
									amount.setVisibility(View.INVISIBLE);
								  }
						  }
						  // Network Error
						  else
						  {
								  // Reached by a failed request or a body with neither marker;
								  // pressing Ok closes the screen.
								  AlertDialog.Builder al_alert = new AlertDialog.Builder(StudentLunch.this);
								  al_alert.setCancelable(true);
								  al_alert.setMessage("Network Error");
								  al_alert.setInverseBackgroundForced(true);
								  al_alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
									
										dialog.dismiss();
										finish();
									}
								  });
								  al_alert.show();
						  } 
				}

		}
	}
