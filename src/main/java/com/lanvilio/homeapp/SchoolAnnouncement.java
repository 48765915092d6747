/*
 * Shows the announcement list for the selected school. onCreate copies the session values kept in
 * MyApp, styles the action bar, shows a progress dialog and starts getAnnouncements. That task
 * fetches the response body on a worker thread into its own page field. Back on the UI thread it
 * dismisses the dialog, sorts the body by substring into error, list or unknown, and either shows
 * an alert or builds a SchoolAnnouncementArrayAdapter over schoolAnns. Tapping a row opens
 * AnnouncementItem with that row's announcement as an extra.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.project.schoolAnnouncement;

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

public class SchoolAnnouncement extends BaseActivity{
	/**
	 * Copied from MyApp in onCreate and read later by doInBackground on the worker thread, so they
	 * must be set before the task starts; the colour strings get a leading "#" so Color.parseColor
	 * and the HTML font tag accept them.
	 */
	private String district, username, password,userID,userType,schoolCode,districtWide,familyID,uuID,loginTime, topColor, topText, midColor, midText;
	ListView list;
	Button selectstudent;
	private int len;
	private MyApp MyApplication;
	SchoolAnnouncementArrayAdapter adapter;
	ProgressDialog pgdialog;
	/**
	 * Replaced by a new list on each response that contains "Success"; the adapter is built over
	 * this same list object.
	 */
	private ArrayList<schoolAnnouncement> schoolAnns = new ArrayList<schoolAnnouncement>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcement);
		ColorChange.viewColorChange((ViewGroup) findViewById(android.R.id.content));
		// Shown before the session check, so each branch of that check has to end with it
		// dismissed: the timeout branch does it directly, the other through onPostExecute.
		pgdialog = new ProgressDialog(this);
		pgdialog.setIndeterminate(true);
		pgdialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
		pgdialog.setMessage("Loading Please wait...");
		pgdialog.show();
		MyApplication = (MyApp) getApplication();
		// A null district code means the session in MyApp is gone, so the user is sent back to
		// Login instead of loading anything, and the progress dialog shown above is dismissed.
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
			topColor = "#"+MyApplication.getTopColor();
			topText = "#"+MyApplication.getTopText();
			midColor = "#"+MyApplication.getMidColor();
			midText = "#"+MyApplication.getMidText();

			actionBar = getSupportActionBar();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(topColor)));
			// The title colour comes from an HTML font tag carrying topText rather than from a
			// style.
			actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>School</font>"));
			list = (ListView) findViewById(R.id.listView1);
			selectstudent = (Button) findViewById(R.id.selectstu);
			selectstudent.setVisibility(Button.GONE);
			// The string argument is not read by doInBackground, which builds its URL from the
			// fields assigned above.
			new getAnnouncements(this).execute("");
		} else {
				pgdialog.dismiss();
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				builder1.setCancelable(true);
				builder1.setMessage("Session Timeout");
				builder1.setInverseBackgroundForced(true);
				builder1.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						Intent i = new Intent(SchoolAnnouncement.this, Login.class);
						// If Login is already in the task, CLEAR_TOP removes the activities above
						// it instead of stacking a second copy.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				});
				builder1.show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up navigation returns to SchoolMain, clearing any activities above it in the
				// task.
				Intent i = new Intent(SchoolAnnouncement.this, SchoolMain.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Inflates a new row for every position without reusing convertView; each row shows the title
	 * and loads the small-image value into its WebView as a URL.
	 */
	public class SchoolAnnouncementArrayAdapter extends ArrayAdapter<schoolAnnouncement> {
		private final Context context;
		private final ArrayList<schoolAnnouncement> values;

		public SchoolAnnouncementArrayAdapter(Context context,int id, ArrayList<schoolAnnouncement> values) {
			super(context,id, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public int getCount() {
			return values.size();
		}

		@Override
		public long getItemId(int position) {
			// IDs are positions, so they change whenever schoolAnns is rebuilt.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View rowView = inflater.inflate(R.layout.announcementarrayadapter,
					parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.label);
			WebView webView = (WebView)rowView.findViewById(R.id.webview);
                       	ColorChange.viewChange(rowView);
			textView.setText(values.get(position).getAnnouncementTitle().toString());
			webView.loadUrl(values.get(position).getAnnouncementImageSmall().toString());
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					Intent in = new Intent(rowView.getContext(),AnnouncementItem.class);
					// The cast throws ClassCastException on tap unless schoolAnnouncement
					// implements Serializable.
					in.putExtra("selectedObj",(Serializable) values.get(position));
					// context is the activity passed in onPostExecute, so starting from it needs
					// no new-task flag.
					context.startActivity(in);
				}
			});
			return rowView;
		}

	}
	/**
	 * The result travels through the page field rather than the return value: doInBackground
	 * returns an empty string and onPostExecute reads page.
	 */
	private class getAnnouncements extends AsyncTask<String, Void, String> {
		private Context mContext;
		/**
		 * Grows line by line in doInBackground.
		 */
		String page = "";

		public getAnnouncements(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... args) {
		// Only spaces are escaped, each becoming %20 (for example "a b" becomes "a%20b"); the
		// other values go into the query string as they are.
		String loggedTime = loginTime.replace(" ", "%20");
		String myurl = "https://" + district + ".client.schoolportal.example/parentswebjsonwebservice/SchoolData.ashx?"
				+ "Request=GetAnnouncements&" + "DistrictCode="+district+"&"+"UserID="+userID+"&"
				+ "UserType="+userType+"&"+"SchoolCode="+schoolCode+"&"+ "DistrictWide="+districtWide+"&"
				+ "FamilyID="+familyID+"&" + "UUID="+uuID+"&"+"LoginTime="+loggedTime;
			try {
				URL url = new URL(myurl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				InputStream in = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String line = reader.readLine();
				while (line != null) {
					// Lines are joined with no separator, so line breaks in the body are dropped.
					page += line;
					line = reader.readLine();
				}
				reader.close();
			} catch (IOException e) {
				// On failure page keeps whatever was read, possibly nothing; an empty body holds
				// neither "Error" nor "Success" and ends in the final Server Error alert.
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String results) {
			pgdialog.dismiss();
			// The checks go by substring, not by parsed JSON; a body holding "Success" is a list
			// even when an announcement text in it says "Error".
			if (page.contains("Error") && !page.contains("Success")) {
				// adapter stays null until a list response has been shown; clearing it empties the
				// rows of an earlier load.
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
				}
				AlertDialog.Builder builder1 = new AlertDialog.Builder(SchoolAnnouncement.this);
				builder1.setCancelable(true);
				// Starts as an empty object so jo is never null; if the body fails to parse,
				// getString below throws and s stays "Server Error".
				JSONObject jo = new JSONObject();
				try {
					jo = new JSONObject(page);
				} catch (JSONException e5) {
					e5.printStackTrace();
				}
				String s = "Server Error";
				// For a body like {"Error Message":"X"} the alert shows X; a body with "Error" but
				// no such key shows "Server Error".
				if(page.contains("Error Message")){
					try {
						s = jo.getString("Error Message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					s = "Server Error";
				}
				builder1.setMessage(s);
				builder1.setInverseBackgroundForced(true);
				builder1.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				builder1.show();

			} else if(page.contains("Success")){
				JSONObject jo = new JSONObject();
					try {
						jo = new JSONObject(page);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				try {
					// The value is discarded; the call only logs a stack trace when the key is
					// absent.
					jo.getString("Success");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					// A missing "Data1" or a missing field in any row jumps to the catch, leaving
					// schoolAnns with the rows read so far, or empty if the array itself was
					// missing.
					JSONArray data = jo.getJSONArray("Data1");
					len=data.length();
						// Pre-sized to the array length; the old list is dropped, not cleared.
						schoolAnns = new ArrayList<schoolAnnouncement>(len);
						for (int a = 0; a < len; a++) {
									// Each field looks Data1 up again from jo; getString also
									// turns non-string values such as numbers into text.
									String AnnouncementDetails = jo.getJSONArray("Data1").getJSONObject(a).getString("Announcement_Details").toString();
									String AnnouncementTitle = jo.getJSONArray("Data1").getJSONObject(a).getString("Announcement_Title").toString();
									String AnnouncementImage = jo.getJSONArray("Data1").getJSONObject(a).getString("Announcement_Image").toString();
									String AnnouncementSummary = jo.getJSONArray("Data1").getJSONObject(a).getString("Announcements_Summary").toString();
									String AnnouncementImageSmall = jo.getJSONArray("Data1").getJSONObject(a).getString("Announcement_Image_Small").toString();
									String AnnouncementBeginDate = jo.getJSONArray("Data1").getJSONObject(a).getString("BeginDate").toString();
									String AnnouncementEndDate = jo.getJSONArray("Data1").getJSONObject(a).getString("EndDate").toString();
									String AnnouncementID = jo.getJSONArray("Data1").getJSONObject(a).getString("AnnouncementID").toString();
									// Inserting at index a is the same as appending, since the
									// list starts empty and grows by one on each pass; the last
									// two constructor arguments are passed as null.
									schoolAnns.add(a, new schoolAnnouncement(AnnouncementDetails,
												AnnouncementTitle, AnnouncementImage, AnnouncementSummary,AnnouncementImageSmall,
												AnnouncementBeginDate, AnnouncementEndDate,AnnouncementID, null, null));
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Built even when schoolAnns is empty or only partly filled, so the list shows
				// exactly the rows parsed before any JSON failure.
				adapter = new SchoolAnnouncementArrayAdapter(SchoolAnnouncement.this,R.layout.announcementarrayadapter,schoolAnns);
				list.setAdapter(adapter);

		} else {
				// Reached when the body contains neither marker, including an empty body after a
				// failed read.
				AlertDialog.Builder builder1 = new AlertDialog.Builder(SchoolAnnouncement.this);
				builder1.setCancelable(true);
				builder1.setMessage("Server Error");
				builder1.setInverseBackgroundForced(true);
				builder1.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				builder1.show();
			  }
		}
	}

}
