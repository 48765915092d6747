/*
 * Holds one class entry as eight text fields that the constructor fills and plain getters and
 * setters read and replace. The constructor turns a null faculty, faculty email, meeting time,
 * period label or room into an empty string, while class name, class ID and scheduled are stored
 * as passed. Setters skip that step, so a null can still reach any field after construction.
 * Implementing Serializable with a fixed serialVersionUID lets instances be written and read back
 * while the field layout stays compatible.
 */
package com.lanvilio.project;

import java.io.Serializable;

public class StudentClass implements Serializable {

	private static final long serialVersionUID = 2215440109184436338L;
	private String className;
	private String ClassID;
	private String faculty;
	private String facultyEmail;
	private String meetingTime;
	private String periodLabel;
	private String room;
	private String scheduled;
	
	public StudentClass(String className, String ClassID, String faculty,
						String facultyEmail, String meetingTime, String periodLabel,
						String room, String scheduled) {
		
		this.className = className;
		this.ClassID = ClassID;
		// Example: new StudentClass("Math", "7", null, ...) makes getFaculty() return "" rather
		// than null, so callers can concatenate or compare it without a null check.
		if (faculty==null){
			this.faculty = "";
		} else {
			this.faculty = faculty;
		}
		
		if (facultyEmail==null){
			this.facultyEmail = "";
		} else {
			this.facultyEmail = facultyEmail;
		}
		
		if (meetingTime==null){
			this.meetingTime = "";
		} else {
			this.meetingTime = meetingTime;
		}
		
		if (periodLabel==null){
			this.periodLabel = "";
		} else {
			this.periodLabel = periodLabel;
		}
		
		if (room==null){
			this.room = "";
		} else {
			this.room = room;
		}
		
		this.scheduled = scheduled;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
	
	public String getClassID() {
		return ClassID;
	}

	public void setClassID(String ClassID) {
		this.ClassID = ClassID;
	}
	
	public String getFaculty() {
		return faculty;
	}

	public void setFaculty(String faculty) {
		this.faculty = faculty;
	}
	
	public String getFacultyEmail() {
		return facultyEmail;
	}

	public void setFacultyEmail(String facultyEmail) {
		this.facultyEmail = facultyEmail;
	}
	
	public String getMeetingTime() {
		return meetingTime;
	}

	public void setMeetingTime(String meetingTime) {
		this.meetingTime = meetingTime;
	}
	
	public String getPeriodLabel() {
		return periodLabel;
	}

	public void setPeriodLabel(String periodLabel) {
		this.periodLabel = periodLabel;
	}
	
	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}
	
	public String getScheduled() {
		return scheduled;
	}

	public void setScheduled(String scheduled) {
		this.scheduled = scheduled;
	}
	
}
