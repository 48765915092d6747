/*
 * Holds attendance for one class, storing absent and tardy values with an "A - " or "T - " prefix
 * that both the constructor and the setters add.
 */
package com.lanvilio.project;

import java.io.Serializable;

public class studentClassAttendance implements Serializable {

	private static final long serialVersionUID = 2215440109184436338L;
	private String className;
	private String classId;
	private String absent;
	private String tardy;

	/**
	 * classId comes before className in this argument list.
	 */
	public studentClassAttendance(String classId, String className, String absent, String tardy) {

		this.classId = classId;
		this.className = className;
		// Example: absent "2" and tardy "1" are stored as "A - 2" and "T - 1"; a null becomes "A -
		// null" through string concatenation.
		this.absent = "A - " + absent;
		this.tardy = "T - " + tardy;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getAbsent() {
		return absent;
	}

	/**
	 * The getter returns the prefixed text, so passing getAbsent() back in here stores "A - A -
	 * 2".
	 */
	public void setAbsent(String absent) {
		this.absent = "A - " + absent;
	}
	
	public String getTardy() {
		return tardy;
	}

	public void setTardy(String tardy) {
		this.tardy = "T - " + tardy;
	}
	
	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}
	
}
