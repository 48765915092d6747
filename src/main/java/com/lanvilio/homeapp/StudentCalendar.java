package com.lanvilio.homeapp;

/**
 * Month calendar of the selected student's events: SchoolCalendar with the student's name as
 * title and the student's ID added to the events request.
 */
public class StudentCalendar extends SchoolCalendar {

	@Override
	protected String getHeading() {
		return MyApplication.getSelectedStudentname();
	}

	@Override
	protected String getCalendarURL(String startDate, String endDate) {
		// Appended with "&" after the query the school calendar URL already builds from the two
		// dates.
		return super.getCalendarURL(startDate, endDate) + "&" + "StudentID=" + MyApplication.getSelectedStudentID();
	}
}
