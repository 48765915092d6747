package com.lanvilio.project;

import java.io.Serializable;

/**
 * Holds one survey entry as strings: date, title, survey id, class id and an optional hash value.
 * The four-argument constructor leaves the hash null, so callers must allow for a missing hash.
 */
public class SchSurveys implements Serializable {
	private static final long serialVersionUID = -1048687639590089117L;
	/**
	 * hashCode here is a String field; getHashCode does not override Object.hashCode(), so
	 * equality and hashing still use object identity.
	 */
	private String date,title,SurveyID,ClassID,hashCode;
	
	public SchSurveys(String date, String title, String SurveyID, String ClassID, String hashCode) {

		this.date = date;
		this.title = title;
		this.SurveyID = SurveyID;
		this.ClassID = ClassID;
		this.hashCode = hashCode;
	}

	public String getHashCode() {
		return hashCode;
	}

	public void setHashCode(String hashCode) {
		this.hashCode = hashCode;
	}

	/**
	 * Leaves hashCode null.
	 */
	public SchSurveys(String date, String title, String SurveyID, String ClassID) {

		this.date = date;
		this.title = title;
		this.SurveyID = SurveyID;
		this.ClassID = ClassID;

	}

	public String getSurveyID() {
		return SurveyID;
	}

	public void setSurveyID(String surveyID) {
		this.SurveyID = surveyID;
	}

	public String getClassID() {
		return ClassID;
	}

	public void setClassID(String classID) {
		this.ClassID = classID;
	}

	public String getDate() {
		return date;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
