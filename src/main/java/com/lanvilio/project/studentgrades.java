/*
 * Holds one grade row for a class: numeric type, class name, display color, letter grade, grade
 * text and class ID. The constructor takes type first and grade fifth, after letterGrade, an order
 * that differs from the field declarations; every value is stored unchanged.
 */
package com.lanvilio.project;

import java.io.Serializable;

public class studentgrades implements Serializable {

	private static final long serialVersionUID = 2215440109184436338L;
	private String grade;
	private String letterGrade;
	private String gradeColor;
	private String classname;
	/**
	 * type is the only int field; nothing in this class limits its range or gives meaning to its
	 * values.
	 */
	private int type;
	private String classID;



	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getGradeColor() {
		return gradeColor;
	}

	public void setGradeColor(String gradeColor) {
		this.gradeColor = gradeColor;
	}

	public String getLetterGrade() {
		return letterGrade;
	}

	public void setLetterGrade(String letterGrade) {
		this.letterGrade = letterGrade;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public studentgrades(int type, String classname, String gradeColor,String letterGrade,  String grade, String classID) {

		this.type = type;
		this.classID = classID;
		this.classname = classname;
		this.gradeColor = gradeColor;
		this.letterGrade = letterGrade;
		this.grade = grade;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public String getClassID() {
		return classID;
	}

	public void setClassID(String classID) {
		this.classID = classID;
	}

}
