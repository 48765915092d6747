/*
 * Supplies the student area's answers to SchoolMain's hooks: its layout, a row count, the row
 * labels the parent web permissions allow, and the screen each label opens. permittedViews reads
 * the inherited permissions map and adds a label only when that key holds the string "1".
 * checkActivity turns a tapped label back into an Intent. Both methods compare the same literal
 * labels, so renaming one in only one method makes checkActivity return null for that row.
 */
package com.lanvilio.homeapp;

import android.content.Intent;

import java.util.ArrayList;

/**
 * Home screen for the student area: one menu row per student screen the parent web permissions
 * allow, with the labels of the student default views in Settings. It works as SchoolMain does.
 */
public class StudentMain extends SchoolMain {

	@Override
	protected int layout() {
		return R.layout.studentmain;
	}

	@Override
	protected int rowCount() {
		// Equals the number of labels permittedViews can add, 14, so every permitted row has a
		// slot.
		return 14;
	}

	/** Same rules and order as the student views in Settings.buildViews, without "None". */
	@Override
	protected ArrayList<String> permittedViews() {
		ArrayList<String> student_permissions = new ArrayList<String>();
		// "1".equals treats a missing key (null) as not permitted. Week at a Glance appears when
		// any of these eight keys is "1". For example, if only pw_sch_calendar is "1", the list
		// becomes Week at a Glance, then Calendar.
		if ("1".equals(permissions.get("pw_st_grades")) || "1".equals(permissions.get("pw_st_attendance")) || "1".equals(permissions.get("pw_st_behavior")) ||
				"1".equals(permissions.get("pw_st_medical")) || "1".equals(permissions.get("pw_st_lesson")) || "1".equals(permissions.get("pw_st_homework")) || "1".equals(permissions.get("pw_sch_dash_announcement")) ||
				"1".equals(permissions.get("pw_sch_calendar"))) {
			student_permissions.add("Week at a Glance");
		}
		// The order of these checks is the row order: Week at a Glance first, then the rest
		// alphabetically.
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
		return student_permissions;
	}

	/**
	 * Maps a row label to the screen and extras Home opens for the same default student view.
	 */
	@Override
	public Intent checkActivity(String data) {
		// Stays null for any label not matched below.
		Intent intent = null;

		if (data.equals("Week at a Glance")) {
			intent = new Intent(this, WhatsNew.class);
			intent.putExtra("Type", "Student");
		} else if (data.equals("Grade Book")) {
			intent = new Intent(this, StudentGradebook.class);
			// Type 1 and Type 2 (Report Card, below) open the same StudentGradebook screen in its
			// two modes.
			intent.putExtra("Type", 1);
		} else if (data.equals("Homework")) {
			intent = new Intent(this, StudentHomework.class);
		} else if (data.equals("Lesson Plans")) {
			intent = new Intent(this, StudentLessonPlan.class);
		} else if (data.equals("Report Card")) {
			intent = new Intent(this, StudentGradebook.class);
			intent.putExtra("Type", 2);
		} else if (data.equals("Resources")) {
			intent = new Intent(this, Resources.class);
			// Resources and Week at a Glance pass the String "Student", not a number, as Type.
			intent.putExtra("Type", "Student");
		} else if (data.equals("Attendance")) {
			intent = new Intent(this, StudentAttendance.class);
		} else if (data.equals("Lunch")) {
			intent = new Intent(this, StudentLunch.class);
		} else if (data.equals("Behavior")) {
			intent = new Intent(this, StudentBehavior.class);
		} else if (data.equals("Schedule")) {
			intent = new Intent(this, StudentSchedule.class);
		} else if (data.equals("Calendar")) {
			intent = new Intent(this, StudentCalendar.class);
		} else if (data.equals("Announcements")) {
			intent = new Intent(this, StudentAnnouncement.class);
		} else if (data.equals("Medical")) {
			intent = new Intent(this, StudentMedical.class);
		} else if (data.equals("Course Request")) {
			// The Course Request label opens StudentSyllabus.
			intent = new Intent(this, StudentSyllabus.class);
		}

		return intent;
	}
}
