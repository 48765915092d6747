/*
 * Shows one staff member's directory entry, passed in the intent as "selectedObj": name and title,
 * work phone, extension, email, up to three school names and a photo fetched in the background.
 * Taps on the phone row, the email row and the import button all go to one shared listener, which
 * dials, opens a mail app or writes a new device contact from the values on screen. The screen is
 * only built while MyApplication.getDcode() is non-null; otherwise a session timeout dialog sends
 * the user back to Login.
 */
package com.lanvilio.homeapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.lanvilio.project.schoolDirectory;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class SchoolDirectory extends BaseActivity {
	schoolDirectory school;
	TableRow t2, t4,t6,t7;
	TextView name, work, school1,school2,school3, ext, email;
	String title;
	/**
	 * Written by the background photo task and read in its onPostExecute; it stays null if the
	 * download or decoding fails.
	 */
	Drawable drawable;
	ImageView img;
	String[] schs;
	int len;
	Button importContact;
	/**
	 * Request code that tags the CALL_PHONE permission request made from the phone row.
	 */
	private static final int REQUEST_CODE_REQUEST_PHONE_PERMISSION = 42;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schooldirectory);

		ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
		ColorChange.viewColorChange(vg);
		// A null district code is treated as an expired session: none of the views below are set
		// up, and only the timeout dialog is shown.
		if (MyApplication.getDcode()!=null) {

		// Every value shown below comes from this object, so the caller must pass it under
		// "selectedObj".
		school = (schoolDirectory) getIntent().getSerializableExtra("selectedObj");

		img = (ImageView) findViewById(R.id.img2);
		importContact = (Button)findViewById(R.id.imp);

		// Starts the photo download; the task reads school and img, and both are already set at
		// this point. The empty string argument is ignored because the task takes its URL from
		// school.
		new LoadImageFromWebOperations().execute("");
		t2 = (TableRow) findViewById(R.id.Row2);
		t4 = (TableRow) findViewById(R.id.Row4);

		t2.setOnClickListener(handler);
		t4.setOnClickListener(handler);
		importContact.setOnClickListener(handler);
		
		t6 = (TableRow) findViewById(R.id.Row6);
		t7 = (TableRow) findViewById(R.id.Row7);
		school1 = (TextView) findViewById(R.id.school1);
		school2 = (TextView) findViewById(R.id.school2);
		school3 = (TextView) findViewById(R.id.school3);

		// Name and title are shown on two lines; unlike phone, extension and email, both must be
		// non-null here.
		title = school.getStaffName().toString() + "\n"
				+ school.getTitle().toString();
		name = (TextView) findViewById(R.id.stname);
		name.setText(title);
		work = (TextView) findViewById(R.id.work);
		// A missing phone, extension or email leaves the layout's default text in place, and the
		// call, mail and import actions later read that text.
		if (school.getWorkPhone() != null)
			work.setText(school.getWorkPhone().toString());
		ext = (TextView) findViewById(R.id.ext);
		if (school.getExt() != null)
			ext.setText(school.getExt().toString());
		email = (TextView) findViewById(R.id.email);
		if (school.getEmail() != null)
			email.setText(school.getEmail().toString());

		len = school.getSchools().length;

		schs = school.getSchools();

		// Show one row per assigned school, hiding the unused rows
		if (len == 1) {

			school1.setText(schs[0]);

			t6.setVisibility(View.GONE);
			t7.setVisibility(View.GONE);

		}
		else if (len == 2) {

			school1.setText(schs[0]);
			school2.setText(schs[1]);

			t7.setVisibility(View.GONE);

		}
		else {
			// Any count other than one or two fills all three rows and reads three entries, so it
			// expects at least three schools.
			school1.setText(schs[0]);
			school2.setText(schs[1]);
			school3.setText(schs[2]);
		}

		// actionBar is inherited; showing the up arrow routes the home item to
		// onOptionsItemSelected.
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		}else{
			// The dialog is cancelable; only its Ok button leads to Login, and
			// FLAG_ACTIVITY_CLEAR_TOP brings back an existing Login in the task and clears the
			// activities above it.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SchoolDirectory.this);
             alertDialogBuilder.setCancelable(true);
             alertDialogBuilder.setMessage("Session Timeout");
             alertDialogBuilder.setInverseBackgroundForced(true);
             alertDialogBuilder.setNeutralButton("Ok",
                     new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which) {
                             dialog.dismiss();
                             Intent appLogin = new Intent(SchoolDirectory.this, Login.class);
                             appLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                             startActivity(appLogin);
                         }
                     });

             alertDialogBuilder.show();
		}

	}

	
	/**
	 * One listener serves all three clickable views and picks the action by view id; each row
	 * first switches to the clicked background.
	 */
	View.OnClickListener handler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			

			case R.id.Row2:

				t2.setBackgroundResource(R.drawable.clik_background);
				try {
					// The number is taken from the displayed text, trimmed, so a missing work
					// phone dials whatever default text the view holds.
					String p = "tel:" + work.getText().toString().trim();
					// ACTION_CALL places the call directly and needs the CALL_PHONE permission,
					// which is asked for first; the user taps the row again once it is
					// granted.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse(p));
					if (ActivityCompat.checkSelfPermission(SchoolDirectory.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(SchoolDirectory.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_REQUEST_PHONE_PERMISSION);
						return;
					}
					// finish() closes this entry once the call has started, so going back does not
					// return to it.
					startActivity(intent);
					finish();
				} catch (ActivityNotFoundException e) {
					Log.e("helloandroid dialing example", "Call failed", e);
				}

				break;

			case R.id.Row4:
				t4.setBackgroundResource(R.drawable.clik_background);

				// As with the call, the address comes from the displayed view and the screen
				// finishes afterwards; if no app handles mailto, startActivity throws here.
				String mailTo = email.getText().toString();
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				emailIntent.setData(Uri.parse("mailto:" + mailTo));
				startActivity(emailIntent);
				finish();

				break;
			
			case R.id.imp:
				// Insert a new raw contact with name, work phone and email
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

			    // Index of the raw contact insert, 0 here. Each data insert below uses it as a
			    // back reference, so its RAW_CONTACT_ID is filled with the id produced by that
			    // first operation when the batch runs.
			    int rawContactInsertIndex = ops.size();
			    // A null account type and name give a contact that is not tied to any sync
			    // account.
			    ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
			            .withValue(RawContacts.ACCOUNT_TYPE, null)
			            .withValue(RawContacts.ACCOUNT_NAME, null)
			            .build());

			    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
			            .withValueBackReference(Phone.RAW_CONTACT_ID, rawContactInsertIndex)
			            .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
			            .withValue(StructuredName.DISPLAY_NAME, school.getStaffName().toString())
			            .build());
			    
			    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
			            .withValueBackReference(Phone.RAW_CONTACT_ID, rawContactInsertIndex)
			            .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
			            .withValue(Phone.NUMBER, work.getText().toString())
			            .withValue(Phone.TYPE, Phone.TYPE_WORK)
			            .build());
			    
			    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
			            .withValueBackReference(Email.RAW_CONTACT_ID, rawContactInsertIndex)
			            .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
			            .withValue(Email.DATA, email.getText().toString())
			            .build());

			    
			    try {
					// applyBatch runs the four inserts in list order. A failure throws and is only
					// printed by the catch below, so no dialog appears.
					ContentProviderResult[] myResults = getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
				
					// Only the first result, the raw contact insert, is checked before success is
					// reported.
					if (myResults!=null && myResults[0]!=null) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SchoolDirectory.this);
	 				    	alertDialogBuilder.setMessage("Contact has been added successfully");
		 	   			alertDialogBuilder.setInverseBackgroundForced(true);
		 	   			alertDialogBuilder.setNeutralButton("Ok",
		 	   				new DialogInterface.OnClickListener() {
		 	   				    @Override
		 	   				    public void onClick(DialogInterface dialog,int which) {
		 	   					dialog.dismiss();
		 	   				    }
		 	   				});
		 	   			alertDialogBuilder.show();
					}
			    } catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};

	/**
	 * The up arrow returns to Directory with CLEAR_TOP, so an existing Directory in the back stack
	 * is reused and the screens above it are closed; other items go to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			Intent myIntent = new Intent(SchoolDirectory.this,
					Directory.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Fetches the staff photo off the main thread and shows it on completion; the String
	 * parameters and the result are not used.
	 */
	private class LoadImageFromWebOperations extends
			AsyncTask<String, Void, String> {
		protected void onPreExecute() {
		}

		protected String doInBackground(String... urls) {

			try {

				// URL.getContent() opens the connection and its result is cast to InputStream. Any
				// failure, including the cast, is printed and leaves drawable unset.
				InputStream is = (InputStream) new URL(school.getPhoto()
						.toString()).getContent();

				drawable = Drawable.createFromStream(is, "src name");

			} catch (Exception e) {
				System.out.println("Exc=" + e);
			}
			return null;
		}

		protected void onPostExecute(String results) {

			// The photo text must be non-empty and not the literal "null"; otherwise the camera
			// placeholder is shown. If the fetch failed for a usable URL, drawable is null and the
			// image is cleared.
			if (school.getPhoto().toString() != null
					&& !school.getPhoto().toString().isEmpty()
					&& !school.getPhoto().toString().equals("null")) {
				img.setImageDrawable(drawable);
			} else {
				img.setImageResource(R.drawable.camera);
			}
		}
	}
}
