/*
 * Shows one family member's contact details and turns each detail row into an action: calling one
 * of three phone numbers, composing an email, or opening a map to the address. The member object
 * comes from the launching intent. onCreate first checks the session code held by the application
 * object; without it, only a "Session Timeout" dialog appears, and it leads to Login. The picture
 * loads on a background task that stores the Drawable in a shared field, which onPostExecute then
 * applies on the UI thread. When CALL_PHONE is not granted, a call row requests it and the tap
 * ends without placing the call.
 */
package com.lanvilio.homeapp;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lanvilio.project.FamilyMember;

import java.io.InputStream;
import java.net.URL;

public class FamilyDetails extends BaseActivity {

	TextView name, type, home, cell, addr, email, work;
	private FamilyMember member;
	TableRow t1, t2, t3, t4, t5;
	ImageView img;

	/**
	 * All three call rows pass this request code to requestPermissions for CALL_PHONE.
	 */
	private static final int REQUEST_CODE_REQUEST_PHONE_PERMISSION = 42;
	private MyApp MyApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication = (MyApp) getApplication();
		setContentView(R.layout.familydetails);

		ColorChange.viewColorChange((ViewGroup) this.findViewById(android.R.id.content));
		// A null session code takes the dialog path, so the view fields stay null and no row
		// listener or image task is set up.
		if(MyApplication.getDcode() != null){
			// The member arrives as a Serializable extra under "selectedObj"; name and type are
			// dereferenced without null checks.
			member = (FamilyMember) getIntent().getSerializableExtra("selectedObj");
			
			actionBar = getSupportActionBar();
			// The up arrow's tap arrives in onOptionsItemSelected as android.R.id.home.
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			
			name = (TextView) findViewById(R.id.name);
			type = (TextView) findViewById(R.id.type);
			home = (TextView) findViewById(R.id.HomePhone);
			cell = (TextView) findViewById(R.id.CellPhone);
			email = (TextView) findViewById(R.id.EmailID);
			addr = (TextView) findViewById(R.id.AddressText);
			work = (TextView) findViewById(R.id.WorkPhone);
			img = (ImageView)findViewById(R.id.img);
			
			name.setText(member.getName().toString());
			type.setText(member.getType().toString());
			// The empty-string argument is ignored; doInBackground reads the picture path from the
			// member field.
			new LoadImageFromWebOperations().execute("");
			
			// A null field keeps the layout's default text, and the call rows then dial whatever
			// text is shown.
			if (member.getPhone1() != null) {
				home.setText(member.getPhone1().toString());
			}
			if (member.getPhone2() != null) {
				cell.setText(member.getPhone2().toString());
			}
			if (member.getPhone3() != null) {
				work.setText(member.getPhone3().toString());
			}
			if (member.getEmail() != null) {
				email.setText(member.getEmail().toString());
			}

			if (member.getAddress() != null) {
				addr.setText(member.getAddress().toString());
			}
			
			// Rows 1 to 3 dial home, cell and work, row 4 sends email and row 5 opens the address;
			// all share one handler that switches on the view id.
			t1 = (TableRow) this.findViewById(R.id.Row1);
			t1.setOnClickListener(handler);
			t2 = (TableRow) this.findViewById(R.id.Row2);
			t2.setOnClickListener(handler);
			t3 = (TableRow) this.findViewById(R.id.Row3);
			t3.setOnClickListener(handler);
			t4 = (TableRow) this.findViewById(R.id.Row4);
			t4.setOnClickListener(handler);
			t5 = (TableRow) this.findViewById(R.id.Row5);
			t5.setOnClickListener(handler);
			
			
		}else{
			AlertDialog.Builder session = new AlertDialog.Builder(this);
			session.setCancelable(true);
			session.setMessage("Session Timeout");
			session.setInverseBackgroundForced(true);
			session.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent i2 = new Intent(FamilyDetails.this, Login.class);
					i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i2);
				}
			});
			session.show();
		}
		
	}

	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute; it stays null when
	 * the load fails.
	 */
	Drawable drawable;
	
	private class LoadImageFromWebOperations extends AsyncTask<String, Void, String> {

	    @Override
	    protected void onPreExecute() {
	    	
	    }

	    @Override
	    protected String doInBackground(String... params) {
	    	try {
	            // A null path or the text "null" throws here and is caught below, leaving drawable
	            // null.
	            URL url = new URL(member.getPicturePath().toString());
	            InputStream is = (InputStream) url.getContent();
	            // The second argument is only a source label for the decoder.
	            drawable = Drawable.createFromStream(is, "src name");
	        } catch (Exception e) {
	            System.out.println("Exc="+e);
	        }
	        return null;
	    }

	    @Override
	    protected void onPostExecute(String message) {
	    	// Fall back to the camera placeholder when no picture path is set
	    	if (member.getPicturePath() != null && !member.getPicturePath().toString().isEmpty() && !member.getPicturePath().toString().equals("null")) {
	    		// If the path is set but the download failed, drawable is null and the view shows
	    		// no image instead of the placeholder.
	    		img.setImageDrawable(drawable);
	    	}else{
	    		img.setImageResource(R.drawable.camera);
	    	}
	    }
	}
	

	View.OnClickListener handler = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.Row1) {
				
				// The tapped row keeps this highlight background; nothing here resets it.
				t1.setBackgroundResource(R.drawable.clik_background);
				
				try {
					// The shown number is trimmed of surrounding spaces before it is put after the
					// tel: scheme.
					String uri = "tel:" + home.getText().toString().trim();
					Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
					
					// The permission is checked only after the intent is built; when it is
					// missing, the system request dialog opens, and the return skips the call and
					// leaves the screen open.
					if (ActivityCompat.checkSelfPermission(FamilyDetails.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			        	ActivityCompat.requestPermissions(FamilyDetails.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_REQUEST_PHONE_PERMISSION);
			            return;
			        }
					
					startActivity(i);
					// Finishing after the hand-off removes this screen from the back stack.
					finish();
				} catch (ActivityNotFoundException unlikely) {
					// Only logged; the screen stays open and the user gets no message.
					Log.e("Portal Home", "Call failed", unlikely);
				}

			} else if (id == R.id.Row2) {

				t2.setBackgroundResource(R.drawable.clik_background);
				try {
					String uri1 = "tel:" + cell.getText().toString().trim();
					Intent i1 = new Intent(Intent.ACTION_CALL, Uri.parse(uri1));
					if (ActivityCompat.checkSelfPermission(FamilyDetails.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(FamilyDetails.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_REQUEST_PHONE_PERMISSION);
						return;
					}
					startActivity(i1);finish();

				} catch (ActivityNotFoundException unlikely) {
					Log.e("Portal Home", "Call failed", unlikely);
				}

			} else if (id == R.id.Row3) {
				
				t3.setBackgroundResource(R.drawable.clik_background);
				
				try {
					String uri2 = "tel:" + work.getText().toString().trim();
					Intent i2 = new Intent(Intent.ACTION_CALL, Uri.parse(uri2));
					if (ActivityCompat.checkSelfPermission(FamilyDetails.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(FamilyDetails.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_REQUEST_PHONE_PERMISSION);
						return;
					}
					startActivity(i2);finish();
				} catch (ActivityNotFoundException unlikely) {
					Log.e("Portal Home", "Call failed", unlikely);
				}

			} else if (id == R.id.Row4) {
				
				t4.setBackgroundResource(R.drawable.clik_background);
				
				String email1 = email.getText().toString();

				// As for the call rows, a device with no mail app leaves the screen open; the user
				// is told so.
				try {
					Intent i3 = new Intent(android.content.Intent.ACTION_SENDTO);
					// An empty email field gives a bare "mailto:" with no recipient.
					i3.setData(Uri.parse("mailto:" + email1));
					startActivity(i3);finish();
				} catch (ActivityNotFoundException unlikely) {
					Toast.makeText(FamilyDetails.this, "No mail app found", Toast.LENGTH_LONG).show();
				}

			} else if (id == R.id.Row5) {
				
				// The raw address text becomes the daddr destination of a maps URL, so the map
				// opens directions to it.
				Intent i6 = new Intent(android.content.Intent.ACTION_VIEW, 
		        Uri.parse("http://maps.google.com/maps?daddr=" + addr.getText().toString()));
				startActivity(i6);finish();
				
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// CLEAR_TOP makes the launch return to an existing FamilyMain in the task by removing the
		// activities above it.
		if (item.getItemId() == android.R.id.home) {
			Intent i = new Intent(FamilyDetails.this, FamilyMain.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
}
