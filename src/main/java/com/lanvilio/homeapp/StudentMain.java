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
 * Home screen for the student area: one menu row per student screen the parent web permissions
 * allow, with the labels of the student default views in Settings.
 */
public class StudentMain extends BaseActivity {

	private TextView[] buttons;
	private TableRow[] tableRows;
	private ArrayList<String> student_permissions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studentmain);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ColorChange.viewColorChange((ViewGroup) this.findViewById(android.R.id.content));
		if (MyApplication.getDcode() != null) {

			permissions = MyApplication.getParentsWebPermissions();
			student_permissions = new ArrayList<String>();

			actionBar.setTitle(Html.fromHtml("<font color='" + topText + "'>Home</font>"));

			buttons = new TextView[] {
					(TextView) this.findViewById(R.id.button1),
					(TextView) this.findViewById(R.id.button2),
					(TextView) this.findViewById(R.id.button3),
					(TextView) this.findViewById(R.id.button4),
					(TextView) this.findViewById(R.id.button5),
					(TextView) this.findViewById(R.id.button6),
					(TextView) this.findViewById(R.id.button7),
					(TextView) this.findViewById(R.id.button8),
					(TextView) this.findViewById(R.id.button9),
					(TextView) this.findViewById(R.id.button10),
					(TextView) this.findViewById(R.id.button11),
					(TextView) this.findViewById(R.id.button12),
					(TextView) this.findViewById(R.id.button13),
					(TextView) this.findViewById(R.id.button14) };
			tableRows = new TableRow[] {
					(TableRow) this.findViewById(R.id.tableRow1),
					(TableRow) this.findViewById(R.id.tableRow2),
					(TableRow) this.findViewById(R.id.tableRow3),
					(TableRow) this.findViewById(R.id.tableRow4),
					(TableRow) this.findViewById(R.id.tableRow5),
					(TableRow) this.findViewById(R.id.tableRow6),
					(TableRow) this.findViewById(R.id.tableRow7),
					(TableRow) this.findViewById(R.id.tableRow8),
					(TableRow) this.findViewById(R.id.tableRow9),
					(TableRow) this.findViewById(R.id.tableRow10),
					(TableRow) this.findViewById(R.id.tableRow11),
					(TableRow) this.findViewById(R.id.tableRow12),
					(TableRow) this.findViewById(R.id.tableRow13),
					(TableRow) this.findViewById(R.id.tableRow14) };

			// Same rules and order as the student views in Settings.buildViews, without "None".
			if (permissions != null && !permissions.containsValue(null) && !permissions.isEmpty()) {
				if ("1".equals(permissions.get("pw_st_grades")) || "1".equals(permissions.get("pw_st_attendance")) || "1".equals(permissions.get("pw_st_behavior")) ||
						"1".equals(permissions.get("pw_st_medical")) || "1".equals(permissions.get("pw_st_lesson")) || "1".equals(permissions.get("pw_st_homework")) || "1".equals(permissions.get("pw_sch_dash_announcement")) ||
						"1".equals(permissions.get("pw_sch_calendar"))) {
					student_permissions.add("Week at a Glance");
				}
				if ("1".equals(permissions.get("pw_sch_dash_announcement"))) {
					student_permissions.add("Announcements");
				}
				if ("1".equals(permissions.get("pw_st_attendance"))) {
					student_permissions.add("Attendance");
				}
				if ("1".equals(permissions.get("pw_st_behavior"))) {
					student_permissions.add("Behavior");
				}
				if ("1".equals(permissions.get("pw_sch_calendar"))) {
					student_permissions.add("Calendar");
				}
				if ("1".equals(permissions.get("pw_st_courseRequest"))) {
					student_permissions.add("Course Request");
				}
				if ("1".equals(permissions.get("pw_st_grades"))) {
					student_permissions.add("Grade Book");
				}
				if ("1".equals(permissions.get("pw_st_homework"))) {
					student_permissions.add("Homework");
				}
				if ("1".equals(permissions.get("pw_st_lesson"))) {
					student_permissions.add("Lesson Plans");
				}
				if ("1".equals(permissions.get("pw_st_lunch"))) {
					student_permissions.add("Lunch");
				}
				if ("1".equals(permissions.get("pw_st_medical"))) {
					student_permissions.add("Medical");
				}
				if ("1".equals(permissions.get("pw_st_reportcard"))) {
					student_permissions.add("Report Card");
				}
				if ("1".equals(permissions.get("pw_sch_resource"))) {
					student_permissions.add("Resources");
				}
				if ("1".equals(permissions.get("pw_st_schedule"))) {
					student_permissions.add("Schedule");
				}

				for (int i = 0; i < tableRows.length; i++) {
					if (i < student_permissions.size()) {
						buttons[i].setText(student_permissions.get(i));
						tableRows[i].setOnClickListener(handler);
					} else {
						tableRows[i].setVisibility(View.GONE);
					}
				}

			} else {
				AlertDialog.Builder session = new AlertDialog.Builder(this);
				session.setCancelable(true);
				session.setMessage("Please try Later.");
				session.setInverseBackgroundForced(true);
				session.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent i2 = new Intent(StudentMain.this, Home.class);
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
					Intent i2 = new Intent(StudentMain.this, Login.class);
					i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i2);
				}
			});
			session.show();
		}
	}

	View.OnClickListener handler = new View.OnClickListener() {
		public void onClick(View v) {
			// Dispatch is by the visible row label, as in FamilyMain.
			for (int i = 0; i < tableRows.length; i++) {
				if (v == tableRows[i]) {
					startActivity(checkActivity(buttons[i].getText().toString()));
				}
			}
		}
	};

	/**
	 * Maps a row label to the screen and extras Home opens for the same default student view.
	 */
	public Intent checkActivity(String data) {
		Intent intent = null;

		if (data.equals("Week at a Glance")) {
			intent = new Intent(StudentMain.this, WhatsNew.class);
			intent.putExtra("Type", "Student");
		} else if (data.equals("Grade Book")) {
			intent = new Intent(StudentMain.this, StudentGradebook.class);
			intent.putExtra("Type", 1);
		} else if (data.equals("Homework")) {
			intent = new Intent(StudentMain.this, StudentHomework.class);
		} else if (data.equals("Lesson Plans")) {
			intent = new Intent(StudentMain.this, StudentLessonPlan.class);
		} else if (data.equals("Report Card")) {
			intent = new Intent(StudentMain.this, StudentGradebook.class);
			intent.putExtra("Type", 2);
		} else if (data.equals("Resources")) {
			intent = new Intent(StudentMain.this, Resources.class);
			intent.putExtra("Type", "Student");
		} else if (data.equals("Attendance")) {
			intent = new Intent(StudentMain.this, StudentAttendance.class);
		} else if (data.equals("Lunch")) {
			intent = new Intent(StudentMain.this, StudentLunch.class);
		} else if (data.equals("Behavior")) {
			intent = new Intent(StudentMain.this, StudentBehavior.class);
		} else if (data.equals("Schedule")) {
			intent = new Intent(StudentMain.this, StudentSchedule.class);
		} else if (data.equals("Calendar")) {
			intent = new Intent(StudentMain.this, StudentCalendar.class);
		} else if (data.equals("Announcements")) {
			intent = new Intent(StudentMain.this, StudentAnnouncement.class);
		} else if (data.equals("Medical")) {
			intent = new Intent(StudentMain.this, StudentMedical.class);
		} else if (data.equals("Course Request")) {
			intent = new Intent(StudentMain.this, StudentSyllabus.class);
		}

		return intent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			Intent i1 = new Intent(StudentMain.this, Home.class);
			i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i1);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent i = new Intent(StudentMain.this, Home.class);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
