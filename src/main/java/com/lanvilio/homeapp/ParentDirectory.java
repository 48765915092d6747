/*
 * Detail screen for one directory entry. With a live session it fills the name, phones, email,
 * address and student from the extra. It then makes three rows clickable, each starting a phone
 * call or an email app and then closing the screen. With no district code it only shows a Session
 * Timeout dialog that leads back to Login. Calls go through the static call method, which asks for
 * the phone permission first.
 */
package com.lanvilio.homeapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.lanvilio.project.parentDirectory;

/**
 * Shows one parent directory entry passed in as the "selectedObj" extra, with call and email
 * rows.
 */
public class ParentDirectory extends BaseActivity {
	parentDirectory parent;
	TableRow t1, t2, t3;
	TextView name, home, other, email, address, student;

	/**
	 * Sent with the permission request and handed back to the activity's permission result
	 * callback.
	 */
	private static final int REQUEST_CODE_REQUEST_PHONE_PERMISSION = 42;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parentdirectory);

		ColorChange.viewColorChange((ViewGroup) findViewById(android.R.id.content));
		if (MyApplication.getDcode() != null) {

			// The caller must put a parentDirectory under this key. Its parent name must be
			// non-null, since it is set below without a check.
			parent = (parentDirectory) getIntent().getSerializableExtra("selectedObj");

			name = (TextView) findViewById(R.id.stname);
			home = (TextView) findViewById(R.id.homephone);
			other = (TextView) findViewById(R.id.otherphone);
			email = (TextView) findViewById(R.id.email);
			address = (TextView) findViewById(R.id.address);
			student = (TextView) findViewById(R.id.studentname);

			name.setText(parent.getParentName().toString());
			// The other fields are optional. A null one leaves the view's layout text in place.
			if (parent.getHomePhone() != null)
				home.setText(parent.getHomePhone().toString());
			if (parent.getOtherPhone() != null)
				other.setText(parent.getOtherPhone().toString());
			if (parent.getEmail() != null)
				email.setText(parent.getEmail().toString());
			if (parent.getAddress() != null)
				address.setText(parent.getAddress().toString());
			if (parent.getStudent() != null)
				student.setText(parent.getStudent().toString());

			// The rows, not the text views, take the clicks, so a tap anywhere on a row counts.
			t1 = (TableRow) findViewById(R.id.Row1);
			t1.setOnClickListener(handler);
			t2 = (TableRow) findViewById(R.id.Row2);
			t2.setOnClickListener(handler);
			t3 = (TableRow) findViewById(R.id.Row3);
			t3.setOnClickListener(handler);
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ParentDirectory.this);
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setMessage("Session Timeout");
			alertDialogBuilder.setInverseBackgroundForced(true);
			alertDialogBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent appLogin = new Intent(ParentDirectory.this, Login.class);
					// CLEAR_TOP brings an existing Login back to the front and closes the screens
					// above it.
					appLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(appLogin);
				}
			});
			alertDialogBuilder.show();
		}
	}

	/**
	 * Rows 1 and 2 dial the home and other phones, row 3 opens an email to the address shown.
	 */
	View.OnClickListener handler = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.Row1) {

				// Marks the row as pressed before the call or email starts.
				t1.setBackgroundResource(R.drawable.clik_background);
				// Trimmed so spaces around the shown number do not end up in the tel: URI.
				call(home.getText().toString().trim());

			} else if (id == R.id.Row2) {

				t2.setBackgroundResource(R.drawable.clik_background);
				call(other.getText().toString().trim());

			} else if (id == R.id.Row3) {

				t3.setBackgroundResource(R.drawable.clik_background);

				// ACTION_SENDTO with a mailto: URI lets only email apps answer. The screen closes
				// once the app is started.
				Intent i3 = new Intent(Intent.ACTION_SENDTO);
				i3.setData(Uri.parse("mailto:" + email.getText().toString()));
				startActivity(i3);
				finish();
			}
		}
	};

	private void call(String number) {
		call(this, number);
	}

	/** Calls the number, asking first for the phone permission when it is not granted (StudentDirectory's too). */
	static void call(Activity screen, String number) {
		try {
			Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
			// Without the permission it only asks and returns: nothing is dialled and the screen
			// stays open.
			if (ActivityCompat.checkSelfPermission(screen, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(screen, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_REQUEST_PHONE_PERMISSION);
				return;
			}
			// ACTION_CALL dials at once, with no dialler confirmation. The screen closes after the
			// call is started.
			screen.startActivity(i);
			screen.finish();
		} catch (ActivityNotFoundException unlikely) {
			Log.e("Portal Home", "Call failed", unlikely);
		}
	}
}
