/*
 * Shows a school-wide or class resources page in a web view, chosen by the "Type" extra. A null
 * district code in the app state counts as an expired session: a dialog then offers a way back to
 * Login and no page is loaded. The session values become the query string of a page on the
 * district's host. Up returns to SchoolMain or StudentMain, chosen by the same "Type" test.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.webkit.WebView;

public class Resources extends BaseActivity {
	String dcode;
	String scode;
	String uid;
	String utype;
	String dwide;
	String selectedStudentID;
	private MyApp MyApplication;
	private String URL;
	private String[] schools;
	private String selectedStudentName;
	/**
	 * Read from the "Type" extra in onCreate and tested again in onOptionsItemSelected to pick the
	 * Up target.
	 */
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resources);
		MyApplication = (MyApp) getApplication();
		// A null district code is treated as a timed-out session.
		if (MyApplication.getDcode() != null) {

			actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);

			WebView webview = (WebView) findViewById(R.id.webview);
			webview.getSettings().setJavaScriptEnabled(true);

			dcode = MyApplication.getDcode();
			scode = MyApplication.getSelectedSchoolCode();
			uid = MyApplication.getPersonID();
			utype = MyApplication.getLoginType();
			dwide = MyApplication.getDistrictwide();
			selectedStudentID = MyApplication.getSelectedStudentID();
			// A student login shows the student's own name; other logins show the selected
			// student's name.
			if(MyApplication.getLoginType().equals("Student")){
				selectedStudentName = MyApplication.getLoginPersonName();
			} else {
				selectedStudentName = MyApplication.getSelectedStudentname();
			}
			// Must be present; the equals call below throws on null.
			type = getIntent().getStringExtra("Type");


			// Any value other than "School" selects the class page.
			if (type.equals("School")){
				actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>School</font>"));
				// Session values are concatenated without URL encoding.
				URL = "https://" + dcode + ".client.lanvilio.com/LanviLio/Parentsweb/schoolresources-Home.cfm?districtcode="
						+ dcode + "&schoolcode=" + scode + "&districtwide="
						+ dwide + "&userid=" + uid + "&usertype=" + utype
						;
			} else {
				actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>" + selectedStudentName + "</font>"));
				// The class page also carries the selected student, with TermID and YearID fixed
				// at 0.
				URL = "https://" + dcode + ".client.lanvilio.com/LanviLio/Parentsweb/classresources-Home.cfm?districtcode="
						+ dcode + "&schoolcode=" + scode
						+ "&districtwide=" + dwide + "&userid=" + uid
						+ "&usertype=" + utype + "&StudentID=" + selectedStudentID + "&TermID=0&YearID=0";
			}


			webview.loadUrl(URL);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					Resources.this);
			// Being cancelable, the dialog can be dismissed with Back, which leaves this empty
			// screen open without going to Login.
			builder.setCancelable(true);
			builder.setMessage("Session Timeout");
			builder.setInverseBackgroundForced(true);
			builder.setNeutralButton("Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							Intent intent = new Intent(Resources.this,
									Login.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					});
			builder.show();

		}

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		int id = item.getItemId();
		switch (id) {
		// The action bar's Up button.
		case android.R.id.home:

	        // The same test as in onCreate, so Up returns to the section matching the page shown.
	        if (type.equals("School")){
	        	intent = new Intent(Resources.this, SchoolMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else {
				intent = new Intent(Resources.this, StudentMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			return true;

		default:
			// Items other than Up are left to BaseActivity.
			return super.onOptionsItemSelected(item);
		}
	}

}
