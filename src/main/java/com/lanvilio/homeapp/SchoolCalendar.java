/*
 * Month view of school events. The screen keeps month (1 to 12) and year, and each time a month is
 * shown it builds a fresh GridCellAdapter of day cells. It then starts a getCalendar task for that
 * month's first to last day. The task reads the reply on a background thread. Back on the main
 * thread it either shows an error dialog or parses the events into the adapter, which redraws dots
 * on days that have events. Tapping a day passes its date and matching events to the next screen.
 * The heading and the request URL are overridable, so a subclass can change them.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.project.calendarEvents;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Month calendar of the school's events: a grid of day cells with previous and next month, days
 * with events marked; a tapped day opens SchoolEvents with that day's events.
 */
@SuppressLint("SimpleDateFormat")
public class SchoolCalendar extends BaseActivity {

	private static final String tag = "SchoolCalendar";
	private static final String dateTemplate = "MMMM yyyy";
	/**
	 * Used only to format the header; its day is reset on every month change.
	 */
	private Calendar _calendar;
	// month is kept 1 to 12, as in StudentLunch.
	private int month, year;
	private ImageView prevMonth, nextMonth;
	private Button currentMonth;
	private GridView calendarView;
	private GridCellAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolcalendar);

		ColorChange.viewColorChange((ViewGroup) findViewById(android.R.id.content));

		if (MyApplication.getDcode() != null) {

			// The title text is wrapped in a font tag coloured with the top text colour.
			actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>" + getHeading() + "</font>"));

			_calendar = Calendar.getInstance(Locale.getDefault());
			// Calendar.MONTH is 0-based, hence the + 1.
			month = _calendar.get(Calendar.MONTH) + 1;
			year = _calendar.get(Calendar.YEAR);
			Log.d(tag, "Calendar Instance:= " + "Month: " + month + " Year: " + year);

			prevMonth = (ImageView) this.findViewById(R.id.prevMonth);
			currentMonth = (Button) this.findViewById(R.id.currentMonth);
			nextMonth = (ImageView) this.findViewById(R.id.nextMonth);
			calendarView = (GridView) this.findViewById(R.id.calendar);

			prevMonth.setOnClickListener(handler);
			nextMonth.setOnClickListener(handler);

			setGridCellAdapterToDate(month, year);
		} else {
			AlertDialog.Builder al_alert = new AlertDialog.Builder(this);
			al_alert.setCancelable(true);
			al_alert.setMessage("Session Timeout");
			al_alert.setInverseBackgroundForced(true);
			al_alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(SchoolCalendar.this, Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			al_alert.show();
		}
	}

	/**
	 * Title of the action bar.
	 */
	protected String getHeading() {
		return "School";
	}

	/**
	 * The events request for the dates startDate to endDate (yyyy-MM-dd).
	 */
	protected String getCalendarURL(String startDate, String endDate) {
		// Only the login time is escaped, with its spaces turned into %20. The other values go
		// into the query unchanged.
		String time = loginTime.replace(" ", "%20");
		String myurl = "https://" + district + ".client.lanvilio.com/parentswebjsonwebservice/SchoolData.ashx?"
				+ "Request=GetCalendarEvents&" + "DistrictCode=" + district + "&" + "UserID=" + userID + "&"
				+ "UserType=" + userType + "&" + "SchoolCode=" + schoolCode + "&" + "DistrictWide=" + districtWide + "&"
				+ "FamilyID=" + familyID + "&" + "StartDate=" + startDate + "&" + "EndDate=" + endDate + "&"
				+ "UUID=" + uuID + "&" + "LoginTime=" + time;
		return myurl;
	}

	View.OnClickListener handler = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == prevMonth) {
				// Example: month 1 steps back to month 12 of the year before.
				if (month <= 1) {
					month = 12;
					year--;
				} else {
					month--;
				}
				setGridCellAdapterToDate(month, year);
			}
			if (v == nextMonth) {
				// Month 12 rolls over to month 1 of the next year.
				if (month > 11) {
					month = 1;
					year++;
				} else {
					month++;
				}
				setGridCellAdapterToDate(month, year);
			}
		}
	};

	/**
	 * Each month gets its own adapter and its own request, so a late reply for a month already
	 * left fills only that month's adapter.
	 */
	private void setGridCellAdapterToDate(int month, int year) {
		adapter = new GridCellAdapter(month, year);
		// Day 10 exists in every month, and only the month and year reach the header.
		_calendar.set(year, month - 1, 10);
		currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));
		calendarView.setAdapter(adapter);
		// The empty argument is unused; the task takes its dates from the adapter.
		new getCalendar(adapter).execute("");
	}

	public class GridCellAdapter extends BaseAdapter implements View.OnClickListener {

		/**
		 * The same format is used for every cell, the request dates and the events' dates, so
		 * plain string equality can compare them.
		 */
		private final SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The cells as yyyy-MM-dd dates, Sunday first, padded with the days of the months around.
		private final List<String> list;
		private final String monthPrefix, today;
		private final String startDate, endDate;
		private ArrayList<calendarEvents> events;

		/**
		 * Builds whole weeks. Example: if the 1st falls on a Wednesday, DAY_OF_WEEK is 4, so 3
		 * days of the previous month come first. With 31 days that makes 34 cells, rounded up to
		 * 35 so the last row is full.
		 */
		public GridCellAdapter(int month, int year) {
			list = new ArrayList<String>();
			events = new ArrayList<calendarEvents>();

			GregorianCalendar cal = new GregorianCalendar(year, month - 1, 1);
			int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			startDate = myFormat.format(cal.getTime());
			// The first eight characters, yyyy-MM-, which every cell of this month starts with.
			monthPrefix = startDate.substring(0, 8);
			endDate = myFormat.format(new GregorianCalendar(year, month - 1, daysInMonth).getTime());
			today = myFormat.format(new Date());

			// DAY_OF_WEEK runs from 1 for Sunday, so this many days of the previous month come first.
			int trailingSpaces = cal.get(Calendar.DAY_OF_WEEK) - 1;
			int cells = trailingSpaces + daysInMonth;
			if (cells % 7 != 0) {
				cells = cells + 7 - cells % 7;
			}
			// Steps back to the Sunday that opens the first row. Each pass then adds one day,
			// running into the next month as needed.
			cal.add(Calendar.DAY_OF_MONTH, -trailingSpaces);
			for (int i = 0; i < cells; i++) {
				list.add(myFormat.format(cal.getTime()));
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The events whose scheduled date is the given yyyy-MM-dd date.
		 */
		public ArrayList<calendarEvents> getEventsOfDay(String date) {
			// A linear scan on every call, and getView runs it for each cell it draws. An event is
			// matched only when its ScheduledDate text equals the cell's date exactly.
			ArrayList<calendarEvents> dayEvents = new ArrayList<calendarEvents>();
			for (int i = 0; i < events.size(); i++) {
				if (date.equals(events.get(i).getScheduledDate())) {
					dayEvents.add(events.get(i));
				}
			}
			return dayEvents;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				// Recycled cells are reused. Every field below is set on each call, so nothing
				// from an earlier date stays.
				row = getLayoutInflater().inflate(R.layout.lunch_calendar_gridcell, parent, false);
			}

			Button gridcell = (Button) row.findViewById(R.id.lunch_calendar_gridcell);
			TextView num_events_per_day = (TextView) row.findViewById(R.id.num_events_per_day);

			String date = list.get(position);
			// parseInt drops the leading zero of the day, so 05 shows as 5.
			gridcell.setText(String.valueOf(Integer.parseInt(date.substring(8))));
			// The tag carries the full date for onClick.
			gridcell.setTag(date);

			// Today is checked first, then days of this month in black, then padding days of other
			// months in light grey.
			if (date.equals(today)) {
				gridcell.setTextColor(getResources().getColor(R.color.static_text_color));
			} else if (date.startsWith(monthPrefix)) {
				gridcell.setTextColor(Color.BLACK);
			} else {
				gridcell.setTextColor(0xFFCCCCCC);
			}

			// A dot marks a day with events.
			if (getEventsOfDay(date).isEmpty()) {
				num_events_per_day.setText("");
			} else {
				num_events_per_day.setText(".");
			}

			gridcell.setOnClickListener(this);
			return row;
		}

		@Override
		public void onClick(View view) {
			String date_month_year = (String) view.getTag();

			Intent next = new Intent(SchoolCalendar.this, SchoolEvents.class);
			next.putExtra("selectedDate", date_month_year);
			// Passes only that day's events, as an empty list when there are none.
			next.putExtra("selectedObj", getEventsOfDay(date_month_year));
			startActivity(next);
		}
	}

	/**
	 * Fetches the events of one adapter's month and hands them to that adapter.
	 */
	private class getCalendar extends AsyncTask<String, Void, String> {
		/**
		 * Filled by doInBackground and read in onPostExecute. The task's returned value is always
		 * empty and is not used.
		 */
		String page = "";
		private GridCellAdapter mAdapter;

		getCalendar(GridCellAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		protected void onPreExecute() {
			// Shown on the main thread before the request starts.
			pgdialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String myurl = getCalendarURL(mAdapter.startDate, mAdapter.endDate);
			try {
				URL url = new URL(myurl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				InputStream in = conn.getInputStream();
				// Lines are joined without separators, which JSON parsing does not need.
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String line = reader.readLine();
				while (line != null) {
					page += line;
					line = reader.readLine();
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			pgdialog.dismiss();
			// Checked before Success, so a reply that contains both words is shown as an error.
			if (page.contains("Error")) {
				AlertDialog.Builder al_alert = new AlertDialog.Builder(SchoolCalendar.this);
				al_alert.setCancelable(true);
				// An unparsable body leaves this empty object, so the lookup below fails and the
				// message stays Network Error.
				JSONObject jo = new JSONObject();
				try {
					jo = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String msg = "Network Error";
				// The key Error Message supplies the server's own text. Any other reply containing
				// Error shows Network Error.
				if (page.contains("Error Message")) {
					try {
						msg = jo.getString("Error Message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					msg = "Network Error";
				}
				al_alert.setMessage(msg);
				al_alert.setInverseBackgroundForced(true);
				al_alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				al_alert.show();
			} else if (page.contains("Success")) {
				JSONObject jo = new JSONObject();
				try {
					jo = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// The value is discarded; this only reads the Success key.
					jo.getString("Success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// Every row must have all eleven keys. One missing key throws and ends the
					// loop, so no events from this reply are stored.
					JSONArray data = jo.getJSONArray("Data1");
					len = data.length();
					ArrayList<calendarEvents> events = new ArrayList<calendarEvents>(len);
					for (int i = 0; i < len; i++) {
						JSONObject row = data.getJSONObject(i);
						events.add(i, new calendarEvents(row.getString("Title"), row.getString("ScheduledDate"),
								row.getString("BeginDate"), row.getString("EndDate"),
								row.getString("BeginTime"), row.getString("EndTime"),
								row.getString("Message"), row.getString("Room"),
								row.getString("ResponsiblePerson"), row.getString("ResponsiblePersonEmail"),
								row.getString("ResponsiblePersonPhone")));
					}
					// The list is replaced as a whole on this task's own adapter, which may no
					// longer be the one on screen.
					mAdapter.events = events;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Redraws the cells so the event dots appear; this also runs when parsing failed.
				mAdapter.notifyDataSetChanged();
			} else {
				// A reply containing neither word, including an empty one.
				AlertDialog.Builder al_alert = new AlertDialog.Builder(SchoolCalendar.this);
				al_alert.setCancelable(true);
				al_alert.setMessage("Server Error");
				al_alert.setInverseBackgroundForced(true);
				al_alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				al_alert.show();
			}
		}
	}
}
