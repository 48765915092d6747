/*
 * Lists student-level help topics as fourteen table rows, and tapping one starts HelpItem with a
 * topic key in the "selectedHelp" extra. Setup mirrors the school help list: the layout is set and
 * its views recoloured, and the action bar gets an up arrow and a coloured "Help" title. Every row
 * is then bound to one shared click listener that picks the key by view id. No key sent here is
 * one of the five that HelpItem gives a page of its own, so every row opens the general FAQ page
 * there.
 */
package com.lanvilio.homeapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("CommitPrefEdits")
public class HelpStudent extends BaseActivity {
	private ArrayList<String> schoolViews;
	private ArrayList<String> studentViews;
	private MyApp MyApplication;
	Switch login;
	TableRow row1, row2, row3, row4, row5, row6, row7, row8, row9, row10, row11,
			row12, row13, row14;
	TextView defschoolview, defstudentview, schoolname;
	HashMap<String, String> pw_permissions;
	private String[] schlist, stulist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpstudent);
		// This must come after setContentView, since android.R.id.content is the root the inflated
		// layout sits in, and ColorChange is given that root.
		ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
		ColorChange.viewColorChange(viewGroup);
		MyApplication = (MyApp) getApplication();

		// setting for app logo and app name
		actionBar = getSupportActionBar();
		// The title colour comes from topText, inherited from BaseActivity, embedded in an HTML
		// font tag that Html.fromHtml turns into styled text.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(Html.fromHtml("<font color='" + topText
				+ "'>Help</font>"));

		// Row ids run from tableRow1 to tableRow14 in R.layout.helpstudent, and the switch below
		// relies on the same ids. Adding a row therefore needs a lookup here, a listener call and
		// a new case.
		row1 = (TableRow) findViewById(R.id.tableRow1);
		row2 = (TableRow) findViewById(R.id.tableRow2);
		row3 = (TableRow) findViewById(R.id.tableRow3);
		row4 = (TableRow) findViewById(R.id.tableRow4);
		row5 = (TableRow) findViewById(R.id.tableRow5);
		row6 = (TableRow) findViewById(R.id.tableRow6);
		row7 = (TableRow) findViewById(R.id.tableRow7);
		row8 = (TableRow) findViewById(R.id.tableRow8);
		row9 = (TableRow) findViewById(R.id.tableRow9);
		row10 = (TableRow) findViewById(R.id.tableRow10);
		row11 = (TableRow) findViewById(R.id.tableRow11);
		row12 = (TableRow) findViewById(R.id.tableRow12);
		row13 = (TableRow) findViewById(R.id.tableRow13);
		row14 = (TableRow) findViewById(R.id.tableRow14);

		// handler is a field initialised when the activity is constructed, before onCreate runs,
		// so it is already set when each row receives it.
		row1.setOnClickListener(handler);
		row2.setOnClickListener(handler);
		row3.setOnClickListener(handler);
		row4.setOnClickListener(handler);
		row5.setOnClickListener(handler);
		row6.setOnClickListener(handler);
		row7.setOnClickListener(handler);
		row8.setOnClickListener(handler);
		row9.setOnClickListener(handler);
		row10.setOnClickListener(handler);
		row11.setOnClickListener(handler);
		row12.setOnClickListener(handler);
		row13.setOnClickListener(handler);
		row14.setOnClickListener(handler);

	}

	// setting for click action
	View.OnClickListener handler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// HelpItem compares keys with exact, case-sensitive equals, so the spelling here
			// matters. For example, row 3 sends "HomeWork" with a capital W.
			switch (v.getId()) {
			case R.id.tableRow1:
				Intent WhatsNew = new Intent(HelpStudent.this, HelpItem.class);
				WhatsNew.putExtra("selectedHelp", "WhatsNew");

				startActivity(WhatsNew);

				break;
			case R.id.tableRow2:
				Intent GradeBook = new Intent(HelpStudent.this, HelpItem.class);
				GradeBook.putExtra("selectedHelp", "GradeBook");

				startActivity(GradeBook);
				break;
			case R.id.tableRow3:
				Intent Homework = new Intent(HelpStudent.this, HelpItem.class);
				Homework.putExtra("selectedHelp", "HomeWork");

				startActivity(Homework);
				break;
			case R.id.tableRow4:
				Intent LessonPlans = new Intent(HelpStudent.this,
						HelpItem.class);
				LessonPlans.putExtra("selectedHelp", "LessonPlans");

				startActivity(LessonPlans);
				break;
			case R.id.tableRow5:
				Intent ReportCard = new Intent(HelpStudent.this, HelpItem.class);
				ReportCard.putExtra("selectedHelp", "ReportCard");

				startActivity(ReportCard);
				break;
			case R.id.tableRow6:
				Intent StudentResources = new Intent(HelpStudent.this,
						HelpItem.class);
				StudentResources.putExtra("selectedHelp", "StudentResources");

				startActivity(StudentResources);
				break;
			case R.id.tableRow7:
				Intent StudentAttendance = new Intent(HelpStudent.this,
						HelpItem.class);
				StudentAttendance.putExtra("selectedHelp", "StudentAttendance");

				startActivity(StudentAttendance);
				break;
			case R.id.tableRow8:
				Intent StudentLunch = new Intent(HelpStudent.this,
						HelpItem.class);
				StudentLunch.putExtra("selectedHelp", "StudentLunch");

				startActivity(StudentLunch);
				break;
			case R.id.tableRow9:
				Intent StudentBehavior = new Intent(HelpStudent.this,
						HelpItem.class);
				StudentBehavior.putExtra("selectedHelp", "StudentBehavior");

				startActivity(StudentBehavior);
				break;
			case R.id.tableRow10:
				Intent StudentSchedule = new Intent(HelpStudent.this,
						HelpItem.class);
				StudentSchedule.putExtra("selectedHelp", "StudentSchedule");

				startActivity(StudentSchedule);
				break;
			case R.id.tableRow11:
				// Calendar, Announcements and WhatsNew send the same keys as the school help list,
				// so both lists lead to the same HelpItem page for these three topics.
				Intent Calendar = new Intent(HelpStudent.this, HelpItem.class);
				Calendar.putExtra("selectedHelp", "Calendar");

				startActivity(Calendar);
				break;
			case R.id.tableRow12:
				Intent Announcements = new Intent(HelpStudent.this,
						HelpItem.class);
				Announcements.putExtra("selectedHelp", "Announcements");

				startActivity(Announcements);
				break;
			case R.id.tableRow13:
				Intent StudentMedical = new Intent(HelpStudent.this,
						HelpItem.class);
				StudentMedical.putExtra("selectedHelp", "StudentMedical");

				startActivity(StudentMedical);
				break;
			case R.id.tableRow14:
				Intent CourseRequest = new Intent(HelpStudent.this,
						HelpItem.class);
				CourseRequest.putExtra("selectedHelp", "CourseRequest");

				startActivity(CourseRequest);
				break;

			// Only the fourteen rows carry this listener, so any other id does nothing.
			default:
				break;
			}
		}
	};

}
