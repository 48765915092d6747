/*
 * Shows the behavior records of one student for one term, fetched as JSON from a district web
 * service. onCreate reads the session values from the application object, opens a progress dialog
 * and starts getTerms. getTerms fills the term arrays, picks the default term and then starts
 * behaviorController, which parses the records into behaviorList and binds them through
 * BehaviorAdapter. The term and student pickers store the new choice in the application object and
 * run behaviorController again. Both tasks read and write the activity's fields (district,
 * selectedStudentID, selectedTermID, len, pgdialog), so the term request has to finish before the
 * first behavior request. Tapping a row opens BehaviorReport with that record.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.project.studentbehavior;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentBehavior extends BaseActivity {

	ListView list;
	/**
	 * Rows from the most recent successful behavior response; each load builds a new list instead
	 * of appending to this one.
	 */
	private ArrayList<studentbehavior> behaviorList;
	private MyApp MyApplication;
	TextView header;
	private String district;
	/**
	 * showStudents reads studentIDs, studentNames and schools with the same index, so entry i in
	 * each describes the same student; termNames and termIDs are filled together by getTerms and
	 * line up the same way.
	 */
	private String[] studentIDs, studentNames, termNames, termIDs;
	private String[] schools;
	private String userID, userType, loginTime, uuID, schoolCode,
			selectedStudentID, selectedStudentName, selectedTermID,
			defaultTermID,selectedYearID;
	/**
	 * Shared by both tasks; it holds the length of whichever Data1 array was parsed last.
	 */
	private int len;
	Button selectedStudent, term;
	/**
	 * These are fields rather than locals, so after the parse loop they hold the last row's
	 * values, and they also keep values from any earlier load; onPostExecute tests them for null
	 * to detect that no row was read.
	 */
	public String actionDate, behavior;
	BehaviorAdapter adapter;
	/**
	 * Opened in onCreate and dismissed by whichever step ends the first load: getTerms on an error
	 * or parse failure, otherwise behaviorController.
	 */
	ProgressDialog pgdialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.studentbehavior);
		ViewGroup v = (ViewGroup) findViewById(android.R.id.content);
		ColorChange.viewColorChange(v);

		// The dialog is shown before the session check so that it covers the whole
		// term-then-behavior chain; the timeout branch dismisses it at once.
		pgdialog = new ProgressDialog(this);
		pgdialog.setIndeterminate(true);
		Drawable customProgressDrawable = getResources().getDrawable(
				R.drawable.custom_progressbar);
		pgdialog.setIndeterminateDrawable(customProgressDrawable);
		pgdialog.setMessage("Loading Please wait...");
		pgdialog.show();

		MyApplication = (MyApp) getApplication();
		// A missing district code is handled as a session timeout: the else branch sends the user
		// back to Login with CLEAR_TOP.
		if (MyApplication.getDcode() != null) {
			district = MyApplication.getDcode();

			userID = MyApplication.getPersonID();
			userType = MyApplication.getLoginType();
			schoolCode = MyApplication.getSelectedSchoolCode();
			uuID = MyApplication.getUUID();
			loginTime = MyApplication.getCurrenttime();
			selectedStudentID = MyApplication.getSelectedStudentID();
			selectedStudentName = MyApplication.getSelectedStudentname();

			header = (TextView) findViewById(R.id.header);
			selectedStudent = (Button) findViewById(R.id.selectstu);

			header.setText("Behavior");

			actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);

			// This alert finishes the activity only when OK is pressed; the rest of onCreate still
			// runs, so the list and term button are set up and getTerms is started anyway.
			if (MyApplication.getLoginType() == null) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setCancelable(true);
				alert.setTitle("Login");
				alert.setMessage("Error: No information found. Please contact your school for assistance.");
				alert.setInverseBackgroundForced(true);
				alert.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								finish();

							}
						});
				alert.show();
			} else {
				// Non-student logins carry a list of students; the picker button is wired only
				// when there is more than one name and is hidden otherwise.
				if (!MyApplication.getLoginType().equals("Student")) {
					studentIDs = MyApplication.getStudentID();
					studentNames = MyApplication.getStudentname();

					// The school codes are stored as a count under Status_size plus one entry per
					// index, so a size of 3 reads Status_0, Status_1 and Status_2; a missing count
					// gives an empty array.
					SharedPreferences prefs = getSharedPreferences(
							"SCHOOL_CODE", MODE_PRIVATE);
					int size = prefs.getInt("Status_size", 0);
					schools = new String[size];
					for (int i = 0; i < size; i++)
						schools[i] = prefs.getString("Status_" + i, "");

					// The title shows the selected student's name in the topText colour through an
					// HTML font tag.
					actionBar.setTitle(Html.fromHtml("<font color='" + topText
							+ "'>" + selectedStudentName + "</font>"));
					if (studentNames.length > 1) {
						selectedStudent.setOnClickListener(handler);
					} else {
						selectedStudent.setVisibility(Button.GONE);
					}
				}

				else {
					// A student login sees its own name and never gets the student picker.
					actionBar.setTitle(Html.fromHtml("<font color='" + topText
							+ "'>" + MyApplication.getLoginPersonName()
							+ "</font>"));
					selectedStudent.setVisibility(Button.GONE);
				}
			}

			list = (ListView) findViewById(R.id.behaviorlist);

			term = (Button) findViewById(R.id.term);

			term.setOnClickListener(handler);
			// Starts the load chain; behavior is not requested here, because the request needs a
			// term ID that only the term list provides.
			new getTerms(this).execute("");

		} else {
			pgdialog.dismiss();
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setCancelable(true);
			alert.setMessage("Session Timeout");
			alert.setInverseBackgroundForced(true);
			alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(StudentBehavior.this,
							Login.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

				}
			});
			alert.show();
		}
	}

	/**
	 * One listener serves both buttons and dispatches on the clicked view's ID.
	 */
	View.OnClickListener handler = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.selectstu:
				showStudents();
				break;
			case R.id.term:
				showTerms();
				break;

			}
		}
	};

	/**
	 * Lists termNames and maps the chosen index to termIDs, saves the ID in the application
	 * object, updates the button text and reloads behavior. No progress dialog is shown for this
	 * reload, so the dismiss in behaviorController has no visible effect.
	 */
	public void showTerms() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Term");
		builder.setCancelable(true);

		builder.setItems(termNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int index) {

				selectedTermID = termIDs[index];
				MyApplication.setSelectedTermID(selectedTermID);
				if (selectedTermID != null) {
					term.setText(termNames[index]);
					new behaviorController(StudentBehavior.this).execute("");
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Updates the student's name, ID and school code both here and in the application object,
	 * retitles the action bar and reloads behavior. The term list is not fetched again, so the
	 * current selectedTermID is sent for the new student.
	 */
	public void showStudents() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Student");
		builder.setCancelable(true);

		builder.setItems(studentNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int index) {

				selectedStudentName = studentNames[index];
				selectedStudentID = studentIDs[index];

				if (selectedStudentID != null) {

					MyApplication.setSelectedStudentname(selectedStudentName);
					MyApplication.setSelectedStudentID(selectedStudentID);
					schoolCode = schools[index];
					MyApplication.setSelectedSchoolCode(schoolCode);
					actionBar.setTitle(Html.fromHtml("<font color='"
							+ topText + "'>" + selectedStudentName + "</font>"));
					new behaviorController(StudentBehavior.this).execute("");
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Sends the GetStudentBehavior request and collects the response body into page; onPostExecute
	 * sorts the body into error, success or network-failure handling by plain substring checks.
	 */
	public class behaviorController extends AsyncTask<String, Void, String> {

		private Context mContext;
		private String page = "";

		public behaviorController(Context context) {
			mContext = context;
		}

		@Override
		protected String doInBackground(String... args1) {

			// Spaces in the login time are replaced by %20 because the value goes straight into
			// the query string, so "a b" becomes "a%20b"; no other parameter is encoded.
			String currenttime = loginTime.replace(" ", "%20");

			// The host name is built from the district code, and the parameters follow in a fixed
			// order, each ending with & except the last.
			String http = "https://" + district
					+ ".client.portal.example/jsonwebservice/StudentData.ashx?";
			String uri1 = http + "Request=GetStudentBehavior&";
			String uri2 = uri1 + "DistrictCode=" + district + "&";
			String uri3 = uri2 + "StudentID=" + selectedStudentID + "&";
			String uri4 = uri3 + "TermID=" + selectedTermID + "&";
			String uri5 = uri4 + "UserID=" + userID + "&";
			String uri6 = uri5 + "UserType=" + userType + "&";
			String uri7 = uri6 + "SchoolCode=" + schoolCode + "&";
			String uri8 = uri7 + "UUID=" + uuID + "&";
			String uri9 = uri8 + "LoginTime=" + currenttime;

			try {
				URL url = new URL(uri9);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				// HttpURLConnection throws IOException here for error status codes as well as for
				// connection failures. In that case page keeps what was read so far, often empty,
				// and the result is passed through page rather than through the returned value.
				InputStream in = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						in));
				String line = br.readLine();
				while (line != null) {
					// readLine strips line breaks, so page is the body's lines joined with no
					// separators.
					page += line;
					line = br.readLine();
				}

				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before the branches so that it closes whatever the outcome.
			pgdialog.dismiss();
			// "Error" is checked first, so a body containing both words is handled as an error;
			// any occurrence of the text, even inside a record's own fields, sends the whole
			// response down this branch.
			if (page.contains("Error")) {
				// Clearing the old adapter keeps a failed reload from leaving the previous
				// student's or term's rows on screen.
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
				}
				AlertDialog.Builder alert = new AlertDialog.Builder(
						StudentBehavior.this);
				alert.setCancelable(true);
				JSONObject objstring = new JSONObject();
				try {
					objstring = new JSONObject(page);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				String message = "Server Error";

				// Only when the key text itself appears is the server's message read; otherwise, or
				// when the body is not JSON or lacks the key, a generic "Server Error" is shown.
				if (page.contains("Error Message")) {
					try {
						message = objstring.getString("Error Message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					message = "Server Error";
				}
				alert.setMessage(message);
				alert.setInverseBackgroundForced(true);
				alert.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alert.show();
			}

			else if (page.contains("Success")) {
				JSONObject objstring = new JSONObject();
				try {
					objstring = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					String message = objstring.getString("Success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Each Data1 element must have the keys Date, Event, Outcome, MeritValue,
				// MeritName, Comment, Sort and ReportedBy. getString throws for a missing key, so
				// the first incomplete record ends the loop and the records after it are dropped.
				behaviorList = new ArrayList<studentbehavior>();
				try {
					JSONArray jsonArray = objstring.getJSONArray("Data1");
					len = jsonArray.length();
					behaviorList = new ArrayList<studentbehavior>(len);
					for (int i = 0; i < len; i++) {
						jsonArray.getJSONObject(i).getString("Date");
						actionDate = jsonArray.getJSONObject(i).getString(
								"Date");
						jsonArray.getJSONObject(i).getString("Event");
						behavior = jsonArray.getJSONObject(i).getString(
								"Event");
						String outcome = jsonArray.getJSONObject(i)
						.getString("Outcome");
						outcome = jsonArray.getJSONObject(i).getString(
								"Outcome");
						jsonArray.getJSONObject(i).getString("MeritValue");
						String meritValue = jsonArray.getJSONObject(i).getString(
								"MeritValue");
						jsonArray.getJSONObject(i).getString("MeritName");
						String meritName = jsonArray.getJSONObject(i).getString(
								"MeritName");
						jsonArray.getJSONObject(i).getString("Comment");
						String comment = jsonArray.getJSONObject(i).getString(
								"Comment");
						jsonArray.getJSONObject(i).getString("Sort");
						String sort = jsonArray.getJSONObject(i).getString(
								"Sort");
						jsonArray.getJSONObject(i).getString("ReportedBy");
						String reportedBy = jsonArray.getJSONObject(i).getString(
								"ReportedBy");
						// Because the list grows in order, inserting at index i is the same as
						// appending.
						behaviorList.add(i, new studentbehavior(actionDate,
								behavior, outcome, meritValue,
								meritName, comment, sort, reportedBy));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Both fields are null only if no row has been parsed during this activity's life;
				// the dialog then finishes the activity when OK is pressed, while the adapter
				// below is still set.
				if(actionDate==null&&behavior==null){
					AlertDialog.Builder alert = new AlertDialog.Builder(
							StudentBehavior.this);
					alert.setCancelable(true);
					alert.setMessage("No behavior data available");
					alert.setInverseBackgroundForced(true);
					alert.setNeutralButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									finish();

								}
							});
					alert.show();
				}

				// The adapter is rebuilt on every success; if parsing Data1 failed, behaviorList
				// may be empty or keep partial rows, and ArrayAdapter is given that list as-is.
				adapter = new BehaviorAdapter(StudentBehavior.this,
						R.layout.behavioradapter, behaviorList);
				list.setAdapter(adapter);

			} else {
				// Covers bodies that contain neither word, including the empty page left by a
				// connection failure; this dialog only closes itself.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						StudentBehavior.this);
				builder.setCancelable(true);
				builder.setMessage("Network Error");
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		}
	}

	/**
	 * Builds one row per record with a short month name, the day and the event text; tapping a row
	 * opens BehaviorReport.
	 */
	public class BehaviorAdapter extends ArrayAdapter<studentbehavior> {
		@SuppressLint("SimpleDateFormat")
		private final SimpleDateFormat monstr = new SimpleDateFormat("MMM");
		private Context context;
		private ArrayList<studentbehavior> values;
		private String URL;

		public BehaviorAdapter(Context context, int resource,
				ArrayList<studentbehavior> objects) {
			super(context, resource, objects);
			this.context = context;
			values = objects;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; convertView is not reused.
			final View rowView = inflater.inflate(R.layout.behavioradapter,
					parent, false);

			String month = " ";

			TextView monthView = (TextView) rowView.findViewById(R.id.month);
			TextView dayView = (TextView) rowView.findViewById(R.id.day);
			TextView bhv = (TextView) rowView.findViewById(R.id.event);

			ColorChange.viewChange(rowView);
			// The Date string must have at least three parts separated by '-' with a numeric month
			// from 1 to 12 in the second part. For "yyyy-03-09", "03" parses to 3, getMonths()[2]
			// gives the third month's full name, parse and format reduce it to the three-letter
			// form, and "09" is shown as the day.
			if(values.get(position).getActionDate()!=null){
				String[] date = values.get(position).getActionDate().toString()
					.split("-");
			int monthNum = Integer.parseInt(date[1]);
			// Both DateFormatSymbols and monstr use the default locale, so the name produced here
			// is one monstr can parse; on ParseException the month text stays a single space.
			String monthName = new DateFormatSymbols().getMonths()[monthNum - 1];
			try {
				Date monDate = monstr.parse(monthName);
				month = monstr.format(monDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			monthView.setText(month);
			dayView.setText(date[2]);
			}
			// The event text is set only when present; otherwise the layout's own text stays.
			if(values.get(position).getBehavior()!=null){
			bhv.setText(values.get(position).getBehavior().toString());
			}
			// The record at this position is attached as the selectedObj extra of the intent that
			// opens BehaviorReport.
			rowView.setOnClickListener(new View.OnClickListener() {
				String textType;

				@Override
				public void onClick(View arg0) {

					Intent postIntent = new Intent(rowView.getContext(),
							BehaviorReport.class);
					postIntent.putExtra("URL", URL);
					postIntent.putExtra("Title", textType);
					postIntent.putExtra("selectedObj", values
							.get(position));
					context.startActivity(postIntent);

				}
			});

			return rowView;
		}

	}

	/**
	 * Sends GetTermList for the current district and student, fills the parallel termNames and
	 * termIDs arrays, picks the default term and then starts the first behavior load.
	 */
	public class getTerms extends AsyncTask<String, Void, String> {
		String page = "";
		private Context mContext;

		public getTerms(Context context) {
			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... comments) {
			String http = "https://" + district
					+ ".client.portal.example/jsonwebservice/StudentData.ashx?";
			String uri1 = http + "Request=GetTermList&";
			String uri2 = uri1 + "DistrictCode=" + district + "&";
			// Only the district code and student ID are sent; none of the session values used by
			// the behavior request are included.
			String uri3 = uri2 + "StudentID=" + selectedStudentID;
			try {
				URL url = new URL(uri3);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				InputStream in = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						in));
				String line = br.readLine();
				while (line != null) {
					page += line;
					line = br.readLine();
				}

				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			// On an error the progress dialog closes and the server's message, or "Server Error",
			// is shown; behavior is not loaded and the activity stays open.
			if (page.contains("Error")) {
				pgdialog.dismiss();
				AlertDialog.Builder alert = new AlertDialog.Builder(
						StudentBehavior.this);
				alert.setCancelable(true);
				JSONObject objstring = new JSONObject();
				try {
					objstring = new JSONObject(page);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				String message = "Server Error";
				try {
					// If the body was not valid JSON, objstring is still empty here and this call
					// throws JSONException, leaving the generic message.
					message = objstring.getString("Error Message");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				alert.setMessage(message);
				alert.setInverseBackgroundForced(true);
				alert.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alert.show();
			}

			else if (page.contains("Success")) {
				JSONObject objstring = new JSONObject();
				try {
					objstring = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					String message = objstring.getString("Success");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					JSONArray jsonArray = objstring.getJSONArray("Data1");
					len = jsonArray.length();

					// Both arrays are sized to Data1's length; if parsing stops part way, the
					// remaining slots stay null.
					termNames = new String[len];
					termIDs = new String[len];

					for (int i = 0; i < len; i++) {

						String term = jsonArray.getJSONObject(i)
								.getString("Name").toString();
						// Every element carries DefaultTermID, and each pass overwrites it, so the
						// last element's value is the one kept. With TermIDs 11, 12, 13 all
						// carrying DefaultTermID 12, the button shows term 12's name and 12
						// becomes the selected term.
						defaultTermID = jsonArray.getJSONObject(i)
								.getString("DefaultTermID").toString();
						// The year ID is also overwritten on each pass, so the last element's
						// value is what gets stored as the default year.
						selectedYearID=jsonArray.getJSONObject(i).getString(
										"YearID").toString();
						selectedTermID = jsonArray.getJSONObject(i).getString(
								"TermID").toString();

						// The button text changes only for the element whose TermID equals the
						// default; if none match, it keeps the layout's text.
						if (defaultTermID.equals(selectedTermID)) {
							StudentBehavior.this.term.setText(term);
						}
						termNames[i] = term;
						termIDs[i] = selectedTermID;
					}
					// selectedTermID took each element's TermID inside the loop, so it is reset
					// here to the default before it is stored and used for the behavior request.
					selectedTermID = defaultTermID;
					MyApplication.setDefaultTermID(defaultTermID);
					MyApplication.setSelectedTermID(selectedTermID);
					MyApplication.setDefaultYearID(selectedYearID);
					// Behavior is loaded only after the term list has arrived, because the
					// behavior request needs selectedTermID; a JSON failure above skips this call
					// and dismisses the progress dialog instead.
					new behaviorController(StudentBehavior.this).execute("");
				} catch (JSONException e1) {
					e1.printStackTrace();
					pgdialog.dismiss();
				}

			} else {
				// A response with neither word ends the load; pressing OK also finishes the
				// activity.
				pgdialog.dismiss();
				AlertDialog.Builder alert = new AlertDialog.Builder(
						StudentBehavior.this);
				alert.setCancelable(true);
				alert.setMessage("Please try later");
				alert.setInverseBackgroundForced(true);
				alert.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								finish();

							}
						});
				alert.show();
			}

		}
	}
	/**
	 * The Up button returns to StudentMain, and CLEAR_TOP removes the activities above an existing
	 * instance of it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent mainIntent = new Intent(this, StudentMain.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}


}
