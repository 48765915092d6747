/*
 * Shows the members of the signed-in family in a list, after checking that a district code and a
 * login type are set. onCreate styles the screen, shows a progress dialog, then starts two
 * background tasks. The first fetches the family profile JSON and fills the ListView through
 * FamilyHomeArrayAdapter. The second checks subscription expiry and, on an error reply, clears the
 * saved login preferences once the user confirms. Each task gathers the reply into its own page
 * field off the UI thread, then branches in onPostExecute on whether that text contains "Error" or
 * "Success". Tapping a row opens FamilyDetails with that member, and the up arrow returns to
 * FamilyMain.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilio.project.FamilyMember;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class FamilyProfile extends BaseActivity {
	/**
	 * Each colour string is built in onCreate by putting "#" in front of the stored value so
	 * Color.parseColor can read it; only topColor is applied here. currentDate holds today's date
	 * as yyyy-MM-dd and is sent by the subscription check.
	 */
	private String currentDate, topColor, topText, midColor, midText;
	/**
	 * Replaced by a new list each time the profile reply is parsed, and that new list is the one
	 * handed to the adapter.
	 */
	private ArrayList<FamilyMember> familyMembers = new ArrayList<FamilyMember>();
	private ListView list;
	private Button paynow;
	/**
	 * Shown in onCreate before the tasks start, and dismissed only by the profile task's
	 * onPostExecute.
	 */
	private ProgressDialog pgdialog;
	
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.familyprofile);
		ViewGroup viewGroup = (ViewGroup)findViewById(android.R.id.content);
		ColorChange.viewColorChange(viewGroup);
		// A null district code is treated as an expired session: nothing is loaded, and the only
		// way on is the dialog's button, which opens Login with FLAG_ACTIVITY_CLEAR_TOP.
		if(MyApplication.getDcode()!=null){
		// Locale.US keeps the formatted date in ASCII digits whatever the device locale, since the
		// value goes straight into a query string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Date d = new Date();
		currentDate = sdf.format(d);
		topColor="#"+MyApplication.getTopColor();
		topText="#"+MyApplication.getTopText();
		midColor="#"+MyApplication.getMidColor();
		midText="#"+MyApplication.getMidText();
		actionBar = getSupportActionBar();
	    actionBar.setDisplayShowHomeEnabled(false);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setDisplayShowHomeEnabled(false);
		// Color.parseColor throws IllegalArgumentException if "#" plus the stored value is not a
		// valid colour.
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(topColor)));
		list = (ListView)findViewById(R.id.listView1);
		// With no login type the activity is finished at once, and the dialog shown just before is
		// not waited for; nothing else is started.
		if(MyApplication.getLoginType()== null){
				AlertDialog.Builder builder = new AlertDialog.Builder(FamilyProfile.this);
				builder.setMessage("Not allowed to view")
				       .setCancelable(false)
				       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				           @SuppressWarnings("unused")
							@Override
						public void onClick(DialogInterface dialog, int which) {
				           }
				       });
				AlertDialog alert11 = builder.create();
				alert11.show();
				finish();
				return;
		}
		pgdialog = new ProgressDialog(FamilyProfile.this);
		pgdialog.setIndeterminate(true);
		pgdialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
		pgdialog.setMessage("Loading Please wait...");
		pgdialog.show();
		// The two tasks are independent: each shows its own dialogs, and the subscription check
		// never touches pgdialog.
		new familyDetailsController(FamilyProfile.this).execute("");
		new chkSubscription().execute("");
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(FamilyProfile.this);
			builder.setCancelable(true);
			builder.setMessage("Session Timeout");
			builder.setInverseBackgroundForced(true);
			builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 dialog.dismiss();
					 Intent i = new Intent(FamilyProfile.this, Login.class);
					 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					FamilyProfile.this.startActivity(i);
				}
			});
			builder.show();
				
		}
	}
     /**
      * The up arrow enabled in onCreate opens FamilyMain with FLAG_ACTIVITY_CLEAR_TOP, so if
      * FamilyMain is already in the task, the activities above it are closed.
      */
     @Override
     public boolean onOptionsItemSelected(MenuItem item) 
     {
       switch (item.getItemId()) 
       {
       case android.R.id.home:
		Intent i = new Intent(FamilyProfile.this, FamilyMain.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
         return true;
         default:
             return super.onOptionsItemSelected(item);
       }
     }
	private void setView(int len) {
	}
	
	/**
	 * Fetches the family profile over HTTPS and turns the reply into the member list. The body is
	 * kept in the page field rather than returned, so onPostExecute reads that field and ignores
	 * its result argument.
	 */
	public class familyDetailsController extends AsyncTask<String, Void, String> {
		private String page = "";
		private Context mContext;

		public familyDetailsController(Context con) {
			this.mContext = con;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Only spaces in the login time are escaped, so "a b" becomes "a%20b"; every other
			// query value is appended exactly as it is.
			String encodedLoginTime = loginTime.replace(" ", "%20");
			String url_select = "https://" + district + ".client.lanvilio.com/parentswebjsonwebservice/FamilyData.ashx?";
		    url_select = url_select+"Request=getfamilyprofile&";
			url_select = url_select+"DistrictCode=" + district + "&";
			url_select = url_select+"UserID=" + userID + "&";
			url_select = url_select+"UserType=" + userType + "&";
			url_select = url_select+"SchoolCode=" + schoolCode + "&";
			url_select = url_select+"FamilyID=" + familyID + "&";
			url_select = url_select+"UUID=" + uuID + "&";
			url_select = url_select+"LoginTime=" + encodedLoginTime;
			try {
				URL url = new URL(url_select);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				InputStream is = con.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				// readLine strips the line breaks, so the body is joined into one string. On an
				// IOException, page keeps whatever was read before the failure, which may be
				// nothing.
				String line = reader.readLine();
				while (line != null) {
					page = page + line;
					line = reader.readLine();
				}
				reader.close();
			}

			catch (IOException e) {
				e.printStackTrace();
			}
			// The return value carries nothing; the reply reaches onPostExecute only through page.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			pgdialog.dismiss();
			// "Error" is tested before "Success", so a body containing both words takes the error
			// branch. The test is on raw text, before any JSON parsing.
			if (page.contains("Error")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FamilyProfile.this);
				builder.setCancelable(true);
				String errorval = "Network Error";
				JSONObject jobject = new JSONObject();
				try {
					jobject = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// If the body contains "Error" but is not valid JSON, jobject stays empty here
					// and this call throws a JSONException, leaving "Network Error".
					errorval = jobject.getString("Error Message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				builder.setMessage(errorval);
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				builder.show();
			} else if (page.contains("Success")) {
				// If the body does not parse, jobject stays an empty object, so the getJSONArray
				// call below throws and the adapter is given an empty list.
				JSONObject jobject = new JSONObject();
				try {
					jobject = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String successval;
				try {
					successval = jobject.getString("Success");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Every member must carry all eight keys. getString throws for a missing key, and
				// the catch then ends the loop at that member.
				JSONArray jarray = null;
				try {
					jarray = jobject.getJSONArray("Data1");
					len = jarray.length();
					// The list is sized to the array length, and add(i, …) appends because i
					// always equals the list's current size.
					familyMembers = new ArrayList<FamilyMember>(len);
					for (int i = 0; i < len; i++) {
						String name = jarray.getJSONObject(i).getString("Name").toString();
						String type = jarray.getJSONObject(i).getString("Type").toString();
						String photo = jarray.getJSONObject(i).getString("Photo").toString();
						String phone1 = jarray.getJSONObject(i).getString("Phone1").toString();
						String phone2 = jarray.getJSONObject(i).getString("Phone2").toString();
						String phone3 = jarray.getJSONObject(i).getString("Phone3").toString();
						String address = jarray.getJSONObject(i).getString("Address").toString();
						String email = jarray.getJSONObject(i).getString("Email").toString();
						// The FamilyMember constructor takes photo after the three phone numbers,
						// not in the order the fields are read above.
						familyMembers.add(i, new FamilyMember(name, type, phone1, phone2, phone3, photo, address, email));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// familyMembers is only assigned inside the try, so a missing "Data1" array leaves
				// it empty, or holding the members parsed before the failing one.
				list.setAdapter(new FamilyHomeArrayAdapter(FamilyProfile.this, R.layout.familyhomearrayadapter, familyMembers));
			}

			else {
				// Reached when the body contains neither keyword, including an empty body after a
				// failed connection. Pressing OK closes the dialog and finishes the activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FamilyProfile.this);
				builder.setCancelable(true);
				builder.setMessage("Network Error");
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								finish(); 
							}
						});
				builder.show();
			}
		}
	}
	
	
	/**
	 * Asks the login service whether the family's subscription has expired, sending currentDate
	 * along with empty UserName and Password values. Only a reply containing "Error" or neither
	 * keyword leads to a dialog; a success reply is parsed and then nothing more happens.
	 */
	private class chkSubscription extends AsyncTask<String, Void, String> {
		String page = "";
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... arg0) {
			// Unlike the profile request, this one reads the district code, family ID and login
			// type from MyApplication getters at run time.
			String url_select = "https://" + MyApplication.getDcode()
					+ ".client.lanvilio.com/parentswebjsonwebservice/Login.ashx?";
			url_select = url_select + "Request=checksubscriptionexpiry&";
			url_select = url_select + "FamilyID=" + MyApplication.getSelectedFamilyID() + "&";
			url_select = url_select + "UserType=" + MyApplication.getLoginType() + "&";
			url_select = url_select + "UserName=&";
			url_select = url_select + "Password=&";
			url_select = url_select + "DistrictCode=" + MyApplication.getDcode() + "&";
			url_select = url_select+"Currentdate=" + currentDate;
			try {
				URL url = new URL(url_select);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				InputStream is = con.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				String line = reader.readLine();
				while (line != null) {
					page = page + line;
					line = reader.readLine();
				}
				reader.close();
			}

			catch (IOException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			if (page.contains("Error")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FamilyProfile.this);
				builder.setCancelable(true);
				String errorval = null;
				JSONObject jobject = null;
				try {
					jobject = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					errorval = jobject.getString("Error Message");
					// The service's code "new" is replaced by a purchase prompt; any other error
					// message is shown as the service sent it.
					if(errorval.equals("new")){
						errorval= "Please purchase LanviLio Home app from Login View";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				builder.setMessage(errorval);
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// commit() writes the four blanked keys synchronously, so the
								// saved login is cleared before this handler returns. The activity
								// itself stays open.
								arg0.dismiss();
								SharedPreferences sp;
								SharedPreferences.Editor spe;
								
								sp = getSharedPreferences("LANVILIO_HOME",MODE_PRIVATE);
								spe = sp.edit();
								spe.putString("username", "");
								spe.putString("password", "");
								spe.putString("district", "");
								spe.putString("family", "");
								spe.commit();
							}
						});
				builder.show();
			} else if (page.contains("Success")) {
				JSONObject jobject = null;
				try {
					jobject = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String successval;
				try {
					successval = jobject.getString("Success");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FamilyProfile.this);
				builder.setCancelable(true);
				builder.setMessage("Network Error");
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								finish(); 
							}
						});
				builder.show();
			}
		}
	}

	
	/**
	 * Requests the family accounting balance with the same query parameters as the profile
	 * request; only the Request value differs. The constructor ignores its argument.
	 */
	public class FamilyBalanceViewController extends AsyncTask<String, Void, String> {
		private String page = "";

		public FamilyBalanceViewController(FamilyProfile profile) {
		}

		@Override
		protected String doInBackground(String... arg0) {
			String encodedLoginTime = loginTime.replace(" ", "%20");
			String url_select = "https://" + district + ".client.lanvilio.com/parentswebjsonwebservice/FamilyData.ashx?";
			url_select = url_select+"Request=GetFamilyAccountingBalance&";
			url_select = url_select+"DistrictCode=" + district + "&";
			url_select = url_select+"UserID=" + userID + "&";
			url_select = url_select+"UserType=" + userType + "&";
			url_select = url_select+"SchoolCode=" + schoolCode + "&";
			url_select = url_select+"FamilyID=" + familyID + "&";
			url_select = url_select+"UUID=" + uuID + "&";
			url_select = url_select+"LoginTime=" + encodedLoginTime;
			try {
				URL url = new URL(url_select);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				InputStream is = con.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				String line = reader.readLine();
				while (line != null) {
					page = page + line;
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
			if (page.contains("Error")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FamilyProfile.this);
				builder.setCancelable(true);
				String errorval = "Network Error";
				JSONObject jobject = new JSONObject();
				try {
					jobject = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Here the key is looked for in the raw text first, so an error body without
				// "Error Message" goes straight to "Network Error" without calling getString.
				if (page.contains("Error Message")) {
					try {
						errorval = jobject.getString("Error Message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					errorval = "Network Error";
				}
				builder.setMessage(errorval);
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				builder.show();
			} else if (page.contains("Success")) {
				JSONObject jobject = new JSONObject();
				try {
					jobject = new JSONObject(page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String successval;
				try {
					successval = jobject.getString("Success");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				JSONArray jarray = null;
				try {
					jarray = jobject.getJSONArray("Data1");
					// len is shared with the profile task, which sets it to the member count; here
					// it becomes the index of the last entry. An empty array gives -1, and the
					// resulting getJSONObject(-1) throws a JSONException that the catch below
					// handles.
					len = jarray.length() - 1;
					// The last entry's amount is read but not shown anywhere.
					if(jarray.getJSONObject(len).getString("amount") != null || !jarray.getJSONObject(len).getString("amount").isEmpty() || !jarray.getJSONObject(len).getString("amount").toString().equals(null)) {
						String bal = jarray.getJSONObject(len).getString("amount").toString();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Builds one row per member showing its name and type, and opens FamilyDetails when the row is
	 * tapped. values is the same list passed to the superclass, so get(position) lines up with the
	 * adapter's count.
	 */
	public class FamilyHomeArrayAdapter extends ArrayAdapter<FamilyMember> {
		private final Context context;
		private final ArrayList<FamilyMember> values;

		public FamilyHomeArrayAdapter(Context context, int textViewResourceId, ArrayList<FamilyMember> values) {
			super(context, textViewResourceId, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// convertView is not reused; each call inflates a fresh row, and
			// ColorChange.viewChange then styles it.
			final View rowView = inflater.inflate(R.layout.familyhomearrayadapter,parent, false);
			final TextView nametxt = (TextView) rowView.findViewById(R.id.name);
			ColorChange.viewChange(rowView);
			// When the list comes from the profile task, the name and type come from getString,
			// which never returns null.
			nametxt.setText(values.get(position).getName().toString());
			final TextView typetxt = (TextView) rowView.findViewById(R.id.type);
			typetxt.setText(values.get(position).getType().toString());
			// position is final, so each row's listener opens the member that row was built for,
			// even after the list scrolls.
			rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(rowView.getContext(), FamilyDetails.class);
					// The member is passed as a Serializable extra, so FamilyMember must implement
					// Serializable.
					i.putExtra("selectedObj", values.get(position));
					context.startActivity(i);
				}
			});

			return rowView;
		}
	}
	
}
