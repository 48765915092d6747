/*
 * Menu of school screens. onCreate finds the first rowCount() rows and labels and asks
 * permittedViews which screens the parent web permissions allow. It labels that many rows in order
 * and hides the rest. A tap reads the row's label, and checkActivity turns it into the intent to
 * start. Missing or incomplete permissions show a dialog leading back to Home, and a null district
 * code shows Session Timeout leading back to Login. Layout, row count and views are overridable,
 * and the id tables hold fourteen rows so a larger menu can use more.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Home screen for the school area: one menu row per school screen the parent web permissions
 * allow, with the labels of the school default views in Settings.
 */
public class SchoolMain extends BaseActivity {

	private TextView[] buttons;
	private TableRow[] tableRows;
	/**
	 * Parallel tables: entry i of ROWS is the row holding label i of BUTTONS. Only the first
	 * rowCount() entries are looked up.
	 */
	protected static final int[] ROWS = { R.id.tableRow1, R.id.tableRow2, R.id.tableRow3, R.id.tableRow4,
			R.id.tableRow5, R.id.tableRow6, R.id.tableRow7, R.id.tableRow8, R.id.tableRow9, R.id.tableRow10,
			R.id.tableRow11, R.id.tableRow12, R.id.tableRow13, R.id.tableRow14 };
	protected static final int[] BUTTONS = { R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.button10,
			R.id.button11, R.id.button12, R.id.button13, R.id.button14 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout());
		// Locked to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ColorChange.viewColorChange((ViewGroup) this.findViewById(android.R.id.content));
		if (MyApplication.getDcode() != null) {

			// permissions is inherited, and it is set here before permittedViews reads it.
			permissions = MyApplication.getParentsWebPermissions();

			actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>Home</font>"));

			buttons = new TextView[rowCount()];
			tableRows = new TableRow[rowCount()];
			for (int i = 0; i < rowCount(); i++) {
				buttons[i] = (TextView) this.findViewById(BUTTONS[i]);
				tableRows[i] = (TableRow) this.findViewById(ROWS[i]);
			}

			// A map with any null value is treated the same as having no permissions.
			if (permissions != null && !permissions.containsValue(null) && !permissions.isEmpty()) {
				ArrayList<String> views = permittedViews();
				for (int i = 0; i < tableRows.length; i++) {
					// Example: with only pw_sch_calendar set to "1", the views are Week at a
					// Glance and Calendar. The first two rows show them and the other six are
					// hidden.
					if (i < views.size()) {
						buttons[i].setText(views.get(i));
						tableRows[i].setOnClickListener(handler);
					} else {
						tableRows[i].setVisibility(View.GONE);
					}
				}

			} else {
				// Sends the user back to Home and clears the screens above it.
				AlertDialog.Builder session = new AlertDialog.Builder(this);
				session.setCancelable(true);
				session.setMessage("Please try Later.");
				session.setInverseBackgroundForced(true);
				session.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent i2 = new Intent(SchoolMain.this, Home.class);
						i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i2);
					}
				});
				session.show();
			}
		} else {
			AlertDialog.Builder session = new AlertDialog.Builder(this);
			session.setCancelable(true);
			session.setMessage("Session Timeout");
			session.setInverseBackgroundForced(true);
			session.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent i2 = new Intent(SchoolMain.this, Login.class);
					i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i2);
				}
			});
			session.show();
		}
	}

	protected int layout() {
		return R.layout.schoolmain;
	}

	protected int rowCount() {
		// Eight rows match the eight labels permittedViews can return, so no permitted view is
		// ever left without a row.
		return 8;
	}

	/** Same rules and order as the school views in Settings.buildViews, without "None". */
	protected ArrayList<String> permittedViews() {
		ArrayList<String> school_permissions = new ArrayList<String>();
		// Only the string "1" counts as granted; any other value or a missing key does not.
		if ("1".equals(permissions.get("pw_sch_calendar")) || "1".equals(permissions.get("pw_sch_dash_announcement")) || "1".equals(permissions.get("pw_st_lunch_ordering"))) {
			school_permissions.add("Week at a Glance");
		}
		if ("1".equals(permissions.get("pw_sch_dash_announcement"))) {
			school_permissions.add("Announcements");
		}
		if ("1".equals(permissions.get("pw_sch_calendar"))) {
			school_permissions.add("Calendar");
		}
		if ("1".equals(permissions.get("pw_sch_directory_school")) || "1".equals(permissions.get("pw_sch_directory_family"))) {
			school_permissions.add("Directory");
		}
		if ("1".equals(permissions.get("pw_sch_photo"))) {
			school_permissions.add("Photo Gallery");
		}
		if ("1".equals(permissions.get("pw_sch_resource"))) {
			school_permissions.add("Resources");
		}
		if ("1".equals(permissions.get("pw_sch_surveys"))) {
			school_permissions.add("Surveys");
		}
		if ("1".equals(permissions.get("pw_sch_onlineforms"))) {
			school_permissions.add("Web Forms");
		}
		return school_permissions;
	}

	View.OnClickListener handler = new View.OnClickListener() {
		public void onClick(View v) {
			// Dispatch is by the visible row label, as in FamilyMain.
			for (int i = 0; i < tableRows.length; i++) {
				if (v == tableRows[i]) {
					// The label, not the row index, picks the screen, so row order simply follows
					// permittedViews.
					startActivity(checkActivity(buttons[i].getText().toString()));
				}
			}
		}
	};

	/**
	 * Maps a row label to the screen and extras Home opens for the same default school view.
	 */
	public Intent checkActivity(String data) {
		// Returns null for any label not listed below.
		Intent intent = null;

		if (data.equals("Week at a Glance")) {
			intent = new Intent(this, WhatsNew.class);
			// The Type extra "School" goes to WhatsNew here and to Resources below; the other
			// screens get no extras.
			intent.putExtra("Type", "School");
		} else if (data.equals("Calendar")) {
			intent = new Intent(this, SchoolCalendar.class);
		} else if (data.equals("Announcements")) {
			intent = new Intent(this, SchoolAnnouncement.class);
		} else if (data.equals("Directory")) {
			intent = new Intent(this, Directory.class);
		} else if (data.equals("Photo Gallery")) {
			intent = new Intent(this, SchoolPhotoGallery.class);
		} else if (data.equals("Resources")) {
			intent = new Intent(this, Resources.class);
			intent.putExtra("Type", "School");
		} else if (data.equals("Web Forms")) {
			intent = new Intent(this, SchoolWebForms.class);
		} else if (data.equals("Surveys")) {
			intent = new Intent(this, SchoolSurveys.class);
		}

		return intent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's up button goes to Home, reusing it and closing what is above it.
		if (item.getItemId() == android.R.id.home) {
			Intent i1 = new Intent(this, Home.class);
			i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i1);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens Home in a new task instead of finishing this screen. Returning true stops the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent i = new Intent(this, Home.class);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
