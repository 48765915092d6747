/*
 * Carries one homework record as ten text fields, set together by the constructor and then read or
 * replaced one at a time through getters and setters. No field is checked or defaulted, so nulls
 * pass through unchanged. Dates such as hw_date and hw_duedate stay in whatever text form the
 * caller supplies, and nothing here parses or compares them. Serializable with a fixed
 * serialVersionUID.
 */
package com.lanvilio.project;

import java.io.Serializable;

public class StudentHW implements Serializable {

	private static final long serialVersionUID = 5399075786077795237L;
	
	private String hw_date;
	private String hw_day;
	private String hw_duedate;
	private String hw_title;
	private String hw_summary;
	private String hw_item;
	private String student;
	private String cls;
	private String HWType;
	private String class_name;
	
	/**
	 * Each parameter goes to the field of the same name in the order given; since all ten are
	 * Strings, swapping two arguments, say cls and class_name, compiles and silently stores them
	 * in the wrong fields.
	 */
	public StudentHW(String hw_date, String hw_day, String hw_duedate,
					 String hw_title, String hw_summary, String hw_item,
					 String student, String cls, String HWType, String class_name) {
		
		this.hw_date = hw_date;
		this.hw_day = hw_day;
		this.hw_duedate = hw_duedate;
		this.hw_title = hw_title;
		this.hw_summary = hw_summary;
		this.hw_item = hw_item;
		this.student = student;
		this.cls = cls;
		this.HWType = HWType;
		this.class_name = class_name;
		
	}

	public String getHw_date() {
		return hw_date;
	}

	public void setHw_date(String hw_date) {
		this.hw_date = hw_date;
	}
	
	public String getHw_day() {
		return hw_day;
	}

	public void setHw_day(String hw_day) {
		this.hw_day = hw_day;
	}
	
	public String getHw_duedate() {
		return hw_duedate;
	}

	public void setHw_duedate(String hw_duedate) {
		this.hw_duedate = hw_duedate;
	}
	
	public String getHw_title() {
		return hw_title;
	}

	public void setHw_title(String hw_title) {
		this.hw_title = hw_title;
	}
	
	public String getHw_summary() {
		return hw_summary;
	}

	public void setHw_summary(String hw_summary) {
		this.hw_summary = hw_summary;
	}
	
	public String getHw_item() {
		return hw_item;
	}

	public void setHw_item(String hw_item) {
		this.hw_item = hw_item;
	}
	
	public String getStudent() {
		return student;
	}

	public void setStudent(String student) {
		this.student = student;
	}
	
	public String getCls() {
		return cls;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}
	
	public String getHWType() {
		return HWType;
	}

	public void setHWType(String HWType) {
		this.HWType = HWType;
	}
	
	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	
}
