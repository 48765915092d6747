/*
 * Shows one student directory entry when a session district code exists, and otherwise offers only
 * a "Session Timeout" dialog whose Ok opens Login. onCreate reads the entry, copies its non-null
 * fields into the text views, starts a background photo download and wires both rows to the shared
 * click handler. The download task writes the shared drawable field, and its onPostExecute reads
 * it on the UI thread. The click handler reads the phone number and address back from the text
 * views, so it acts on what onCreate displayed.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;


import com.lanvilio.project.studentDirectory;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows one student directory entry passed in as the "selectedObj" extra, with call and email
 * rows.
 */
public class StudentDirectory extends BaseActivity {
	/**
	 * Set in onCreate before the photo task starts, because the task reads its photo URL.
	 */
	studentDirectory student;
	TableRow t1, t2;
	TextView name, home, email, address, parents;
	ImageView img;
	/**
	 * Written by the background task and left null when the download fails, which onPostExecute
	 * turns into the placeholder.
	 */
	Drawable drawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studentdirectory);

		ColorChange.viewColorChange((ViewGroup) findViewById(android.R.id.content));
		// A null district code is taken as an expired session, so none of the views below are
		// filled.
		if (MyApplication.getDcode() != null) {

			student = (studentDirectory) getIntent().getSerializableExtra("selectedObj");

			img = (ImageView) findViewById(R.id.img);
			// The argument is ignored: doInBackground takes the URL from student, which is why
			// student and img must already be assigned here.
			new LoadImageFromWebOperations().execute("");

			name = (TextView) findViewById(R.id.stname);
			home = (TextView) findViewById(R.id.homephone);
			email = (TextView) findViewById(R.id.email);
			address = (TextView) findViewById(R.id.address);
			parents = (TextView) findViewById(R.id.parents);

			// With a grade, the name view shows two lines, for example the name followed by a
			// newline and the grade.
			if (student.getGrade() != null)
				name.setText(student.getStudentName().toString() + "\n" + student.getGrade().toString());
			else
				name.setText(student.getStudentName().toString());
			// Each missing field leaves its view as the layout defines it.
			if (student.getHomePhone() != null)
				home.setText(student.getHomePhone().toString());
			if (student.getEmail() != null)
				email.setText(student.getEmail().toString());
			if (student.getAddress() != null)
				address.setText(student.getAddress().toString());
			if (student.getParents() != null)
				parents.setText(student.getParents().toString());

			t1 = (TableRow) findViewById(R.id.Row1);
			t1.setOnClickListener(handler);
			t2 = (TableRow) findViewById(R.id.Row2);
			t2.setOnClickListener(handler);
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StudentDirectory.this);
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setMessage("Session Timeout");
			alertDialogBuilder.setInverseBackgroundForced(true);
			alertDialogBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent appLogin = new Intent(StudentDirectory.this, Login.class);
					// CLEAR_TOP brings an existing Login forward and finishes the screens stacked
					// above it.
					appLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(appLogin);
				}
			});
			alertDialogBuilder.show();
		}
	}

	/**
	 * Row 1 dials the home phone, row 2 opens an email to the address shown.
	 */
	View.OnClickListener handler = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.Row1) {

				t1.setBackgroundResource(R.drawable.clik_background);
				// The number comes from the view's text, trimmed, not from student.
				ParentDirectory.call(StudentDirectory.this, home.getText().toString().trim());

			} else if (id == R.id.Row2) {

				t2.setBackgroundResource(R.drawable.clik_background);

				Intent i2 = new Intent(Intent.ACTION_SENDTO);
				// A mailto URI with ACTION_SENDTO limits the choice to email apps.
				i2.setData(Uri.parse("mailto:" + email.getText().toString()));
				startActivity(i2);
				// This entry closes once the email app is started, so going back does not return
				// to it.
				finish();
			}
		}
	};

	/**
	 * Its parameter and result are unused; the only output is the drawable field.
	 */
	private class LoadImageFromWebOperations extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			try {
				// Any failure here, such as a null or malformed photo URL or a network error, is
				// caught, and drawable stays null.
				InputStream is = (InputStream) new URL(student.getPhoto().toString()).getContent();
				drawable = Drawable.createFromStream(is, "src name");
			} catch (Exception e) {
				System.out.println("Exc=" + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String results) {
			// No photo, or one that could not be loaded, shows the camera placeholder.
			if (drawable != null) {
				img.setImageDrawable(drawable);
			} else {
				img.setImageResource(R.drawable.camera);
			}
		}
	}
}
