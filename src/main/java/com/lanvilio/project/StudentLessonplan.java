/*
 * Holds one lesson plan entry: date, day, title, summary and class name, all as unchecked text set
 * by the constructor and exposed through getters and setters. Its serialVersionUID is 1L, and a
 * static getter returns that constant.
 */
package com.lanvilio.project;

import java.io.Serializable;

public class StudentLessonplan implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String lesson_date;
	private String lesson_day;
	private String lesson_title;
	private String lesson_summary;
	private String class_name;
	
	/**
	 * Stores each argument as given, nulls included; nothing is trimmed or parsed.
	 */
	public StudentLessonplan(String lesson_date, String lesson_day, String lesson_title,
							 String lesson_summary, String class_name) {
		this.lesson_date = lesson_date;
		this.lesson_day = lesson_day;
		this.lesson_title = lesson_title;
		this.lesson_summary = lesson_summary;
		this.class_name = class_name;
	}

	public String getLesson_date() {
		return lesson_date;
	}

	public void setLesson_date(String lesson_date) {
		this.lesson_date = lesson_date;
	}
	
	public String getLesson_day() {
		return lesson_day;
	}

	public void setLesson_day(String lesson_day) {
		this.lesson_day = lesson_day;
	}
	
	public String getLesson_title() {
		return lesson_title;
	}

	public void setLesson_title(String lesson_title) {
		this.lesson_title = lesson_title;
	}
	
	public String getLesson_summary() {
		return lesson_summary;
	}

	public void setLesson_summary(String lesson_summary) {
		this.lesson_summary = lesson_summary;
	}
	
	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	
	/**
	 * Static, so it returns the class-wide value 1 without needing an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
