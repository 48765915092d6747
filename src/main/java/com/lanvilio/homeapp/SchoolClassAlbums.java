/*
 * Shows three rows, for school photos, classroom photos and all photos, and opens
 * SchoolPhotoGallery with a "type" extra of "school", "classes" or "all" for the row tapped.
 * onCreate checks the MyApp session first: with no district code it offers only a return to Login,
 * otherwise it copies session values, labels the rows and attaches the shared handler. The options
 * menu routes to the app's main sections and checks a permission flag before opening FACTS
 * Accounting.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public class SchoolClassAlbums extends BaseActivity {
	private final int PICKER = 1;
	private String termID, yearID, group, personName, staffID, studentID;
	private ImageView picView;
	private Gallery picGallery;
	private int currentPic = 0;
	private TextView head, button1, button2, button3;
	private TableRow tableRow1,tableRow2,tableRow3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolclassalbums);
		ColorChange.viewColorChange((ViewGroup) findViewById(android.R.id.content));
		MyApplication = (MyApp) getApplication();
		if (MyApplication.getDcode() != null) {
			district = MyApplication.getDcode();
			userID = MyApplication.getPersonID();
			userType = MyApplication.getLoginType();
			schoolCode = MyApplication.getSelectedSchoolCode();
			districtWide = MyApplication.getDistrictwide();
			familyID = MyApplication.getSelectedFamilyID();
			uuID = MyApplication.getUUID();
			loginTime = MyApplication.getCurrenttime();
			actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>School</font>"));
			button1 = (TextView) findViewById(R.id.button1);
			button1.setText("School Photos");
			button2 = (TextView) findViewById(R.id.button2);
			button2.setText("Classroom Photos");
			button3 = (TextView) findViewById(R.id.button3);
			button3.setText("All Photos");
			// The dialog is shown without returning, so the rows below are still wired; the
			// activity closes only when OK is tapped.
			if (MyApplication.getLoginType() == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SchoolClassAlbums.this);
				builder.setCancelable(true);
				builder.setTitle("Login");
				builder.setMessage("Error: No enrolled student found. Please contact your school for assistance.");
				builder.setInverseBackgroundForced(true);
				builder.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// finish() drops this screen rather than sending the user to Login
								// as the timeout branch does.
								SchoolClassAlbums.this.finish();
							}
						});
				builder.show();
			}
			// All three rows share one listener, which tells them apart by view ID.
			tableRow1 = (TableRow)findViewById(R.id.tableRow1);
			tableRow1.setOnClickListener(handler);
			tableRow2 = (TableRow)findViewById(R.id.tableRow2);
			tableRow2.setOnClickListener(handler);
			tableRow3 = (TableRow)findViewById(R.id.tableRow3);
			tableRow3.setOnClickListener(handler);
		} else {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						SchoolClassAlbums.this);
				builder1.setCancelable(true);
				builder1.setMessage("Session Timeout");
				builder1.setInverseBackgroundForced(true);
				builder1.setNeutralButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								Intent i = new Intent(SchoolClassAlbums.this,
										Login.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								SchoolClassAlbums.this.startActivity(i);
							}
						});
				builder1.show();
		}
	}
	
	/**
	 * Field initializers run when the activity is constructed, before onCreate, so handler is
	 * already set when the rows register it.
	 */
	View.OnClickListener handler = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent in;
			// An ID other than the three rows matches no case, and nothing happens.
			switch (v.getId()) {
				case R.id.tableRow1:
					in = new Intent(SchoolClassAlbums.this,SchoolPhotoGallery.class);
					in.putExtra("type", "school");
					startActivity(in);
					break;
				case R.id.tableRow2:
					in = new Intent(SchoolClassAlbums.this,SchoolPhotoGallery.class);
					in.putExtra("type", "classes");
					startActivity(in);
					break;
				case R.id.tableRow3:
					in = new Intent(SchoolClassAlbums.this,SchoolPhotoGallery.class);
					in.putExtra("type", "all");
					startActivity(in);
					break;
			}
					
		}		
	};

	/**
	 * Every branch returns true, including the default, so each item counts as handled and the
	 * superclass never receives it.
	 */
	public boolean onOptionsItemSelected(MenuItem item0) {
		switch (item0.getItemId()) {
			case android.R.id.home:
				// Home and the school item both lead to SchoolMain.
				Intent i1 = new Intent(SchoolClassAlbums.this, SchoolMain.class);
				i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i1);
				return true;
			case R.id.school:
				Intent i = new Intent(SchoolClassAlbums.this, SchoolMain.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				return true;
			case R.id.student:
				Intent i2 = new Intent(SchoolClassAlbums.this, StudentMain.class);
				i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i2);
				return true;
			case R.id.settings:
				Intent i3 = new Intent(SchoolClassAlbums.this, Settings.class);
				i3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i3);
				return true;
			case R.id.family:
				Intent i4 = new Intent(SchoolClassAlbums.this, FamilyMain.class);
				i4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i4);
				return true;
			case R.id.facts:
				// Calling equals on the literal means a null value counts as no access instead of
				// throwing; only the exact string "1" opens FactsAccounting.
				if ((permissions == null)|| (!"1".equals(permissions.get("pw_facts_accounting")))) {
					Toast t = Toast.makeText(this,"FACTS Accounting not accessible",Toast.LENGTH_LONG);
					t.show();
				} else {
					Intent factsIntent = new Intent(SchoolClassAlbums.this, FactsAccounting.class);
					factsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(factsIntent);
				}
				return true;
			default:
				return true;
		}
	}
}
