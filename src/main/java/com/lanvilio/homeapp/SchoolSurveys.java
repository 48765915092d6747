/*
 * Lists the school surveys available to the signed-in user. onCreate shows a progress dialog and
 * checks that the application object holds a district code. If it does, onCreate copies the
 * session values into fields and starts getSurveys; if not, it offers a way back to Login.
 * getSurveys reads the JSON body on a background thread, then on the UI thread dismisses the
 * progress dialog and shows either an error dialog or the list through SchSurveyArrayAdapter.
 * Tapping a row opens SchoolSurveysView with that survey.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.lanvilio.project.SchSurveys;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolSurveys extends BaseActivity {

	private String username;
	private String password;
	private String userID;
	private String userType;
	private String schoolCode;
	private String districtWide;
	private String familyID;
	private int len;
	private String uuID;
	private String loginTime;
	private String version;
	/**
	 * Replaced by a new list on each successful load. Each adapter keeps the list it was built
	 * with.
	 */
	public ArrayList<SchSurveys> schsurveys = new ArrayList<SchSurveys>();
	public SchSurveyArrayAdapter adapter;
	ListView list;
	Button selectstudent;
	ProgressDialog pgdialog;

	/**
	 * date, title, surveyID, classID and hashCode hold the values of the last survey entry parsed.
	 * onPostExecute treats date and title both being null as the sign that no survey was read.
	 */
	public String date;

	public String title;

	public String surveyID;

	public String classID;

	public String hashCode;

	private String district;

	/**
	 * Assigned in onCreate from getApplication() and read for every session value.
	 */
	private MyApp MyApplication;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolsurveys);

		ViewGroup view = (ViewGroup) findViewById(android.R.id.content);
		ColorChange.viewColorChange(view);

		pgdialog = new ProgressDialog(SchoolSurveys.this);
		pgdialog.setIndeterminate(true);
		pgdialog.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.custom_progressbar));
		pgdialog.setMessage("Loading Please wait...");
		// The progress dialog is shown before the data is loaded and dismissed in onPostExecute,
		// or in the else branch of onCreate, where no task runs.
		pgdialog.show();

		MyApplication = ((MyApp) this.getApplication());
		// Without a district code no request can be built, since it forms the host. The else
		// branch offers the login screen instead.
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
			version = MyApplication.getVersion();

			actionBar = getSupportActionBar();
			// The home icon is hidden and the Up arrow is shown, so tapping the arrow reaches
			// onOptionsItemSelected as android.R.id.home.
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(Html.fromHtml("<font color='" + topText
					+ "'>School</font>"));

			list = (ListView) findViewById(R.id.listView1);
			
			// The empty argument is never read, because doInBackground builds its request from
			// fields.
			new getSurveys(SchoolSurveys.this).execute("");

			

		} else {
			pgdialog.dismiss();
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					SchoolSurveys.this);
			alertDialogBuilder.setCancelable(true);

			alertDialogBuilder
					.setMessage("Please try later");

			alertDialogBuilder.setInverseBackgroundForced(true);

			alertDialogBuilder.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent myIntent = new Intent(SchoolSurveys.this,
									Login.class);
							// CLEAR_TOP returns to a Login already in the back stack and removes
							// the activities above it. This activity is not finished here.
							myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(myIntent);

						}
					});
			alertDialogBuilder.show();
		}
	}


	private class getSurveys extends AsyncTask<String, Void, String> {

		private Context mContext;
		/**
		 * Filled on the background thread and read by onPostExecute, which ignores the task's
		 * return value.
		 */
		String page = "";

		public getSurveys(Context context) {
			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			// Only spaces are escaped, so a login time "12:00 PM" is sent as "12:00%20PM".
			String encodedLoginTime = loginTime.replace(" ", "%20");
			// The district code appears twice, as the first label of the host and as the
			// DistrictCode parameter.
			String GetUrl = "https://" + district + ".client.parentportal.example/parentswebjsonwebservice/SchoolData.ashx?";
			GetUrl += "Request=GetSurveys&";
			GetUrl += "DistrictCode=" + district + "&";
			GetUrl += "UserID=" + userID + "&";
			GetUrl += "UserType=" + userType + "&";
			GetUrl += "SchoolCode=" + schoolCode + "&";
			GetUrl += "DistrictWide=" + districtWide + "&";
			GetUrl += "FamilyID=" + familyID + "&";
			GetUrl += "UUID=" + uuID + "&";
			GetUrl += "LoginTime=" + encodedLoginTime + "&";
			GetUrl += "Version=" + version;

			try {
				URL getUrl = new URL(GetUrl);

				HttpURLConnection httpconn = (HttpURLConnection) getUrl
						.openConnection();

				// Reading the stream makes the request. An HTTP error status or a network failure
				// throws an IOException, which is caught below with page left as read so far.
				InputStream is = httpconn.getInputStream();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));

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

			// Dismissed before the branches, so the progress dialog closes whichever result is
			// shown.
			pgdialog.dismiss();

			JSONObject jsnobject = new JSONObject();

			// A body holding "Success" is a list even when a survey title in it says "Error".
			// An empty page after an IOException goes to the final "Server Error" branch.
			if (page.contains("Error") && !page.contains("Success")) {

				// Clears surveys from an earlier load in this activity, so they are not left
				// showing behind the error dialog.
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
				}

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						SchoolSurveys.this);
				alertDialogBuilder.setCancelable(true);
				try {
					jsnobject = new JSONObject(page);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String msg = "Server Error";
				// Checks the text for the key before reading it, so a body with "Error" but no
				// message shows a generic text instead.
				if(page.contains("Error Message")){
				try {
					msg = jsnobject.getString("Error Message");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				} else {
					msg = "Server Error";
				}

				alertDialogBuilder.setMessage(msg);

				alertDialogBuilder.setInverseBackgroundForced(true);

				alertDialogBuilder.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {

							// Only closes the dialog; the activity stays open.
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialogBuilder.show();
			} else if (page.contains("Success")) {

				try {
					jsnobject = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {

					jsnobject.getString("Success");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				try {

					/* Creates a array from data */
					JSONArray jsnArray = new JSONArray();
					// A missing "Data1" throws here, skips the loop and leaves schsurveys as it
					// was before this load.
					jsnArray = jsnobject.getJSONArray("Data1");

					len = jsnArray.length();
					schsurveys = new ArrayList<SchSurveys>(len);

					// Each entry needs the keys Date, Title, surveyID, ClassID and HashCode, with
					// the case shown. The first missing key throws, ends the loop and keeps the
					// surveys read before it.
					for (int i = 0; i < len; i++) {

						date = jsnArray.getJSONObject(i).getString("Date")
								.toString();
						title = jsnArray.getJSONObject(i).getString("Title")
								.toString();
						surveyID = jsnArray.getJSONObject(i)
								.getString("surveyID").toString();
						classID = jsnArray.getJSONObject(i).getString("ClassID")
								.toString();
						hashCode = jsnArray.getJSONObject(i)
								.getString("HashCode").toString();

						// Inserting at index i, which equals the current size, appends the survey,
						// so list order follows the order of the JSON array.
						schsurveys.add(i, new SchSurveys(date, title, surveyID,
								classID, hashCode));

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Both values stay null only when no entry was read, for example when the array is
				// empty or the first entry fails. The adapter is still set after the dialog, and
				// with an empty list if "Data1" was missing.
				if (date == null && title == null) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							SchoolSurveys.this);
					alertDialogBuilder.setCancelable(true);

					alertDialogBuilder.setMessage("No survey available");

					alertDialogBuilder.setInverseBackgroundForced(true);

					alertDialogBuilder.setNeutralButton("Ok",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									// Confirming that no surveys are available closes the screen.
									SchoolSurveys.this.finish();

								}
							});
					alertDialogBuilder.show();
				}
				adapter = new SchSurveyArrayAdapter(SchoolSurveys.this,
						R.layout.schsurveyarrayadapter, schsurveys);

				// Setting a new adapter replaces any list shown before. Rows read before a parse
				// failure are still shown.
				list.setAdapter(adapter);

			} else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						SchoolSurveys.this);
				alertDialogBuilder.setCancelable(true);

				alertDialogBuilder.setMessage("Server Error");

				alertDialogBuilder.setInverseBackgroundForced(true);

				alertDialogBuilder.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {

							// Unlike the no-survey dialog, this one only closes and leaves the
							// activity open.
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialogBuilder.show();
			}
		}

	}

	/**
	 * Builds a fresh row on each call from the survey at that position and shows its title and
	 * date.
	 */
	public class SchSurveyArrayAdapter extends ArrayAdapter<SchSurveys> {
		private final Context context;
		private final ArrayList<SchSurveys> values;

		public SchSurveyArrayAdapter(Context context, int textViewResourceId,
				ArrayList<SchSurveys> values) {
			super(context, textViewResourceId, values);
			this.context = context;
			this.values = values;

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// convertView is ignored, so a new row is inflated every time the list asks for one.
			final View rowView = inflater.inflate(R.layout.schsurveyarrayadapter, parent,
					false);

			TextView title = (TextView) rowView.findViewById(R.id.title);
			TextView date = (TextView) rowView.findViewById(R.id.date);

			ColorChange.viewChange(rowView);

			title.setText(values.get(position).getTitle().toString());
			date.setText(values.get(position).getDate().toString());

			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {

					Intent intent = new Intent(rowView.getContext(),
							SchoolSurveysView.class);
					// The cast requires SchSurveys to implement Serializable; otherwise the tap
					// throws ClassCastException.
					intent.putExtra("selectedObj", (Serializable) (values
							.get(position)));
					context.startActivity(intent);

				}

			});

			return rowView;
		}

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// CLEAR_TOP returns to a SchoolMain already in the back stack and closes the
			// activities above it, instead of stacking a new one.
			Intent myIntent = new Intent(SchoolSurveys.this, SchoolMain.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

}
